/*
 * Lets the user report a work with a required text and up to four picked photos. onCreate reads
 * the Work from arguments and initViews binds a PhotoAdapter with this fragment as its click
 * listener. Tapping a photo cell whose position tag is -1 asks for storage and camera permission
 * and then opens MediaPickActivity under request code 999. onActivityResult turns the returned
 * entries into Image items for the adapter. Submit hands the work id, text and adapter images to
 * FeedbackPresenter.report, and onUploadSuccess shows a message and closes the activity.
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
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.FeedbackPresenter;
import com.norvevex.haloha.presenter.FeedbackView;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.BitmapUtil;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.tangxiaolv.telegramgallery.Utils.MediaController;

import java.util.ArrayList;

public class ReportFragment extends HLBaseMVPFragment<FeedbackPresenter> implements View.OnClickListener, FeedbackView {
    private RecyclerView rvPhotos;
    private PhotoAdapter photoAdapter;
    private Work work;
    /**
     * The picker limit is IMAGE_SIZE - 1, so 5 - 1 = 4 photos.
     */
    private static final int IMAGE_SIZE = 5;//图片选择上限
    /**
     * Last picker selection, fed back as preselected items on the next pick and kept index-aligned
     * with the adapter's list so a delete removes the same index from both.
     */
    private ArrayList<MediaController.PhotoEntry> checkedImageList;
    private EditText etReport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkedImageList = new ArrayList<>();
        // When no work is passed, submit validates the text and then sends nothing.
        work = getArguments().getParcelable("nl.key.parcelable");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.framgent_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(NLLocalization.getString("hl.ui.report"));
    }

    @Override
    public void onConnectError(String message) {
        showMessage(message);
    }

    @Override
    protected FeedbackPresenter onLoadPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView tvLabelPic = (TextView) view.findViewById(R.id.tv_label_pic);
        tvLabelPic.setText(NLLocalization.getString("hl.ui.pic.evidence"));
        rvPhotos = (RecyclerView) view.findViewById(R.id.rv_photos);
        photoAdapter = new PhotoAdapter(null, 4);
        photoAdapter.setOnClickListener(this);
        rvPhotos.setAdapter(photoAdapter);
        Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnSubmit.setText(NLLocalization.getString("hl.ui.submit"));
        btnSubmit.setOnClickListener(this);
        etReport = (EditText) view.findViewById(R.id.et_report);
        TextInputLayout tilReport = (TextInputLayout) view.findViewById(R.id.til_report);
        tilReport.setHint(NLLocalization.getString("hl.ui.report.hint"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // An empty report is rejected before the work is checked.
                if (TextUtils.isEmpty(etReport.getText().toString())) {
                    showMessage(NLLocalization.getString("hl.ui.empty.feedback"));
                    return;
                }
                if (work != null) {
                    getPresenter().report(work.getWid(), etReport.getText().toString(), photoAdapter.getDatas());
                }
                break;
            case R.id.rl_photo:
                // Position -1 opens the picker; any other value opens ImagePagerActivity at that
                // index, sized from the tapped view.
                int position = (Integer) v.getTag(R.id.tag_position);
                if (position == -1) {
                    showAulm();
                } else {
                    ImagePagerActivity.startImagePagerActivity(getActivity(),
                            (ArrayList<Image>) photoAdapter.getDatas(), position, new ImagePagerActivity
                                    .ImageSize(v.getWidth(), v.getHeight()));
                }
                break;
            case R.id.iv_delete:
                Image image = (Image) v.getTag(R.id.tag_item);
                // The index comes from the adapter list; since onActivityResult builds one Image
                // per entry in order, the same index is valid in checkedImageList.
                int indexOf = photoAdapter.getDatas().indexOf(image);
                if (indexOf >= 0) {
                    photoAdapter.getDatas().remove(image);
                    photoAdapter.notifyItemRemoved(indexOf);
                    checkedImageList.remove(indexOf);
                }
                break;

            default:
                break;
        }
    }

    /**
     * requestPermissions returns true only when both are already granted; otherwise the picker
     * opens later from onRequestPermissionsResult with code 101.
     */
    private void showAulm() {
        boolean isAllGranted = requestPermissions(101,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (!isAllGranted) {
            return;
        }
        //相册
        openAulm();

    }

    private void openAulm() {
        // Multiple photos up to the limit, with the previous selection preselected so reopening
        // edits it.
        GalleryConfig config = new GalleryConfig.Build()
                .limitPickPhoto(IMAGE_SIZE - 1)
                .singlePhoto(false)
                .photo()
                .setSelectedItems(checkedImageList)
                .filterMimeTypes(new String[0])
                .build();
        // Request code 999 is the one onActivityResult checks.
        MediaPickActivity.Companion.actionStart(this, 999, config);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Android delivers empty result arrays when the request is interrupted, so nothing is done
        // then.
        if (grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            case 101: {
                if (isPermissionGranted(grantResults)) {
                    openAulm();
                } else {
                    // 权限禁止（包括用户点选“不再提示”）
                    if (checkShouldToSetting(Manifest.permission.CAMERA)
                            && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_camera)
                                + "," +
                                getString(R.string.explain_storage));
                    } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        popRationale(getString(R.string.explain_storage));
                    } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                        popRationale(getString(R.string.explain_camera));
                    }
                }
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 视频不处理
        if (requestCode == 999 && resultCode == Activity.RESULT_OK
                && !TextUtils.equals("VIDEOS", data.getStringExtra("mediaType"))) {
            // The returned list replaces the previous selection outright.
            checkedImageList = data.getParcelableArrayListExtra("MEDIA_ENTITY");
            if (checkedImageList != null) {
                ArrayList<Image> details = new ArrayList<>();
                for (MediaController.PhotoEntry photoEntry : checkedImageList) {
                    Image image = new Image();
                    // A non-zero orientation, for example 90, makes a rotated copy saved as a temp
                    // image whose returned value becomes the key; with 0 the original path is
                    // used.
                    if (photoEntry.orientation != 0) {
                        Bitmap bitmap;
                        bitmap = BitmapUtil.getBitmapFromFile(photoEntry.path);
                        bitmap = BitmapUtil.rotaingImageView(photoEntry.orientation, bitmap);
                        image.setKey(BitmapUtil.saveTempImage(getActivity(), bitmap));
                    } else {
                        image.setKey(photoEntry.path);
                    }
                    details.add(image);
                }
                // setDatas replaces the whole list, so photos deselected in the picker disappear
                // here too.
                photoAdapter.setDatas(details);
            }
        }

    }

    @Override
    public void onUploadSuccess(String resource) {
        showMessage(NLLocalization.getString("hl.ui.report.success"));
        // Closes the host activity once the report is uploaded.
        getActivity().finish();
    }

    @Override
    protected String getPageName() {
        return "Report";
    }
}
