/*
 * Lets the user pick a gallery photo and crop it to the shape of a video passed in the arguments,
 * then sends the cropped file's path on RxBus and finishes the hosting activity. onCreate takes a
 * new classGuid, starts the gallery album load and subscribes to albumsDidLoaded. onViewCreated
 * sets up the UCropView and takes its target ratio from the video's metadata, and
 * onActivityCreated builds the four-column grid. When albums arrive, didReceivedNotification fills
 * the grid with the first album and loads its first photo into the cropper. A grid tap swaps the
 * cropper's image, and the crop menu item runs cropAndSaveImage.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.AlbumThumbnailAdapter;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.norvevex.haloha.ui.widget.HeaderLinearLayout;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tangxiaolv.telegramgallery.Utils.MediaController;
import com.tangxiaolv.telegramgallery.Utils.NotificationCenter;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.UCropView;

import gorden.rxbus2.RxBus;

import java.io.File;
import java.util.ArrayList;

public class ChooseAlbumFragment extends HLBaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {


    /**
     * Default for KEY_INPUT_CHECK_MODE when onActivityCreated reads the arguments.
     */
    public static final int  VALUE_INPUT_CHECK_MULTI = 0;

    public static final String KEY_INPUT_CHECK_MODE = "KEY_INPUT_CHECK_MODE";

    /**
     * Counter shared by all instances; each onCreate takes its current value and then increments
     * it, so successive fragments get 1, 2, 3 and so on.
     */
    public static int lastClassGuid = 1;


    /**
     * Identifies this fragment's album load request; it stays 0 until onCreate assigns it.
     */
    protected int classGuid = 0;


    private int mCheckMode;
    private Button mBtnSwitchFolder;
    /**
     * Photo albums taken from args[1] of the albumsDidLoaded notification; the first entry feeds
     * the grid and the initial cover.
     */
    private ArrayList<MediaController.AlbumEntry> albumsSorted;
    private AlbumThumbnailAdapter mAlbumContentAdapter;
    private GridLayoutManager mLayoutManager;
    private int mCurrentFolderPosition;
    private RecyclerView mRvContentList;
    private boolean mHasCamera;
    private int mAllowSelectCount;
    /**
     * Video albums taken from args[3] of the same notification.
     */
    private ArrayList<MediaController.AlbumEntry> videoAlbumsSorted;

    /**
     * Crop widget; its crop image view holds the photo being cropped and the ratio set from the
     * video.
     */
    private UCropView ivCover;
    private MediaController.AlbumEntry albumEntry;

    /**
     * Header layout whose header is reset after every grid tap.
     */
    private HeaderLinearLayout container;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the crop and loader items.
        setHasOptionsMenu(true);

        // Post-increment: if lastClassGuid is 3, this fragment gets 3 and the next one created
        // gets 4.
        classGuid = lastClassGuid++;
        MediaController.loadGalleryPhotosAlbums(classGuid, new String[0]);


        // Paired with removeObserver in onDestroy, so the shared NotificationCenter does not keep
        // calling a destroyed fragment.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoaded);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_album, container, false);
    }

    /**
     * True while a crop is being saved; onPrepareOptionsMenu then shows the loader item instead of
     * the crop item.
     */
    private boolean mShowLoader;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mBtnSwitchFolder = (Button) view.findViewById(R.id.btn_switch_dir);
        mRvContentList = (RecyclerView) view.findViewById(R.id.rv_content_list);
        mBtnSwitchFolder.setOnClickListener(this);

        container = (HeaderLinearLayout) view.findViewById(R.id.container);

        ivCover = (UCropView) view.findViewById(R.id.iv_cover);

        // Lets the user zoom and rotate, and moves the image so it covers the crop frame.
        ivCover.getCropImageView().setScaleEnabled(true);
        ivCover.getCropImageView().setRotateEnabled(true);
        ivCover.getCropImageView().setImageToWrapCropBounds();

        // The video whose proportions the cover must match; when it is absent the crop view keeps
        // its default ratio.
        Image image = getArguments().getParcelable("nl.key.parcelable");


        // Released on both branches below, because the retriever holds native resources until
        // release is called.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        if (image != null) {

            media.setDataSource(image.getVideoUrl());


            String imageWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String imageHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // Rotation comes back as a string of degrees, which is why it is compared as text.
            String orientation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            // A rotated video has its width and height swapped
            float ratio;
            // With rotation "0" or "180", a 1920x1080 video gives 1920/1080 ≈ 1.78. With any other
            // value, such as "90", it gives 1080/1920 = 0.5625.
            if (TextUtils.equals("0", orientation) || TextUtils.equals("180", orientation)) {
                ratio = Float.parseFloat(imageWidth) / Float.parseFloat(imageHeight);
            } else {
                ratio = Float.parseFloat(imageHeight) / Float.parseFloat(imageWidth);
            }
            // A failure while releasing is only logged, so setting up the view still finishes.
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Makes the crop frame the same shape as the video, so the saved cover has the video's
            // proportions.
            ivCover.getCropImageView().setTargetAspectRatio(ratio);

        } else {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    private MediaController.PhotoEntry chooseItem;

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // The notification packs the request guid in args[0], photo albums in args[1] and video
        // albums in args[3].
        if (id == NotificationCenter.albumsDidLoaded) {
            int guid = (Integer) args[0];
            albumsSorted = (ArrayList<MediaController.AlbumEntry>) args[1];
            videoAlbumsSorted = (ArrayList<MediaController.AlbumEntry>) args[3];


            if (albumsSorted != null && albumsSorted.size() > 0) {
                // Uses mAlbumContentAdapter, which onActivityCreated creates.
                mAlbumContentAdapter.setDatas(albumsSorted.get(0).photos);

                if(albumsSorted.get(0).photos!=null) {
                    String path = albumsSorted.get(0).photos.get(0).path;
                    try {
                        // The first URI is the photo to show; the second is the temporary file
                        // that cropAndSaveImage later writes the result into. A failure is only
                        // logged and leaves the cropper without an image.
                        ivCover.getCropImageView().setImageUri(Uri.fromFile(new File(path)),
                                Uri.fromFile(ConfigsVersionManager.HLDatas.loadTmpFile()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCheckMode = getArguments().getInt(KEY_INPUT_CHECK_MODE, VALUE_INPUT_CHECK_MULTI);

        // Four thumbnails per grid row.
        mLayoutManager = new GridLayoutManager(getContext(), 4);
        mRvContentList.setLayoutManager(mLayoutManager);

        // Starts empty; didReceivedNotification supplies the first album's photos.
        mAlbumContentAdapter =
                new AlbumThumbnailAdapter(new ArrayList<MediaController.PhotoEntry>());




        mAlbumContentAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter tags each cell with its PhotoEntry under R.id.tag_item and its index
                // under R.id.tag_position.
                MediaController.PhotoEntry photoEntry = (MediaController.PhotoEntry)v.getTag(R.id.tag_item);
                int position = (int)v.getTag(R.id.tag_position);
                mAlbumContentAdapter.setSelectItem(position);
                ArrayList<String> choosed = new ArrayList<>();

                GridLayoutManager layoutManager = (GridLayoutManager)mRvContentList.getLayoutManager();
                // An offset of 0 scrolls the tapped cell to the top edge of the grid.
                layoutManager.scrollToPositionWithOffset(position,0);
                choosed.add(photoEntry.path);
                chooseItem = photoEntry;


                try {
                    // Clears the previous photo's zoom and rotation before loading the new one,
                    // again with the temporary file as the crop output.
                    ivCover.resetCropImageView();
                    ivCover.getCropImageView().setImageUri(Uri.fromFile(new File(photoEntry.path)),
                            Uri.fromFile(ConfigsVersionManager.HLDatas.loadTmpFile()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                container.resetHeader();
            }
        });

        mRvContentList.setAdapter(mAlbumContentAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ucrop_menu_activity, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The crop item and the loader item are never visible together; mShowLoader picks which
        // one shows.
        menu.findItem(R.id.menu_crop).setVisible(!mShowLoader);
        menu.findItem(R.id.menu_loader).setVisible(mShowLoader);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The home item does nothing here, and since the method returns true, every item counts as
        // handled.
        if (itemId == android.R.id.home) {
        } else if (itemId == R.id.menu_crop) {
            cropAndSaveImage();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
    }


    protected void cropAndSaveImage() {
        // Showing the loader and then invalidating the menu makes onPrepareOptionsMenu swap the
        // crop item for the loader while the crop runs.
        mShowLoader = true;
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
        // Saves as JPEG at quality 90 to the output URI passed to setImageUri.
        ivCover.getCropImageView().cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90, new BitmapCropCallback() {

            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                // The saved file's path is sent on before the activity closes.
                onAlbumResult(resultUri.getPath());
                getActivity().finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                // Restores the crop item so the user can try again, then shows the localized
                // error.
                mShowLoader = false;
                if (getActivity() != null) getActivity().invalidateOptionsMenu();
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("message.error.editPic"));
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        if (ivCover != null) {
            // Stops the crop view's animations while the fragment is not visible.
            ivCover.getCropImageView().cancelAllAnimations();
        }
    }

    private void showImageFromFolder(int position) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoaded);
    }

    /**
     * Sends a non-empty path as a plain String on RxBus; an empty or null path shows the localized
     * notice instead.
     */
    private void onAlbumResult(String thumb) {
        if (TextUtils.isEmpty(thumb)) {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.choose.thumb"));
        } else {
            RxBus.get().send(thumb);
        }
    }
}
