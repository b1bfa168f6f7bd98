/*
 * Collects the pictures or a video, a description, tags, a category or collection and a location,
 * and submits them as a work through SubmitWorksPresenter. Media arrives through onActivityResult
 * (the gallery picker or the system video picker) and fills PhotoAdapter. Other screens report
 * back through RxBus events: category, collection, location, tags, cover and edited images. On
 * submit, submitWorks() checks the category, optionally stamps a watermark on copies through an Rx
 * chain, and builds the request map in submitWorks(List, boolean). onUploadSuccess hands the kept
 * list to LocalWorkManager, broadcasts a SUBMIT_WORK event and closes the activity.
 */
package com.norvevex.haloha.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.CategoryAdapter;
import com.norvevex.haloha.adapter.CategorySpAdapter;
import com.norvevex.haloha.adapter.PhotoAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.CollectionManager;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.FullyGridLayoutManager;
import com.norvevex.haloha.assist.RecyclerViewDragCallBack;
import com.norvevex.haloha.bean.Category;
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
import com.norvevex.haloha.ui.fragment.dialog.CategoryBottomDialogFragment;
import com.norvevex.haloha.ui.fragment.dialog.StudioCollectionDialogFragment;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The fragment is its own click listener for the location and category rows, and its own
 * SubmitWorksView, so the presenter's upload results come back to hideLoading, onConnectError and
 * onUploadSuccess.
 */
public class SubmitWorksFragment extends HLBaseMVPFragment<SubmitWorksPresenter> implements View.OnClickListener, SubmitWorksView {

    /**
     * Maximum description length shown in the counter. The counter reads DES_COUNT minus the
     * current text length.
     */
    private static final int DES_COUNT = 300;
    /**
     * Request code for the system video picker started in openVideoDirectory. It is matched in
     * onActivityResult. The gallery picker uses 999 instead.
     */
    private static final int REQUEST_VIDEO_CODE = 100;
    /**
     * Created once in onCreate and reused. onCategorySelect dismisses it after a category arrives
     * over RxBus.
     */
    private CategoryBottomDialogFragment categoryDialog;

    private HeaderRecyclerView rvPhotos;
    private PhotoAdapter photoAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * Holds the watermarked copies built by addWaterMask. It is cleared at the start of each run,
     * and it is the list submitted when a run completes.
     */
    ArrayList<Image> imageArrayListWater;

    private SecondActivity.Page page;
    private EditText etDes;
    private WorkCollection workCollection;
    private String videoPath;
    private volatile Thread addWaterTask;
    private boolean cancelTask;
    private Handler handler;
    /**
     * Message code for the handler. On receipt it submits imageArrayListWater with isOriginal
     * false.
     */
    private static final int HIDE_LOAD = 110;
    /**
     * Maximum item count, passed both to PhotoAdapter and to the gallery picker's limitPickPhoto.
     */
    private static final int IMAGE_SIZE = 20;
    /**
     * Message code posted 100 ms after two or more photos are picked. It makes the handler show
     * the one-time showcase over the first grid cell.
     */
    private static final int IMAGE_CHOOSED = 200;
    private ItemTouchHelper mItemTouchHelper;
    private Disposable waterMaskDisposable;
    /**
     * The exact list handed to the presenter by the last submitWorks(List, boolean) call.
     * onUploadSuccess reads it back.
     */
    private List<Image> submittedImages;

    private ArrayAdapter<WorkCollection> stringArrayAdapter;
    private CheckBox cbColleciton;

    private TextView tvCategory;
    private TextView tvLocation;
    private TextView tvAddTags;
    /**
     * Category chosen in the category dialog. Its type decides whether its abbreviation is sent as
     * pid or cid.
     */
    private Category selectedItem;
    /**
     * Studio collection chosen through the checkbox dialog. It is cleared when the box is
     * unchecked. It is only sent while the box is still checked.
     */
    private Category selectedCollection;
    /**
     * Becomes true only after onLocationSelected receives a non-empty city name. Until then the
     * location label holds placeholder text that must not be sent as the area.
     */
    private boolean hasLocation;
    /**
     * Tag string received from the tag screen. It is passed back to that screen when it is
     * reopened, so earlier tags show again.
     */
    private String tags;
    private StudioCollectionDialogFragment studioCollectionDialogFragment;
    /**
     * Entries last returned by the gallery picker. They are passed back as preselected items, and
     * removed by index when a grid photo is deleted, so both lists keep the same order.
     */
    private ArrayList<MediaController.PhotoEntry> checkedImageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Both arguments are optional. A null workCollection means a plain submission where a
            // category is required. page selects the event, chain or normal variant through
            // isEvent, isChainWork and isNormalWork.
            workCollection = getArguments().getParcelable("nl.key.parcelable");
            page = (SecondActivity.Page) getArguments().getSerializable("hl.key.page");
        }
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("addWorks"));
        imageArrayListWater = new ArrayList<>();
        // Registration must happen before any @Subscribe callback can arrive. It is undone in
        // onDestroy.
        RxBus.get().register(this);
        checkedImageList = new ArrayList<>();
        // Created on the main thread during onCreate, so handleMessage runs on the main thread and
        // may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HIDE_LOAD) {
                    submitWorks(imageArrayListWater, false);
                } else if (msg.what == IMAGE_CHOOSED) {
                    // rvPhotos.getChildAt(0) can be null if the grid has not laid out yet.
                    // showCaseView then returns without showing anything.
                    showCaseView(rvPhotos.getChildAt(0));
                }
                super.handleMessage(msg);
            }
        };
        // Asks CollectionManager for the studio collection list when the fragment is created,
        // before the studio collection dialog can be opened.
        CollectionManager.getInstance().getStudioCollectionList();
        initCategoryDialog();
    }

    private void initCategoryDialog() {
        categoryDialog = CategoryBottomDialogFragment.Companion.getInstance(true);
        studioCollectionDialogFragment = StudioCollectionDialogFragment.Companion.getInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_works, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a collection the localized title set in onCreate stays. With a collection, the
        // collection name replaces it.
        if (workCollection == null) {
            return;
        }
        getActivity().setTitle(workCollection.getCname());
    }

    @Override
    protected SubmitWorksPresenter onLoadPresenter() {
        return new SubmitWorksPresenter();
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        rvPhotos = contentView.findViewById(R.id.rv_photos);
        // Four columns. The drag helper attached below lets items be reordered within this grid.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getActivity(), 4);
        rvPhotos.setLayoutManager(gridLayoutManager);

        mItemTouchHelper = new ItemTouchHelper(new RecyclerViewDragCallBack());
        mItemTouchHelper.attachToRecyclerView(rvPhotos);

        UserInfo info = ShareDataManager.getDefault().getUserInfo();
        ArrayList<Category> categoryList = ConfigsVersionManager.HLDatas.getCategoryList();
        if (categoryList != null) {
            CategorySpAdapter parentCategoryAdapter = new CategorySpAdapter(getActivity(), categoryList);
            categoryList = categoryList.get(0).getSubCate();
            CategorySpAdapter subCategoryAdapter = new CategorySpAdapter(getActivity(), categoryList);
        }

        // Starts empty, with the item limit of 20. Media is added later from onActivityResult or
        // from EDIT_IMAGE events.
        photoAdapter = new PhotoAdapter(new ArrayList(), IMAGE_SIZE);
        photoAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_delete:
                        Image image = (Image) v.getTag(R.id.tag_item);
                        // The index is looked up again from the current data rather than from the
                        // tag. This keeps the removal correct after drag reordering. An image no
                        // longer present gives -1 and is ignored.
                        int position = photoAdapter.getDatas().indexOf(image);
                        if (position < 0 || position >= photoAdapter.getDatas().size()) {
                            return;
                        }
                        photoAdapter.getDatas().remove(image);
                        photoAdapter.notifyItemRemoved(position);
                        if (photoAdapter.isPhoto()) {
                            // Only in photo mode does checkedImageList mirror the grid. Removing
                            // the same index keeps the picker's preselection equal to what remains
                            // in the grid.
                            checkedImageList.remove(position);
                        }
                        break;
                    case R.id.rl_photo:
                        int pos = (int) v.getTag(R.id.tag_position);
                        // A tag position of -1 opens a picker: the video list in video mode,
                        // otherwise the gallery. Any real position edits instead: video mode opens
                        // the cover chooser, photo mode opens the pager at that holder's layout
                        // position.
                        if (pos == -1) {
                            if (photoAdapter.isVideo()) {
                                showVideoList();
                            } else {
                                showAulm();
                            }
                        } else {
                            if (photoAdapter.isVideo()) {
                                changeThumbnail();
                            } else {
                                RecycleViewHolder holder = (RecycleViewHolder) v.getTag(R.id.tag_holder);
                                EditImagePagerActivity.startImagePagerActivity(getActivity(), (ArrayList<Image>) photoAdapter.getDatas(), holder.getLayoutPosition(), v);
                            }
                        }
                        break;
                }
            }
        });
        rvPhotos.setAdapter(photoAdapter);

        etDes = contentView.findViewById(R.id.et_des);
        TextInputLayout textInputLayout = contentView.findViewById(R.id.til_des);
        textInputLayout.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works.hint"));
        tvLocation = contentView.findViewById(R.id.tv_add_address);
        tvLocation.setOnClickListener(this);
        tvLocation.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.address"));
        tvAddTags = contentView.findViewById(R.id.tv_add_tags);
        tvAddTags.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("addTags"));
        tvAddTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("tags", tags);
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.ADD_TAGS, bundle);
            }
        });


        final TextView textView = contentView.findViewById(R.id.tv_des_count);
        textView.setText(String.valueOf(DES_COUNT));
        etDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the full text on each change. For example, 12 typed characters
                // show "288".
                textView.setText(String.valueOf(DES_COUNT - etDes.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvCategory = contentView.findViewById(R.id.tv_submit_category);
        if (ConfigsVersionManager.HLDatas.getCategoryList() != null) {
            tvCategory.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose"));
        }

        TextView tvPrivate = contentView.findViewById(R.id.tv_private_collection);
        // A private collection needs no category. Its category row is hidden and a private label
        // is shown instead.
        if (workCollection != null && workCollection.isPrivite()) {
            hideCategory(contentView);
            tvPrivate.setVisibility(View.VISIBLE);
            tvPrivate.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("privateCollection"));
        }

        contentView.findViewById(R.id.ll_category).setOnClickListener(this);
        cbColleciton = contentView.findViewById(R.id.cb_studio_collection);
        cbColleciton.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("copyToStudioCollection"));
        cbColleciton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking opens the studio collection dialog. The choice comes back as a
                // STUDIO_COLLECTION_SELECT event. Unchecking drops the choice, so submitWorks will
                // not use it.
                if(isChecked){
                    studioCollectionDialogFragment.show(getChildFragmentManager(), "STUDIO");
                } else {
                    selectedCollection = null;
                    cbColleciton.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("copyToStudioCollection"));
                }
            }
        });
        // The checkbox is offered only for a plain submission by a user with a studio. Event
        // submissions hide it even then, because the isEvent check runs afterwards.
        if (workCollection != null || !info.hasStudio()) {
            cbColleciton.setVisibility(View.GONE);
        } else {
            cbColleciton.setVisibility(View.VISIBLE);
        }
        if (isEvent()) {
            cbColleciton.setVisibility(View.GONE);
        }

        TextView tvLabelChain = contentView.findViewById(R.id.tv_label_chain);
        // Chain submissions show an extra label here and later require a confirmation before
        // submit.
        if (isChainWork()) {
            tvLabelChain.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("chainWorkFee"));
            tvLabelChain.setVisibility(View.VISIBLE);
        }
    }

    private void hideCategory(View contentView) {
        contentView.findViewById(R.id.tv_label_category).setVisibility(View.GONE);
        contentView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_category).setVisibility(View.GONE);
    }

    public boolean isFromStudioCollection() {
        // Same test used across this class: a non-null workCollection means the work goes into
        // that collection.
        return workCollection != null;
    }

    private void changeThumbnail() {
        // Index 0 is the single video item in video mode. The chooser's result arrives as a String
        // through onChangeCover.
        Image image = photoAdapter.getDatas().get(0);
        SecondActivity.actionStart(getActivity(), SecondActivity.Page.CHOOSE_THUMBNAIL, image);
    }

    private void showVideoList() {
        // When requestPermissions returns false this stops. A grant is handled in
        // onRequestPermissionsResult under K.REQUEST_PERMISSON_STORAGE, which opens the video
        // directory in video mode.
        if (!requestPermissions(K.REQUEST_PERMISSON_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return;
        openVideoDirectory();
    }

    private void openVideoDirectory() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_VIDEO_CODE);
    }

    /**
     * Runs on the io scheduler. Each image is decoded, stamped and written to a fresh file from
     * loadImageFile(), and the copy is appended to imageArrayListWater. apply() runs once per item
     * in source order, so the copies keep the grid order. Submission happens only in onComplete on
     * the main thread, with isOriginal false. On any error the progress dialog is hidden, the
     * error is shown and nothing is submitted.
     */
    private void addWaterMask(ArrayList<Image> imageArrayList) {
        imageArrayListWater.clear();
        // The same status picks whether to stamp (see needWaterMask) and is passed as the position
        // argument of addWaterMaskBitmap.
        int pos = ShareDataManager.getDefault().getWaterMarkStatus();
        // The watermark bitmap is built once on the calling thread and shared by every item
        // stamped in the chain.
        Bitmap bitmap = BitmapUtil.createWaterMask(getActivity(), R.drawable.water_mark);
        Observable.fromIterable(imageArrayList)
                .flatMap(new Function<Image, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Image image) throws Exception {
                        Image imageNew = new Image();
                        File file = ConfigsVersionManager.HLDatas.loadImageFile();
                        // In video mode the single item is either the raw video, stamped on a
                        // MINI_KIND frame thumbnail, or an image cover chosen earlier, which is
                        // decoded from its file.
                        if (photoAdapter.isVideo()) {
                            String imagePath = image.getKey();
                            Bitmap sourceBitmap;
                            if (MediaFile.isVideoFileType(imagePath)) {
                                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
                                sourceBitmap = thumb;
                            } else {
                                sourceBitmap = BitmapUtil.getBitmapFromFile(imagePath);
                            }
                            sourceBitmap = BitmapUtil.addWaterMaskBitmap(sourceBitmap, bitmap, pos);
                            BitmapUtil.saveImage(getActivity(), file, sourceBitmap);
                        } else {
                            Bitmap sourceBitmap = BitmapUtil.getBitmapFromFile(image.getKey());
                            Bitmap stamped = BitmapUtil.addWaterMaskBitmap(sourceBitmap, bitmap, pos);
                            BitmapUtil.saveImage(getActivity(), file, stamped);
                        }
                        imageNew.setKey(file.getPath());
                        // The list is appended from the io thread. It is only read in onComplete,
                        // on the main thread, after every item has finished.
                        imageArrayListWater.add(imageNew);
                        return Observable.just(imageNew);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose the stream if the screen closes while
                        // stamping is running.
                        waterMaskDisposable = d;

                    }

                    @Override
                    public void onNext(Object value) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        String message = throwable.getLocalizedMessage();
                        onConnectError(message != null ? message : throwable.toString());
                    }

                    @Override
                    public void onComplete() {
                        submitWorks(imageArrayListWater, false);

                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before inflating, so only this fragment's submit
        // action is shown.
        menu.clear();
        inflater.inflate(R.menu.fragment_submit_works, menu);
        MenuItem submitItem = menu.findItem(R.id.action_submit);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // Chain submissions go through a confirmation dialog. Only the OK button calls
            // submitWorks(), and cancel does nothing.
            if (isChainWork()) {
                showAlertDialog("上链需要消耗1000哈币，是否确认上链？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitWorks();
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));

            } else {
                submitWorks();
            }
        }
        // Runs for every item, including submit, so the base class still sees the selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void submitWorks(List<Image> imageList, boolean isOriginal) {
        // An empty list returns with no message. submitWorks() checks for an empty grid and shows
        // a message before reaching this point.
        if (imageList.size() == 0) {
            return;
        }
        String des = etDes.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(des)) {
            params.put("desc", des);
        }
        if (!TextUtils.isEmpty(tags)) {
            params.put("tags", tags);
        }
        if (selectedItem != null) {
            // A category of type "collection" is sent as pid. Any other type is sent as cid.
            if ("collection".equals(selectedItem.getType())) {
                params.put("pid", selectedItem.getCategoryAbbr());
            } else {
                params.put("cid", selectedItem.getCategoryAbbr());
            }
        } else {
            // Having no category is accepted only inside a collection. Otherwise the user is told
            // to choose one and nothing is sent.
            if (workCollection == null) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.category"));
                return;
            }
        }
        // Refer defaults to "1". The blocks below overwrite it, so the last one that applies wins.
        // For example, a public studio collection that is checked replaces pid with its
        // abbreviation and refer with "3".
        params.put("refer", "1");
        if (workCollection != null) {
            params.put("pid", workCollection.getPid());
            params.put("refer", workCollection.ispublic() ? "3" : "2");
            // A public collection gives refer "3" and ispublic "1". A private one gives "2" for
            // both.
            params.put("ispublic", String.valueOf(workCollection.ispublic() ? 1 : 2));
        }
        if (selectedCollection != null && cbColleciton.isChecked()) {
            params.put("pid", selectedCollection.getCategoryAbbr());
            params.put("refer", selectedCollection.isPublic() ? "3" : "2");
        }
        String address = tvLocation.getText().toString();
        // The area is sent only after a real location event, which keeps the placeholder label
        // text out of the request.
        if (hasLocation && !TextUtils.isEmpty(address)) {
            params.put("area", address);
        }

        // In video mode this adds to a copy of the list passed in, so the adapter's own data is
        // left as it is. A video key gets a generated thumbnail inserted at index 0.
        // Any other key (a cover) gets the video path appended. count is taken after that, so one
        // video plus its cover gives "2".
        if (photoAdapter.isPhoto()) {
            params.put("works_type", "image");
            params.put("count", String.valueOf(imageList.size()));
        } else {
            imageList = new ArrayList<>(imageList);
            String imageKey = imageList.get(0).getKey();
            if (MediaFile.isVideoFileType(imageKey)) {
                File f = ConfigsVersionManager.HLDatas.loadImageFile();
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(imageKey, MediaStore.Video.Thumbnails.MINI_KIND);
                BitmapUtil.saveImage(getActivity(), f, thumb);
                Image image = new Image();
                image.setType("video");
                image.setKey(f.getPath());
                imageList.add(0, image);
            } else {
                Image image = new Image();
                image.setKey(videoPath);
                imageList.add(image);
            }
            params.put("works_type", "video");
            params.put("count", String.valueOf(imageList.size()));
        }

        // chainType is "3" for event submissions, "2" for chain submissions and "1" for anything
        // else.
        if (isEvent()) {
            params.put("chainType", "3");
        } else if (isChainWork()) {
            params.put("chainType", "2");
        } else {
            params.put("chainType", "1");
        }
        sendEvent("submit_works");
        // Saved before the presenter call, so onUploadSuccess can report the same list, including
        // any added thumbnail or video entry.
        submittedImages = imageList;
        getPresenter().submitWorks(imageList, params, isOriginal);
    }

    @Subscribe
    public void onLocationSelected(PoiItem poiItem) {
        String cityName = poiItem.getCityName();
        // An empty city name is ignored, and hasLocation keeps its old value.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        hasLocation = true;
        // A trailing 市 is dropped from the city name before display. The place title is then
        // appended after a ・ separator when it is present.
        if(cityName.endsWith("市")){
            cityName = cityName.substring(0, cityName.length() - 1);
        }
        if (TextUtils.isEmpty(poiItem.getTitle())) {
            tvLocation.setText(cityName);
        } else {
            tvLocation.setText(cityName + "・" + poiItem.getTitle());
        }
    }

    @Subscribe
    public void onCategorySelect(Category category) {
        // Events can arrive after the activity is gone or finishing. The views and the dialog are
        // left alone in that case.
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) {
            return;
        }
        // A null category changes nothing and the dialog stays open.
        if (category != null) {
            this.selectedItem = category;
            tvCategory.setText(category.getCategoryName());
            categoryDialog.dismiss();
        }
    }

    @Subscribe
    public void onImageEdited(RxBusPassenger passenger) {
        Object object = passenger.getPassenger();
        if (passenger.getType() == RxBusPassenger.RxBusType.EDIT_IMAGE) {
            // The edited list from the image pager replaces the grid data as a whole.
            if (passenger.getPassenger() instanceof ArrayList) {
                photoAdapter.setDatas((List) passenger.getPassenger());
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.ADD_COLLECTION) {
            if (stringArrayAdapter != null) {
                stringArrayAdapter.notifyDataSetChanged();
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.STUDIO_UPGRADE) {
            if (object instanceof UserInfo) {
                // The same rule as in initViews: only a plain, non-event submission shows the
                // checkbox once the user gains a studio.
                if (((UserInfo) object).hasStudio() && workCollection == null && !isEvent()) {
                    cbColleciton.setVisibility(View.VISIBLE);
                }
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.STUDIO_COLLECTION_SELECT) {
            if (object instanceof Category) {
                selectedCollection = (Category) object;
                cbColleciton.setText(selectedCollection.getCategoryName());
            }
            // No collection chosen means the box is unchecked. The checkbox listener then clears
            // selectedCollection and restores the label.
            if (selectedCollection == null) {
                cbColleciton.setChecked(false);
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_DES_UPGRADE) {
            if(object instanceof String){
                tags = (String) object;
                // Empty tags are stored but leave the label unchanged.
                if(!TextUtils.isEmpty(tags)){
                    tvAddTags.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("tagsAdded"));
                }
            }
        }
    }

    @Subscribe
    public void onChangeCover(String url) {
        // Any String sent on the bus arrives here. It is applied only in video mode, where index 0
        // is the item whose key becomes the new cover path.
        if (!TextUtils.isEmpty(url) && photoAdapter.isVideo()) {
            photoAdapter.getDatas().get(0).setKey(url);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a login only the login screen is launched.
        if (!AuthenticationManager.HLAccess.hasLogined()) {
            LoginActivity.actionStart(getActivity());
            return;
        }
        switch (v.getId()) {
            case R.id.tv_category:
                Category category = (Category) v.getTag(R.id.tag_item);
                // A category whose abbreviation is "works" returns at once. Other categories fall
                // through to the break.
                if (TextUtils.equals("works", category.getCategoryAbbr())) return;
                break;
            case R.id.tv_add_address:
                sendEvent("add_location");
                openLocationPermissionsCheck();
                break;
            case R.id.ll_category:
                categoryDialog.show(getChildFragmentManager(), "CATEGORYDIALOG");
                break;
            default:
                break;
        }
    }

    private void submitWorks() {
        // Without a collection a category is required. Inside a public collection a category is
        // also required. Inside a private collection it is optional.
        if(workCollection == null && selectedItem == null){
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.category"));
            return;
        }
        if(workCollection != null && workCollection.ispublic() && selectedItem == null){
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.category"));
            return;
        }
        List<Image> images = photoAdapter.getDatas();
        if (images == null || images.size() == 0) {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.works"));
        } else {
            // With watermarking on, a progress dialog is shown and the stamped copies are
            // submitted with isOriginal false. Otherwise the adapter list itself is submitted with
            // isOriginal true.
            if (needWaterMask()) {
                showProgressDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.uploading"));
                addWaterMask((ArrayList<Image>) photoAdapter.getDatas());
            } else {
                submitWorks(photoAdapter.getDatas(), true);
            }
        }
    }

    private void openLocationPermissionsCheck() {
        // When requestPermissions returns false this stops. The grant then opens the location list
        // from onRequestPermissionsResult.
        if (!requestPermissions(K.REQUEST_PERMISSON_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return;
        SecondActivity.actionStart(getActivity(), SecondActivity.Page.LOCATION_LIST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which Android uses for an interrupted request, is ignored.
        if (grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            // 101 is the code used by showAulm for storage plus camera. A grant reopens the
            // gallery or the video directory depending on the adapter mode, as if the tap were
            // repeated.
            case 101:
                if (isPermissionGranted(grantResults)) {
                    if (photoAdapter.isPhoto()) {
                        openAulm();
                    } else {
                        openVideoDirectory();
                    }
                } else {
                    // The rationale text combines both explanations when checkShouldToSetting is
                    // true for both permissions, otherwise it names the single one.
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
                    if (photoAdapter.isPhoto()) {
                        openAulm();
                    } else {
                        openVideoDirectory();
                    }
                } else {
                    if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_storage));
                    }
                }
                break;
            case K.REQUEST_PERMISSON_LOCATION:
                if (isPermissionGranted(grantResults)) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.LOCATION_LIST);
                } else {
                    // The rationale is shown only when the platform says no in-app rationale
                    // should be shown for coarse location.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        popRationale(getString(R.string.explain_location));
                    }
                }
                return;
        }
        // Reached only for the storage code and unknown codes. Code 101 and the location case
        // return before this.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void response(ArrayList<WorkCollection> list) {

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
    public void onConnectError(String errorString) {
        showMessage(errorString);
    }

    @Override
    public void onMediaSignGeted(ArrayList<SubmitWorkSign> list) {

    }

    @Override
    public void onUploadSuccess(SubmitWorkSign submitWorkSign) {
        // Chain works get a fixed message. Other works get the localized success text.
        if (isChainWork()) {
            showMessage("作品发布成功，请等待上链审核");
        } else {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.submit.success"));
        }
        // Builds a local Work for RxBus subscribers, with the current time in milliseconds, the
        // description text and the server's wid.
        Work work = new Work();
        work.setPtime(new Date().getTime());
        work.setWdesc(etDes.getText().toString());
        work.setWid(submitWorkSign.getWid());
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Must match the list that was submitted, as kept by submitWorks(List, boolean). In video
        // mode it is a copy that already holds the cover or video entry.
        ArrayList<Image> list = (ArrayList<Image>) submittedImages;
        work.setImgs(list);
        work.setDesigner(userInfo);
        work.setStatus("none");
        // Works_type is set only for video. Photo works leave the field unset.
        if (photoAdapter.isVideo()) {
            work.setWorks_type("video");
        }
        // The third argument is false for chain works and true for every other kind.
        LocalWorkManager.getInstance().submitWorksToQiNiu(list, submitWorkSign, !isChainWork());

        RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.SUBMIT_WORK, work);
        RxBus.get().send(passenger);
        sendEvent("submit_works_success");
        // The activity is closed right after the SUBMIT_WORK event is sent, so subscribers must
        // not depend on this fragment.
        getActivity().finish();
    }

    private void showDialog(final Work passenger) {
        // Offers to open the share screen for the given work. Cancel only closes the dialog.
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("shareToFriends"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.SHARE_IMAGE, passenger);
            }
        },
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));

    }

    private void showAulm() {
        // 101 matches the first case in onRequestPermissionsResult, where a grant calls openAulm.
        if (!requestPermissions(101, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
            return;
        openAulm();
    }

    private void openAulm() {
        // Multi-select up to 20 items, with the previous selection preselected and an empty MIME
        // filter. The result comes back to onActivityResult under request code 999.
        GalleryConfig config = new GalleryConfig.Build()
                .limitPickPhoto(IMAGE_SIZE)
                .singlePhoto(false)
                .setSelectedItems(checkedImageList)
                .filterMimeTypes(new String[]{})
                .build();
        MediaPickActivity.Companion.actionStart(this, 999, config);
    }

    private void showCaseView(View view) {
        if (view == null) {
            return;
        }
        // singleUse with a fixed id limits this showcase to a single appearance.
        new MaterialShowcaseView.Builder(getActivity(), R.layout.showcase_content_submit)
                .setTarget(view).setcontentView(R.layout.showcase_content_submit)
                .withRectangleShape()
                .setDismissText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.got.it"))
                .singleUse("submit_showcase")
                .setMaskColour(ContextCompat.getColor(getActivity(), R.color.bg_black_trans))
                .setContentText("This is some amazing feature you should know about")
                .setDelay(500)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker marks a video result with mediaType "VIDEOS". Any other value is read
                // as a photo list.
                String mediaType = data.getStringExtra("mediaType");
                if (TextUtils.equals("VIDEOS", mediaType)) {
                    MediaController.PhotoEntry videoEntry = data.getParcelableExtra("VIDEOS");
                    videoPath = videoEntry.path;
                    File file = new File(videoPath);
                    int videoSize = 100;

                    // The limit is in megabytes. If the setting does not parse as an integer, 100
                    // is kept, which gives 100 × 1024 × 1024 = 104,857,600 bytes.
                    String video_size_string = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "maxVideoSize");
                    try {
                        videoSize = Integer.parseInt(video_size_string);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (file.exists() && file.length() > videoSize * 1024 * 1024) {
                        showMessage(String.format(Locale.getDefault(), ConfigurationManager.NLConfigurations.NLLocalization.getString("oversize"), videoSize));
                        return;
                    }

                    // Chain submissions reject videos before the grid is changed.
                    if (isChainWork()) {
                        showMessage("视频暂不支持上链");
                        return;
                    }
                    Image image1 = new Image();
                    image1.setKey(videoEntry.path);
                    image1.setVideoUrl(videoEntry.path);
                    image1.setVideo(true);
                    // Switching to video mode replaces every photo with the single video item.
                    // Later taps and submitWorks then follow the video branch.
                    photoAdapter.setVideo(true);
                    photoAdapter.getDatas().clear();
                    photoAdapter.getDatas().add(image1);
                    photoAdapter.notifyDataSetChanged();
                } else {
                    checkedImageList = data.getParcelableArrayListExtra("MEDIA_ENTITY");
                    if (checkedImageList != null) {
                        ArrayList<Image> images = new ArrayList<>();
                        for (MediaController.PhotoEntry ph : checkedImageList) {
                            Image image = new Image();
                            // Photos with a non-zero orientation are rotated and saved to a temp
                            // file, so the key points to an upright copy. Others keep their
                            // original path.
                            if (ph.orientation != 0) {
                                Bitmap source = BitmapUtil.getBitmapFromFile(ph.path);
                                source = BitmapUtil.rotaingImageView(ph.orientation, source);
                                image.setKey(BitmapUtil.saveTempImage(getActivity(), source));
                            } else {
                                image.setKey(ph.path);
                            }
                            images.add(image);
                        }
                        photoAdapter.setDatas(images);
                        // The showcase appears only when at least two photos were picked, after a
                        // 100 ms delay so the grid can lay out first.
                        if (photoAdapter.getDatas().size() >= 2) {
                            handler.sendEmptyMessageDelayed(IMAGE_CHOOSED, 100);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_VIDEO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();

                // The path is read from the DATA column of the returned content Uri. The cursor is
                // closed on the oversize branch and again after normal use.
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int coulumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        videoPath = cursor.getString(coulumnIndex);
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        File file = new File(videoPath);
                        int videoSize = 100;

                        String video_size_string = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "maxVideoSize");
                        try {
                            videoSize = Integer.parseInt(video_size_string);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (file.exists() && file.length() > videoSize * 1024 * 1024) {
                            showMessage(String.format(Locale.getDefault(), ConfigurationManager.NLConfigurations.NLLocalization.getString("oversize"), videoSize));
                            cursor.close();
                            return;
                        }

                        ArrayList<Image> images = new ArrayList<>();
                        Image image = new Image();
                        image.setKey(displayName);
                        image.setVideoUrl(videoPath);
                        images.add(image);
                        photoAdapter.setDatas(images);
                    }
                    cursor.close();
                }
                // Opens the cover chooser for the first grid item whenever the picker returns OK.
                changeThumbnail();
            }
        }
    }

    private boolean isEvent() {
        // Compares against the page passed in the arguments. A null page makes this and the two
        // checks below return false.
        return SecondActivity.Page.SUBMIT_EVENT_WORK == page;
    }

    private boolean isChainWork() {
        return SecondActivity.Page.SUBMITCHAIN_WORK == page;
    }

    private boolean isNormalWork() {
        return SecondActivity.Page.SUBMITWORK == page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watermark job is an Rx stream, not this thread field, so it is disposed here.
        cancelTask = true;
        if (waterMaskDisposable != null) {
            waterMaskDisposable.dispose();
        }
        if (addWaterTask != null) {
            addWaterTask = null;
        }
        RxBus.get().unRegister(this);
    }

    private boolean needWaterMask() {
        // Watermark statuses below 4 send images through addWaterMask first. The same status is
        // passed as the position argument of addWaterMaskBitmap. onUploadSuccess reports the list
        // kept at submit time.
        return ShareDataManager.getDefault().getWaterMarkStatus() < K.WATER_MARK_MAX_STATUS;
    }

    @Override
    protected String getPageName() {
        // The page name this fragment returns from getPageName.
        return "SubmitWorks";
    }
}
