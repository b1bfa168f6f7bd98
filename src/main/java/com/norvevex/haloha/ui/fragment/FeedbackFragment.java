/*
 * Collects feedback text, an optional contact and up to four photos or a picked video, and hands
 * them to FeedbackPresenter when the submit button is pressed. Tapping the add tile first asks for
 * storage and camera permission, then opens MediaPickActivity with request code 999.
 * onActivityResult turns the returned entries into Image items for PhotoAdapter. checkedImageList
 * mirrors the picked photos, so the picker reopens with the same selection and deletions in the
 * grid stay in step with it. A successful upload shows a message and closes the hosting activity.
 */
package com.norvevex.haloha.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.PhotoAdapter;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.presenter.FeedbackPresenter;
import com.norvevex.haloha.presenter.FeedbackView;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.BitmapUtil;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.tangxiaolv.telegramgallery.Utils.MediaController;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FeedbackFragment extends HLBaseMVPFragment<FeedbackPresenter> implements FeedbackView, View.OnClickListener {

    private EditText etFeedBack;
    private EditText etContact;
    private TextView tvContact;
    private PhotoAdapter photoAdapter;
    private RecyclerView rvPhotos;
    /**
     * Passed both to PhotoAdapter and to the picker's limitPickPhoto, so the grid and the picker
     * share the same limit.
     */
    private static final int IMAGE_SIZE = 4; //表单图片限制
    /**
     * Holds the picked photos in picker order; their positions match the photo items in
     * PhotoAdapter, which the iv_delete branch relies on.
     */
    private ArrayList<MediaController.PhotoEntry> checkedImageList;
    private String videoPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the picker can first open, because openAulm passes it as the preselected
        // items; the picker result replaces it later.
        checkedImageList = new ArrayList<MediaController.PhotoEntry>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.framgent_feed_back, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.feedback"));
    }

    @Override
    protected FeedbackPresenter onLoadPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        tvContact = (TextView) rootView.findViewById(R.id.tv_label_contact);
        tvContact.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.contact"));

        ((TextView) rootView.findViewById(R.id.tv_label_pic)).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.pic"));

        rvPhotos = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        photoAdapter = new PhotoAdapter(null, IMAGE_SIZE);
        photoAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.rl_photo:
                        // A tag of -1 marks the add tile, which starts the permission and picker
                        // flow; any other value is an index into the adapter data, and the image
                        // pager opens at that item.
                        int tag = (int) v.getTag(R.id.tag_position);
                        if (tag == -1) {
                            showAulm();
                        } else {
                            ArrayList<Image> datas = (ArrayList<Image>) photoAdapter.getDatas();
                            ImagePagerActivity.startImagePagerActivity(getActivity(), datas, tag, new ImagePagerActivity.ImageSize(v.getWidth(), v.getHeight()));
                        }
                        break;

                    case R.id.iv_delete:
                        Image image = (Image) v.getTag(R.id.tag_item);
                        // Removing by the same index from the adapter data and from
                        // checkedImageList keeps them aligned; e.g. deleting the second of three
                        // photos removes index 1 from both lists.
                        int indexOf = photoAdapter.getDatas().indexOf(image);
                        if(indexOf >= 0) {
                            photoAdapter.getDatas().remove(image);
                            photoAdapter.notifyItemRemoved(indexOf);
                            // a picked video has no entry in the checked image list
                            if (checkedImageList != null && indexOf < checkedImageList.size()) {
                                checkedImageList.remove(indexOf);
                            }
                        }
                        break;
                }
            }
        });
        rvPhotos.setAdapter(photoAdapter);
        Button btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
        btSubmit.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.submit"));
        btSubmit.setOnClickListener(this);
        etFeedBack = (EditText) rootView.findViewById(R.id.et_feed_back);
        etContact = (EditText) rootView.findViewById(R.id.et_contact);


        TextInputLayout tilFeedback = (TextInputLayout) rootView.findViewById(R.id.til_feedback);
        TextInputLayout tilContact = (TextInputLayout) rootView.findViewById(R.id.til_contact);

        tilContact.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hint.contact"));
        tilFeedback.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hint.feedback"));
        ((TextView) rootView.findViewById(R.id.tv_feedback_addition)).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.feedback.addition"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                String feedback = etFeedBack.getText().toString();
                // Only the feedback text is required; the contact may be blank and the picture
                // list may be empty.
                if (feedback != null && !TextUtils.isEmpty(feedback)) {
                    getPresenter().submitFeedback(etFeedBack.getText().toString(), etContact.getText().toString(), photoAdapter.getDatas());
                } else {
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.feedback"));
                }
                break;
        }
    }


    private void showAulm() {
        // When this returns false, the picker is opened later from onRequestPermissionsResult with
        // code 101, and only if the permissions are granted.
        if (!requestPermissions(101, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
            return;
        openAulm();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array leaves the picker closed and also skips the super call.
        if (grantResults.length <= 0)
            return;
        switch (requestCode) {
            case 101:
                if (isPermissionGranted(grantResults)) {
                    openAulm();
                } else {
                    // On denial, the rationale text depends on which permissions
                    // checkShouldToSetting flags: both give the camera and storage texts joined by
                    // a comma, and if neither is flagged nothing is shown.
                    if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_camera) + "," + getString(R.string.explain_storage));
                    } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_storage));
                    } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                        popRationale(getString(R.string.explain_camera));
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openAulm() {

        // Allows several photos up to IMAGE_SIZE and preselects checkedImageList, so a reopened
        // picker shows the current choice.
        GalleryConfig build = new GalleryConfig.Build()
                .limitPickPhoto(IMAGE_SIZE)
                .singlePhoto(false)
                .photo()
                .setSelectedItems(checkedImageList)
                .filterMimeTypes(new String[]{})
                .build();
        MediaPickActivity.Companion.actionStart(FeedbackFragment.this, 999, build);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "mediaType" extra chooses the branch: "VIDEOS" carries one PhotoEntry under
        // "VIDEOS", and anything else carries a photo list under "MEDIA_ENTITY".
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            if (TextUtils.equals("VIDEOS", data.getStringExtra("mediaType"))) {
                photoAdapter.setVideo(true);
                MediaController.PhotoEntry videoInfo = data.getParcelableExtra("VIDEOS");
                File out = new File(videoPath = videoInfo.path);
                // The limit is in megabytes from the app settings and defaults to 100 when the
                // value is not a number; Integer.parseInt also throws NumberFormatException on
                // null, so a missing value gives 100 too. With 100, files above 104,857,600 bytes
                // are rejected.
                String param = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "maxVideoSize");
                int def = 100;
                try {
                    def = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (out.exists() && out.length() > def * 1024 * 1024) {
                    showMessage(String.format(Locale.getDefault(), ConfigurationManager.NLConfigurations.NLLocalization.getString("oversize"), def));
                    return;
                }
                Image image = new Image();
                image.setKey(videoInfo.path);
                image.setVideoUrl(videoInfo.path);
                image.setVideo(true);
                // The video is appended to the existing grid items rather than replacing them, and
                // it gets no entry in checkedImageList.
                photoAdapter.getDatas().add(image);
                photoAdapter.notifyDataSetChanged();

            } else {// 小图
                // The picker returns the whole selection, so both checkedImageList and, through
                // setDatas, the adapter's items are replaced outright.
                checkedImageList = data.getParcelableArrayListExtra("MEDIA_ENTITY");
                if (checkedImageList != null) {
                    //不管大图，小图
                    ArrayList<Image> datas = new ArrayList<>();
                    for (MediaController.PhotoEntry path : checkedImageList) {
                        Image image = new Image();
                        //照片旋转处理
                        if (path.orientation != 0) {
                            Bitmap bitmap = BitmapUtil.getBitmapFromFile(path.path);
                            Bitmap temp = BitmapUtil.rotaingImageView(path.orientation, bitmap);
                            image.setKey(BitmapUtil.saveTempImage(getActivity(), temp));
                        } else {
                            image.setKey(path.path);
                        }
                        datas.add(image);
                    }
                    photoAdapter.setDatas(datas);
                }
            }
        }
    }

    @Override
    public void onUploadSuccess(String result) {
        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.feedback.success"));
        // Finishing the activity right after success means the message is the only sign of the
        // upload.
        getActivity().finish();
    }

    @Override
    public void onConnectError(String message) {

    }

    @Override
    protected String getPageName() {
        return "FeedBack";
    }

}
