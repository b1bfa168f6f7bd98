/*
 * Collects images or one video, a title and a description, and submits them as a work through
 * SubmitWorksPresenter, whose results return through the SubmitWorksView callbacks. The page
 * argument read in onCreate fixes the adapter capacity, the picker limit, the hints, the request
 * parameters and the bus event sent. The menu submit action validates the form, can watermark
 * copies on a worker thread, then calls the presenter. onMediaSignGeted or onUploadSuccess then
 * passes the files to LocalWorkManager and finishes the activity. RxBus delivers edited image
 * lists and video cover paths, so the registration in onCreate pairs with the unregistration in
 * onDestroy.
 */
package com.norvevex.haloha.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.PhotoAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.FullyGridLayoutManager;
import com.norvevex.haloha.assist.RecyclerViewDragCallBack;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.SubmitWorksPresenter;
import com.norvevex.haloha.presenter.SubmitWorksView;
import com.norvevex.haloha.ui.activity.EditImagePagerActivity;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.MediaFile;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.tangxiaolv.telegramgallery.Utils.MediaController;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class SubmitMediaFragment extends HLBaseMVPFragment<SubmitWorksPresenter> implements View.OnClickListener, SubmitWorksView {

    /**
     * Request code for the system video picker opened by openVideoDirectory and matched in
     * onActivityResult.
     */
    private static final int REQUEST_VIDEO_CODE = 100;

    /**
     * Description length budget shown in tv_count; the watcher subtracts the current text length
     * from it.
     */
    private static final int DES_COUNT = 300;
    private ItemTouchHelper mItemTouchHelper;
    private PopupWindow popupWindow;
    private HeaderRecyclerView rvPhotos;

    public SubmitMediaFragment() {
    }

    private PhotoAdapter photoAdapter;

    private EditText etDes;
    private EditText etTitle;

    /**
     * Gallery entries last returned by the picker. They are passed back as preselected items, and
     * an entry is dropped whenever a non-video item is deleted from the grid.
     */
    private ArrayList<MediaController.PhotoEntry> checkedImageList;
    /**
     * Which submission flow this fragment serves; read from the "hl.key.page" argument and
     * compared by the is...Work helpers.
     */
    private SecondActivity.Page page;
    /**
     * Picker limit kept equal to the adapter capacity; only the collection page passes it to
     * openAulm directly.
     */
    private int maxCount;

    private volatile Thread addWaterTask;

    /**
     * Subscription of the watermark pipeline, disposed in onDestroy so a late onComplete cannot
     * submit after the fragment is destroyed.
     */
    private Disposable waterDisposable;

    /**
     * Path of the chosen video, set by either picker result and stored as the video id of the Work
     * built in onUploadSuccess.
     */
    private String videoPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle("Haloha");
        // Created here so addWaterMask and the upload callbacks always find a list, even before
        // any watermarking has run.
        imageArrayListWater = new ArrayList<>();
        RxBus.get().register(this);
        checkedImageList = new ArrayList<>();
        // getArguments() must be non-null and hold the page, since initViews and every is...Work
        // check depend on it.
        page = (SecondActivity.Page) getArguments().getSerializable("hl.key.page");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_medias, container, false);
    }

    @Override
    protected SubmitWorksPresenter onLoadPresenter() {
        return new SubmitWorksPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The page must be one of the five checked below; for any other value photoAdapter stays
        // null and the setOnClickListener call that follows throws.
        View content = view.findViewById(R.id.rl_content);
        // Adapter capacity and maxCount are kept equal for each page. showAulm passes matching
        // picker limits of 1, 8 and 20.
        if (SecondActivity.Page.EDIT_STUDIO_SLIDE == page) {
            content.setVisibility(View.GONE);
            photoAdapter = new PhotoAdapter(new ArrayList<Image>(), 1);
            maxCount = 1;
        } else if (isMasterWork()) {
            photoAdapter = new PhotoAdapter(new ArrayList<Image>(), 1);
            maxCount = 1;
        } else if (isMienWork()) {
            photoAdapter = new PhotoAdapter(new ArrayList<Image>(), 8);
            maxCount = 8;
        } else if (isMenuWork()) {
            photoAdapter = new PhotoAdapter(new ArrayList<Image>(), 8);
            maxCount = 8;
        } else if (isCollectionWork()) {
            photoAdapter = new PhotoAdapter(new ArrayList<Image>(), 20);
            maxCount = 20;
        }

        rvPhotos = view.findViewById(R.id.rv_photos);
        // Grid of four cells per row.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getActivity(), 4);
        rvPhotos.setLayoutManager(gridLayoutManager);
        RecyclerViewDragCallBack recyclerViewDragCallBack = new RecyclerViewDragCallBack();
        // Attaching the helper lets RecyclerViewDragCallBack handle touch gestures on the photo
        // grid.
        mItemTouchHelper = new ItemTouchHelper(recyclerViewDragCallBack);
        mItemTouchHelper.attachToRecyclerView(rvPhotos);
        photoAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rl_photo:
                        int position = (int) view.getTag(R.id.tag_position);
                        // position -1 is the "add" placeholder cell
                        if (position == -1) {
                            showAulm();
                        } else if (photoAdapter.isVideo()) {
                            changeThumbnail();
                        } else {
                            // The pager gets the whole list and the tapped cell's layout position
                            // to open at.
                            RecycleViewHolder viewHolder = (RecycleViewHolder) view.getTag(R.id.tag_holder);
                            EditImagePagerActivity.startImagePagerActivity(getActivity(),
                                    (ArrayList<Image>) photoAdapter.getDatas(), viewHolder.getLayoutPosition(), view);
                        }
                        break;
                    case R.id.iv_delete:
                        Image image = (Image) view.getTag(R.id.tag_item);
                        // indexOf looks the item up in the current data, so a stale tag is
                        // harmless: a missing item gives -1 and nothing is removed.
                        int index = photoAdapter.getDatas().indexOf(image);
                        if (index >= 0 && index < photoAdapter.getDatas().size()) {
                            photoAdapter.getDatas().remove(image);
                            photoAdapter.notifyItemRemoved(index);
                            // For images the same index is dropped from checkedImageList so the
                            // picker does not reselect a deleted photo; e.g. deleting the second
                            // of three images removes entry 1 from both lists.
                            if (!photoAdapter.isVideo())
                                checkedImageList.remove(index);
                        }
                        break;
                }
            }
        });
        rvPhotos.setAdapter(photoAdapter);
        etDes = view.findViewById(R.id.et_des);
        etTitle = view.findViewById(R.id.et_title);
        TextInputLayout desInput = view.findViewById(R.id.input_des);
        TextInputLayout titleInput = view.findViewById(R.id.input_title);
        // Hints are localised per page; the slide and collection pages keep the hints from the
        // layout.
        if (isMasterWork()) {
            desInput.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works.hint"));
            titleInput.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works.title"));
        } else if (isMenuWork()) {
            desInput.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.menu.hint"));
            titleInput.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.menu.title"));
        } else if (isMienWork()) {
            desInput.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.mien.hint"));
            titleInput.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.mien.title"));
        }
        final TextView tvCount = view.findViewById(R.id.tv_count);
        tvCount.setText(String.valueOf(DES_COUNT));

        etDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The remaining count is recomputed from the full text on every change, e.g. 120
                // characters leave 180.
                int desCount = DES_COUNT - etDes.getText().toString().length();
                tvCount.setText(String.valueOf(desCount));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void changeThumbnail() {
        // Uses the first item, which on the video path is the only one and holds the cover key and
        // the video URL.
        Image image = photoAdapter.getDatas().get(0);
        SecondActivity.actionStart(getActivity(), SecondActivity.Page.CHOOSE_THUMBNAIL, image);
    }

    private void showVideoList() {
        // When requestPermissions returns false nothing opens here; a grant later arriving under
        // K.REQUEST_PERMISSON_STORAGE calls openVideoDirectory if the adapter is in video mode.
        if (!requestPermissions(K.REQUEST_PERMISSON_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        openVideoDirectory();
    }

    private void openVideoDirectory() {
        // System picker over external video storage; the returned Uri is resolved to a file path
        // in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_VIDEO_CODE);
    }

    /**
     * Watermarked items collected by addWaterMask; onUploadSuccess and onMediaSignGeted read this
     * list instead of the adapter data whenever needWaterMask is true.
     */
    ArrayList<Image> imageArrayListWater;

    private void addWaterMask(final ArrayList<Image> imageArrayList) {
        // The status and the watermark bitmap are read once and shared by every image in the
        // batch.
        final int waterStatus = ShareDataManager.getDefault().getWaterMarkStatus();
        final Bitmap waterMask = BitmapUtil.createWaterMask(getActivity(), R.drawable.water_mark);
        // Cleared first so a repeated submission does not keep entries from an earlier run.
        imageArrayListWater.clear();
        // The images are watermarked on a new thread. Each file is written into the image
        // directory, and its key is replaced before it is collected into imageArrayListWater.
        // Observable.just emits synchronously inside flatMap, so the collected order follows the
        // input order. Submission happens only in onComplete. An error hides the progress dialog
        // and shows the error.
        Observable.fromIterable(imageArrayList).flatMap(new Function<Image, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Image image) throws Exception {
                File dir = ConfigsVersionManager.HLDatas.loadImageFile();
                // A video adapter item may hold a cover image path or the video path itself; for a
                // video file a frame thumbnail is watermarked instead.
                if (photoAdapter.isVideo()) {
                    String path = image.getKey();
                    Bitmap bitmap;
                    if (!MediaFile.isVideoFileType(path)) {
                        bitmap = BitmapUtil.getBitmapFromFile(path);
                    } else {
                        bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
                    }

                    Bitmap bitmap1 = BitmapUtil.addWaterMaskBitmap(bitmap, waterMask, waterStatus);
                    BitmapUtil.saveImage(getActivity(), dir, bitmap1);
                } else {
                    Bitmap bitmap = BitmapUtil.getBitmapFromFile(image.getKey());
                    BitmapUtil.saveImage(getActivity(), dir, BitmapUtil.addWaterMaskBitmap(bitmap, waterMask, waterStatus));
                }
                image.setKey(dir.getPath());
                imageArrayListWater.add(image);
                return Observable.just(image);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        waterDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        onConnectError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread with the watermarked list and recycleBitmap
                        // false, while the direct path in submitWorks() passes true.
                        submitWorks(imageArrayListWater, false);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes entries already in the menu before this fragment inflates its own submit item.
        menu.clear();
        inflater.inflate(R.menu.fragment_submit_works, menu);
        menu.findItem(R.id.action_submit).setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.submit"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_submit:
                // Validation and optional watermarking happen in the no-argument submitWorks; the
                // selection is still passed on to super.
                submitWorks();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shared final step of both paths: the direct path passes the adapter data with recycleBitmap
     * true, the watermark path passes the copies with false. Builds the request parameters per
     * page and picks the presenter call.
     */
    private void submitWorks(List<Image> originalBitmaps, boolean recycleBitmap) {
        String des = etDes.getText().toString();
        String title = etTitle.getText().toString();
        // ttype: 1 = media with title and description, 4 = text only, 2 otherwise
        int ttype = 2;
        // Because the no-argument submitWorks requires a title and at least one item, the result
        // on that path is 1 with a description and 2 without one; e.g. 3 images, title "A", empty
        // description gives 2.
        if (originalBitmaps.size() > 0 && !TextUtils.isEmpty(des) && !TextUtils.isEmpty(title))
            ttype = 1;
        else if (originalBitmaps.size() > 0 && TextUtils.isEmpty(des) && TextUtils.isEmpty(title))
            ttype = 2;
        else if (originalBitmaps.size() == 0 && !TextUtils.isEmpty(des) && !TextUtils.isEmpty(title))
            ttype = 4;
        HashMap<String, String> params = new HashMap<>();
        // The slide and collection pages send an empty params map.
        if (SecondActivity.Page.EDIT_STUDIO_SLIDE == page) {
            getPresenter().submitSlideMedias(originalBitmaps, params, recycleBitmap);
            sendEvent("submit_slide");
        } else if (isMasterWork()) {
            // ttype goes into params next to content; the presenter call sits inside the try, so a
            // JSONException sends nothing for this page.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("wdesc", etDes.getText().toString());
                jsonObject.put("wtitle", etTitle.getText().toString());
                jsonObject.put("works_type", photoAdapter.isVideo() ? "video" : "image");
                // A video always reports count "2"; images report the adapter size, e.g. "5" for
                // five photos.
                jsonObject.put("count", photoAdapter.isVideo() ? "2" : String.valueOf(photoAdapter.getDatas().size()));
                params.put("ttype", String.valueOf(ttype));
                params.put("content", jsonObject.toString());
                getPresenter().submitMasterMedias(originalBitmaps, params, recycleBitmap);
                sendEvent("submit_master_work");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (isMenuWork()) {
            // Here ttype sits inside the content JSON instead of params, and the presenter call
            // follows the try block, so it runs even if building content failed.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("wdesc", etDes.getText().toString());
                jsonObject.put("wtitle", etTitle.getText().toString());
                jsonObject.put("ttype", String.valueOf(ttype));
                jsonObject.put("works_type", photoAdapter.isVideo() ? "video" : "image");
                jsonObject.put("count", photoAdapter.isVideo() ? "2" : String.valueOf(photoAdapter.getDatas().size()));
                params.put("content", jsonObject.toString());
                sendEvent("submit_menu_work");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getPresenter().submitMenuMedias(originalBitmaps, params, recycleBitmap);
        } else if (isMienWork()) {
            // As with the menu page, the event is sent inside the try while the presenter call
            // runs after it regardless; ttype goes into params as on the master page.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("wdesc", etDes.getText().toString());
                jsonObject.put("wtitle", etTitle.getText().toString());
                jsonObject.put("works_type", photoAdapter.isVideo() ? "video" : "image");
                jsonObject.put("count", photoAdapter.isVideo() ? "2" : String.valueOf(photoAdapter.getDatas().size()));
                params.put("ttype", String.valueOf(ttype));
                params.put("content", jsonObject.toString());
                sendEvent("submit_mien_work");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getPresenter().submitMienMedias(originalBitmaps, params, recycleBitmap);
        } else if (isCollectionWork()) {
            getPresenter().submitCollectionMedias(originalBitmaps, params, recycleBitmap);
        }
    }

    @Subscribe
    public void onImageEdited(RxBusPassenger passenger) {
        // Only EDIT_IMAGE passengers whose payload is an ArrayList replace the adapter data. The
        // cast is unchecked, so the list is expected to hold Image items.
        if (passenger.getType() == RxBusPassenger.RxBusType.EDIT_IMAGE) {
            if (passenger.getPassenger() instanceof ArrayList) {
                photoAdapter.setDatas((List<Image>) passenger.getPassenger());
            }
        }
    }

    @Subscribe
    public void onChangeCover(String coverPath) {
        // Any String posted on the bus reaches this handler, so empty values and non-video
        // adapters are filtered out. The path becomes the key of the single video item, and the
        // grid is redrawn.
        if (TextUtils.isEmpty(coverPath) || !photoAdapter.isVideo())
            return;
        Image image = photoAdapter.getDatas().get(0);
        image.setKey(coverPath);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Without a login only the login screen is opened.
        if (!AuthenticationManager.HLAccess.hasLogined()) {
            LoginActivity.actionStart(getActivity());
            return;
        }
        switch (view.getId()) {
            case R.id.btn_submit_works:
                break;
            case R.id.tv_add_address:
                // Only an analytics event is sent for the address action.
                sendEvent("add_location");
                break;
        }
    }

    private void submitWorks() {
        List<Image> originalBitmaps = photoAdapter.getDatas();
        // Checks run in order: at least one item, then a non-empty title reported as an error on
        // the field; the description may stay empty.
        if (originalBitmaps == null || originalBitmaps.size() == 0) {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.works"));
            return;
        }
        if (TextUtils.isEmpty(etTitle.getText().toString())) {
            etTitle.setError(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.message.title"));
            return;
        }
        // The watermark path shows a progress dialog that hideLoading later dismisses, from
        // addWaterMask's onError or from onMediaSignGeted.
        if (needWaterMask()) {
            showProgressDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.dealing"));
            addWaterMask((ArrayList<Image>) photoAdapter.getDatas());
        } else {
            submitWorks(photoAdapter.getDatas(), true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as Android delivers for an interrupted request, is ignored.
        if (grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            // 101 is the code showAulm uses for storage plus camera; a grant reopens the gallery,
            // or the video directory when the adapter holds a video.
            case 101:
                if (isPermissionGranted(grantResults)) {
                    if (!photoAdapter.isVideo())
                        showAulm();
                    else
                        openVideoDirectory();
                } else {
                    // The rationale names each permission that checkShouldToSetting reports,
                    // joining both explanations with a comma when both apply.
                    if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_camera) + "," + getString(R.string.explain_storage));
                    } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_storage));
                    } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                        popRationale(getString(R.string.explain_camera));
                    }
                }
                return;
            case K.REQUEST_PERMISSON_STORAGE:
                if (isPermissionGranted(grantResults)) {
                    if (!photoAdapter.isVideo())
                        showAulm();
                    else
                        openVideoDirectory();
                } else {
                    if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_storage));
                    }
                }
                // Unlike the other two cases this one breaks instead of returning, so super also
                // receives the result.
                break;
            case K.REQUEST_PERMISSON_LOCATION:
                if (isPermissionGranted(grantResults)) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.LOCATION_LIST);
                } else {
                    // The location explanation is shown only when
                    // shouldShowRequestPermissionRationale returns false for coarse location.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        popRationale(getString(R.string.explain_location));
                    }

                }
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    protected void onCancelProgress() {
        super.onCancelProgress();
    }

    @Override
    public void onConnectError(String msg) {
        showMessage(msg);
    }

    @Override
    public void response(ArrayList<WorkCollection> worksLists) {

    }

    @Override
    public void onUploadSuccess(SubmitWorkSign signmatureWapper) {

        // Builds a local Work from the current form, stamped with the current time and the wid
        // from the signature, before handing images to LocalWorkManager and closing.
        Work work = new Work();
        work.setPtime(new Date().getTime());
        work.setWdesc(etDes.getText().toString());
        work.setWtitle(etTitle.getText().toString());
        work.setWid(signmatureWapper.getWid());

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        ArrayList<Image> images;
        // needWaterMask is read again here, so the stored status must match the one used at
        // submission for the uploaded list to be the one that was submitted.
        if (needWaterMask()) {
            images = imageArrayListWater;
        } else {
            images = (ArrayList<Image>) photoAdapter.getDatas();
        }
        work.setImgs(images);
        work.setDesigner(userInfo);
        work.setStatus("none");

        if (photoAdapter.isVideo()) {
            work.setWorks_type("video");
            work.setVideoId(videoPath);
        }

        // An empty list skips the upload but still broadcasts and finishes.
        if (images.size() > 0) {
            LocalWorkManager.getInstance().submitWorksToQiNiu(images, signmatureWapper, true);
        }
        // The slide and collection pages broadcast nothing.
        if (isMienWork()) {
            com.norvevex.haloha.bean.RxBusPassenger p = new com.norvevex.haloha.bean.RxBusPassenger(com.norvevex.haloha
                    .bean.RxBusPassenger.RxBusType.MIEN_WORK, work);
            RxBus.get().send(p);
        } else if (isMenuWork()) {
            com.norvevex.haloha.bean.RxBusPassenger p = new com.norvevex.haloha.bean.RxBusPassenger(com.norvevex.haloha
                    .bean.RxBusPassenger.RxBusType.MENU_WORK, work);
            RxBus.get().send(p);
        } else if (isMasterWork()) {
            com.norvevex.haloha.bean.RxBusPassenger p = new com.norvevex.haloha
                    .bean.RxBusPassenger(RxBusPassenger.RxBusType.MASTER_WORK, work);
            RxBus.get().send(p);
        }
        // getActivity() is null once the fragment is detached; the finish is then skipped.
        if (getActivity() != null)
            getActivity().finish();

    }

    @Override
    public void onMediaSignGeted(ArrayList<SubmitWorkSign> signatures) {
        // Signatures are paired by position: a video uses only the first, while image i uses
        // signature i, so the list needs at least as many entries as there are images.
        ArrayList<Image> existImages;
        if (needWaterMask()) {
            existImages = imageArrayListWater;
        } else {
            existImages = (ArrayList<Image>) photoAdapter.getDatas();
        }
        if (photoAdapter.isVideo()) {
            LocalWorkManager.getInstance().submitVideoToQiNiu(existImages, signatures.get(0), true);
        } else {
            for (int i = 0; i < existImages.size(); i++) {
                SubmitWorkSign sign = signatures.get(i);
                LocalWorkManager.getInstance().submitStudioMediaToQiNiu(existImages.get(i), sign, true);
            }
        }
        // The loading dialog is hidden only after every upload call has returned.
        hideLoading();
        if (getActivity() != null)
            getActivity().finish();

    }

    private void showAulm() {

        // Same permission flow as showVideoList, but under code 101 with the camera permission
        // added.
        if (!requestPermissions(101, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            return;
        }
        if (SecondActivity.Page.EDIT_STUDIO_SLIDE == page)
            openAulm(1);
        else if (isMasterWork()) {
            openAulm(1);
        } else if (isMenuWork()) {
            openAulm(8);
        } else if (isMienWork()) {
            openAulm(8);
        } else if (isCollectionWork()) {
            // The collection page uses maxCount, which initViews set to 20.
            openAulm(maxCount);
        }
    }

    private void openAulm(int limitCount) {
        // A limit of 1 switches the gallery to single-photo mode, and earlier picks are
        // preselected. Request code 999 ties the result to onActivityResult.
        GalleryConfig galleryConfig = new GalleryConfig.Build()
                .limitPickPhoto(limitCount)
                .singlePhoto(limitCount == 1)
                .setSelectedItems(checkedImageList)
                .filterMimeTypes(new String[]{})
                .build();
        MediaPickActivity.Companion.actionStart(this, 999, galleryConfig);
    }

    private void showCaseView(View view) {
        if (view == null) {
            return;
        }
        new MaterialShowcaseView.Builder(getActivity(), R.layout.showcase_content_submit)
                .setTarget(view)
                .setcontentView(R.layout.showcase_content_submit)
                .withRectangleShape()
                .setDismissText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.got.it"))
                .singleUse("submit_showcase")
                .setMaskColour(ContextCompat.getColor(getActivity(), R.color.bg_black_trans))
                .setContentText("This is some amazing feature you should know about")
                .setDelay(500)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker reports a video through the "mediaType" extra; any other value is
                // handled as an image list.
                if (TextUtils.equals("VIDEOS", data.getStringExtra("mediaType"))) {
                    photoAdapter.setVideo(true);
                    MediaController.PhotoEntry photoEntry = data.getParcelableExtra("VIDEOS");
                    videoPath = photoEntry.path;
                    File file = new File(videoPath);
                    // 100 MB applies when the setting is missing or not a number, since
                    // Integer.parseInt throws NumberFormatException for both; e.g. 100 gives a
                    // limit of 104,857,600 bytes.
                    int maxSize = 100;
                    String maxSizeStr = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "maxVideoSize");
                    try {
                        maxSize = Integer.parseInt(maxSizeStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A missing file skips the size check and is still added.
                    if (file.exists() && file.length() > maxSize * 1024 * 1024) {
                        showMessage(String.format(Locale.getDefault(), ConfigurationManager.NLConfigurations.NLLocalization.getString("oversize"), maxSize));
                        return;
                    } else {
                        Image image = new Image();
                        image.setKey(photoEntry.path);
                        image.setVideoUrl(photoEntry.path);
                        image.setVideo(true);
                        // The video item is appended to the existing data instead of replacing it.
                        photoAdapter.getDatas().add(image);
                        photoAdapter.notifyDataSetChanged();
                    }

                } else {
                    // The returned entries become the new selection and rebuild the adapter list
                    // in the same order.
                    checkedImageList = data.getParcelableArrayListExtra("MEDIA_ENTITY");
                    if (checkedImageList != null) {
                        ArrayList<Image> imageArrayList = new ArrayList<>();
                        for (MediaController.PhotoEntry photoEntry : checkedImageList) {
                            Image image = new Image();
                            int orientation = photoEntry.orientation;
                            // Rotated photos are re-encoded upright into a temp file so the key
                            // points at a correctly oriented image; unrotated photos keep their
                            // original path.
                            if (orientation != 0) {
                                Bitmap bitmap = BitmapUtil.getBitmapFromFile(photoEntry.path);
                                Bitmap centerSquareScaleBitmap = BitmapUtil.rotaingImageView(orientation, bitmap);
                                image.setKey(BitmapUtil.saveTempImage(getActivity(), centerSquareScaleBitmap));
                            } else {
                                image.setKey(photoEntry.path);
                            }
                            imageArrayList.add(image);
                        }
                        photoAdapter.setDatas(imageArrayList);
                    }
                }

            }
        } else if (requestCode == REQUEST_VIDEO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //得到视频的URI
                Uri uri = data.getData();
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // Key and URL both come from the DATA column, so the item's key is the
                        // video path until a cover replaces it.
                        String thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        File file = new File(videoPath);
                        int maxSize = 100;
                        String maxSizeStr = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "maxVideoSize");
                        try {
                            maxSize = Integer.parseInt(maxSizeStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (file.exists() && file.length() > maxSize * 1024 * 1024) {
                            showMessage(String.format(Locale.getDefault(), ConfigurationManager.NLConfigurations.NLLocalization.getString("oversize"), maxSize));
                            // The cursor is also closed on this early return.
                            cursor.close();
                            return;
                        } else {
                            ArrayList<Image> imageArrayList = new ArrayList<>();
                            Image image = new Image();
                            image.setKey(thumbnailPath);
                            image.setVideoUrl(videoPath);
                            image.setType("video");
                            imageArrayList.add(image);
                            photoAdapter.setDatas(imageArrayList);
                        }
                    }
                    cursor.close();
                }

                // The cover chooser opens right after a picked video, using the first adapter
                // item.
                changeThumbnail();
            }
        }
    }

    @Override
    protected void onAvatarGeted(Bitmap bitmap, Uri filePathUri) {
        super.onAvatarGeted(bitmap, filePathUri);
    }

    @Override
    protected String getPageName() {
        return "SubmitWorks";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addWaterTask != null)
            addWaterTask = null;
        if (waterDisposable != null)
            waterDisposable.dispose();
        // Matches the registration in onCreate, so bus events stop reaching a destroyed fragment.
        RxBus.get().unRegister(this);
    }

    private boolean needWaterMask() {
        // Watermarking applies while the stored status is below K.WATER_MARK_MAX_STATUS.
        return ShareDataManager.getDefault().getWaterMarkStatus() < K.WATER_MARK_MAX_STATUS;
    }

    private boolean isMasterWork() {
        // Each is...Work helper compares page with one constant, so at most one of them holds.
        return SecondActivity.Page.ADD_MASTER_WORK == page;
    }

    private boolean isMienWork() {
        return SecondActivity.Page.ADD_MIEN_WORK == page;
    }

    private boolean isMenuWork() {
        return SecondActivity.Page.ADD_MENU_WORK == page;
    }

    private boolean isCollectionWork() {
        return SecondActivity.Page.ADD_COLLECTION_WORK == page;
    }

}
