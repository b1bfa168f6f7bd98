/*
 * Creates or edits a studio collection, depending on the page value passed in the fragment
 * arguments. Add mode collects a title, description, cover, category and visibility, while update
 * mode fills in the title, description and cover from the passed collection and hides the
 * visibility choice. The category arrives as an RxBus event from the bottom dialog. A cover goes
 * through a permission check, the media picker (request 999) and a square crop, and onAvatarGeted
 * stores its local path in coverUrl. The complete action hands the fields to the presenter, whose
 * response broadcasts the result, uploads the cover when a key is returned and finishes the
 * activity.
 */
package com.norvevex.haloha.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.CollectionManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.CollectionManageView;
import com.norvevex.haloha.presenter.ManageCollectionPresenter;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.ui.fragment.dialog.CategoryBottomDialogFragment;
import com.norvevex.haloha.utils.FileUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.tangxiaolv.telegramgallery.Utils.MediaController;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

public class ManageStudioCollectionFragment extends HLBaseMVPFragment<ManageCollectionPresenter> implements CollectionManageView, View.OnClickListener {
    private EditText etTitle, etDes;
    private RadioGroup rgAuthority;
    /**
     * Decides the mode: isAdd and isUpdate compare against it, and a page matching neither leaves
     * the title, the prefill and the complete action inert.
     */
    private SecondActivity.Page page;
    private WorkCollection collection;
    private TextView tvCategory;
    /**
     * Category chosen through onCategorySelect; it is cleared when "seen by self" is checked and
     * is sent to the presenter only when adding.
     */
    private Category selectedItem;
    private CategoryBottomDialogFragment categoryDialog;
    private ImageView ivCover;
    private View ivAdd;
    /**
     * Local file path of the cropped cover, null until a cover is picked; it is passed to the
     * presenter and reused after the response for setCover and the upload.
     */
    private String coverUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering here lets category events posted while the dialog is open reach
        // onCategorySelect; onDestroy unregisters.
        RxBus.get().register(this);
        page = (SecondActivity.Page) getArguments().getSerializable("hl.key.page");
        // May be null, so every later use of collection is null-checked.
        collection = getArguments().getParcelable("nl.key.parcelable");
        categoryDialog = CategoryBottomDialogFragment.Companion.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_studio_collection, container, false);
    }

    @Override
    protected ManageCollectionPresenter onLoadPresenter() {
        return new ManageCollectionPresenter();
    }

    @Subscribe
    public void onCategorySelect(Category item) {
        // Events that arrive after the activity is gone or finishing are dropped rather than
        // touching its views; a null item leaves the selection and the dialog unchanged.
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        if (item != null) {
            selectedItem = item;
            tvCategory.setText(item.getCategoryName());
            categoryDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdd()) {
            getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("addStudioCollection"));
        } else if (isUpdate()) {
            getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("updateStudioCollection"));
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        etTitle = view.findViewById(R.id.et_title);
        etDes = view.findViewById(R.id.et_des);
        etTitle.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.portfolio.title"));
        etDes.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.portfolio.des"));
        AppCompatButton tvDelete = view.findViewById(R.id.tv_delete);
        tvDelete.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete"));
        TextView tvSetCover = view.findViewById(R.id.tv_set_cover);
        rgAuthority = view.findViewById(R.id.rg_authority);
        tvCategory = view.findViewById(R.id.tv_submit_category);
        tvCategory.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.category"));
        ivCover = view.findViewById(R.id.iv_cover);
        ivAdd = view.findViewById(R.id.iv_add);
        ivCover.setOnClickListener(this);
        tvSetCover.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("setCover"));
        tvDelete.setOnClickListener(this);
        tvDelete.setVisibility(View.GONE);
        // Fields are prefilled only in update mode with a non-null collection, and the add icon is
        // hidden only when a cover exists, so a collection without a cover keeps the placeholder.
        if (!isAdd() && isUpdate()) {
            rgAuthority.setVisibility(View.GONE);
            if (collection != null) {
                etTitle.setText(collection.getPname());
                etDes.setText(collection.getPdesc());
                if (collection.hasCover()) {
                    Glide.with(this).load(collection.getCover()).into(ivCover);
                    ivAdd.setVisibility(View.GONE);
                }
            }
        }
        RadioButton rbAll = view.findViewById(R.id.rb_all);
        RadioButton rbSelf = view.findViewById(R.id.rb_self);
        // Checked for a private collection in either mode; otherwise the layout's default checked
        // state applies.
        if (collection != null && collection.isPrivite()) {
            rbSelf.setChecked(true);
        }
        View llCategory = view.findViewById(R.id.ll_category);
        view.findViewById(R.id.line_header);

        rbAll.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("seenByAll"));
        rbSelf.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("seenBySelf"));
        rgAuthority.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // a private collection has no category
                if (checkedId == R.id.rb_self) {
                    // Switching back to "seen by all" does not restore the category, so the user
                    // has to choose it again.
                    selectedItem = null;
                }
            }
        });
        llCategory.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other menus have added, so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.activity_create_collection, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_complete) {
            String title = etTitle.getText().toString();
            // An empty title shows a prompt and consumes the event without calling the presenter.
            if (TextUtils.isEmpty(title)) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.message.input.name"));
                return true;
            }
            // Only the add call passes selectedItem; an update never changes the category here.
            if (isAdd()) {
                getPresenter().addStudioCollection(title, etDes.getText().toString(), coverUrl, selectedItem, getAuthority());
            } else if (isUpdate()) {
                getPresenter().updateStudioCollection(collection, title, etDes.getText().toString(), coverUrl, getAuthority());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // 1 = visible to all, 2 = visible to self only
    private int getAuthority() {
        // Anything other than rb_all maps to 2, including no checked button (id -1).
        return rgAuthority.getCheckedRadioButtonId() == R.id.rb_all ? 1 : 2;
    }

    private void showAulm() {
        // When requestPermissions returns false, the picker is opened later from
        // onRequestPermissionsResult under request code 101, and only if both permissions are
        // granted.
        if (!requestPermissions(101, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) return;
        openAulm(1);
    }

    private void openAulm(int num) {
        // One photo in single-photo mode, photos only; the mime filter is an empty array.
        GalleryConfig galleryConfig = new GalleryConfig.Build()
                .limitPickPhoto(num)
                .singlePhoto(true)
                .photo()
                .filterMimeTypes(new String[0])
                .build();
        // Request code 999 is matched in onActivityResult.
        MediaPickActivity.Companion.actionStart(this, 999, galleryConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, such as an interrupted request, returns early and skips the super call.
        if (grantResults.length <= 0) return;
        if (requestCode == 101) {
            if (isPermissionGranted(grantResults)) {
                openAulm(1);
            } else {
                // If both permissions are flagged by checkShouldToSetting, one combined
                // explanation is shown; otherwise only the flagged one is explained, and none is
                // shown when neither is flagged.
                if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    popRationale(getString(R.string.explain_camera) + "," + getString(R.string.explain_storage));
                } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    popRationale(getString(R.string.explain_storage));
                } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                    popRationale(getString(R.string.explain_camera));
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // Video results are ignored; only the first photo entry is cropped, with Point(1, 1)
            // asking for a 1:1 crop.
            if (!TextUtils.equals("VIDEOS", data.getStringExtra("mediaType"))) {
                ArrayList<MediaController.PhotoEntry> photoes = data.getParcelableArrayListExtra("MEDIA_ENTITY");
                if (photoes != null) {
                    cropPhoto(photoes.get(0).path, new Point(1, 1));
                }
            }
        }
    }

    @Override
    protected void onAvatarGeted(Bitmap bitmap, Uri uri) {
        super.onAvatarGeted(bitmap, uri);
        // Hides the add icon over the new image and converts the uri to a file path with FileUtils
        // for the upload.
        ivAdd.setVisibility(View.GONE);
        Glide.with(this).load(uri).into(ivCover);
        coverUrl = FileUtils.getRealFilePath(getActivity(), uri);
    }

    @Override
    public void onConnectError(String msg) {
        showMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_category:
                // The same dialog instance is reused for every show; its selection comes back
                // through onCategorySelect.
                categoryDialog.show(getChildFragmentManager(), "CATEGORY");
                break;
            case R.id.iv_cover:
                showAulm();
                break;
            case R.id.tv_delete:
                if (collection != null) {
                    // Deletion runs only after the confirm button; the cancel listener does
                    // nothing.
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("deleteWorkCollectionNotice"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPresenter().deleteStudioCollection(collection);
                        }
                    }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                }
                break;
        }
    }

    private boolean isAdd() {
        return page == SecondActivity.Page.ADD_STUDIO_COLLECTION;
    }

    private boolean isUpdate() {
        return page == SecondActivity.Page.UPDATE_STUDIO_COLLECTION;
    }

    @Override
    public void response(CollectionResponse response, String tag) {
        // A failed response does nothing, so the screen stays open for another try.
        if (response.isSuccess()) {
            // This local shadows the collection field, so the del branch broadcasts the returned
            // data, not the argument.
            WorkCollection collection = response.getData();
            if (TextUtils.equals("add", tag)) {
                // Writes the local coverUrl onto the returned collection so the broadcast carries
                // the picked cover; in update mode without a new pick this writes null.
                collection.setCover(coverUrl);
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.ADD_STUDIO_COLLECTION, collection));
                // Only adds append to the shared studio collection list held by CollectionManager.
                CollectionManager.getInstance().getStudioCollections().add(collection);
                // The upload needs both a picked cover and a returned key; without either the
                // collection is saved without uploading.
                if (!TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(collection.getKey())) {
                    LocalWorkManager.getInstance().uploadMedia(coverUrl, collection.getKey(), collection.getSig());
                }
            } else if (TextUtils.equals("update", tag)) {
                collection.setCover(coverUrl);
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.UPDATE_STUDIO_COLLECTION, collection));
                if (!TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(collection.getKey())) {
                    LocalWorkManager.getInstance().uploadMedia(coverUrl, collection.getKey(), collection.getSig());
                }
            } else if (TextUtils.equals("del", tag)) {
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.COLLECTION_DELETE, collection));
            }
            // Finishes after any successful response, even one with an unknown tag.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }
}
