/*
 * Shows the device gallery as a grid of photos and videos, with a sliding album list, and returns
 * what the user picks to the host activity as an activity result. getInstance packs a
 * GalleryConfig into the arguments, and onCreate unpacks them, seeds the preselected photos and
 * starts an album load whose reply arrives through NotificationCenter. didReceivedNotification
 * then fills the grid with the first album and fills the album list according to mediaType. Taps
 * on grid items, album entries and the submit menu item drive the rest. The observer added in
 * onCreate must be removed in onDestroy.
 */
package com.norvevex.haloha.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.AlbumAdapter;
import com.norvevex.haloha.adapter.PickPhotoAdapter;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.tangxiaolv.telegramgallery.PhotoAlbumPickerActivity;
import com.tangxiaolv.telegramgallery.PhotoPickerActivity;
import com.tangxiaolv.telegramgallery.Utils.MediaController;
import com.tangxiaolv.telegramgallery.Utils.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for the album-load notification and handles taps on the album label and the preview
 * label through its own onClick.
 */
public class PickerMediaFragment extends HLBaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    private static final String IMAGE_SIZE = "image_size";
    private static final String IMAGE_HINT = "image_HINT";
    private static final String MEDIA_MIME = "media_mime";
    private static final String SINGLE_IMAGE = "single_image";
    private static final String GIF_ALLOW = "allow_gif";
    private static final String SELETED_MEDIA = "selected_media";
    /**
     * These three fields are static, so they are shared by every instance, and each onCreate
     * overwrites the hint and the limit.
     */
    public static String sHintOfPick;
    public static int limitPickPhoto;
    public static int lastClassGuid = 1;
    /**
     * Unique per instance; it is sent with the load request and compared against args[0] so that
     * this fragment only reacts to its own album results.
     */
    protected int classGuid = 0;
    public static boolean DarkTheme = true;
    private static final String MEDIA_TYPE = "media_type";

    private boolean singlePhoto;
    private int selectedMode;
    private boolean isOpenFolder;
    private boolean allowGifs;
    private boolean sendPressed;
    private String mediaType = "MEDIAS";
    private String[] filterMimeTypes;

    private ArrayList<MediaController.PhotoEntry> selectedItems;

    private ArrayList<MediaController.AlbumEntry> albumsSorted = null;
    private ArrayList<MediaController.AlbumEntry> videoAlbumsSorted = null;
    /**
     * Preselected entries keyed by imageId, so of two entries with the same id only the later one
     * is kept.
     */
    private HashMap<Integer, MediaController.PhotoEntry> selectedPhotos = new HashMap<>();
    private HashMap<Integer, Integer> checkboxTag = new HashMap<>();
    private List<MediaController.PhotoEntry> selectedPhotosSortEnd = new ArrayList<>();

    private MediaController.AlbumEntry albumEntry;
    private PhotoPickerActivity currentPhotoPickerActivity;

    private boolean loading = false;
    private int columnsCount = 2;
    private int[] imageCheckIndexArr;

    private HeaderRecyclerView rvPhotoList;
    private HeaderRecyclerView rvFolder;
    private TextView tvFolder;
    private TextView tvPreview;
    private TextView dropDown;
    private TextView emptyView;
    private MenuItem btn_ok;

    private FrameLayout progressView;

    private PickPhotoAdapter photoAdapter;
    private PhotoAlbumPickerActivity.PhotoAlbumPickerActivityDelegate delegate;
    private static final int item_photos = 2;
    private static final int item_video = 3;

    /**
     * Carries the config through the arguments Bundle rather than fields, so the values can be
     * read back in onCreate.
     */
    public static PickerMediaFragment getInstance(GalleryConfig config) {
        Bundle b = new Bundle();
        b.putInt(IMAGE_SIZE, config.getLimitPickPhoto());
        b.putString(IMAGE_HINT, config.getHintOfPick());
        b.putStringArray(MEDIA_MIME, config.getFilterMimeTypes());
        b.putBoolean(SINGLE_IMAGE, config.isSinglePhoto());
        b.putString(MEDIA_TYPE, config.getMediaType());
        b.putParcelableArrayList(SELETED_MEDIA, config.getSelectedItems());
        PickerMediaFragment fragment = new PickerMediaFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the argument is absent, so any limit of 1 or less (including 0 or
        // negatives) puts the picker in single-photo mode.
        limitPickPhoto = getArguments().getInt(IMAGE_SIZE, 1);
        sHintOfPick = getArguments().getString(IMAGE_HINT);
        filterMimeTypes = getArguments().getStringArray(MEDIA_MIME);
        singlePhoto = limitPickPhoto <= 1;
        mediaType = getArguments().getString(MEDIA_TYPE);
        // Clamped at zero because a negative limit would make the array allocation throw
        // NegativeArraySizeException.
        imageCheckIndexArr = new int[Math.max(limitPickPhoto, 0)];
        allowGifs = getArguments().getBoolean(GIF_ALLOW);
        selectedItems = getArguments().getParcelableArrayList(SELETED_MEDIA);
        // Post-increment: the first instance gets 1, the next 2, and so on.
        classGuid = lastClassGuid++;

        // The selected list may be absent from the arguments, in which case nothing is
        // preselected.
        if (selectedItems != null) {
            for (MediaController.PhotoEntry photoEntry : selectedItems) {
                selectedPhotos.put(photoEntry.imageId, photoEntry);
            }
        }

        setHasOptionsMenu(true);
        // Loading is asynchronous; the albums come back as albumsDidLoaded tagged with classGuid
        // and are handled in didReceivedNotification.
        MediaController.loadGalleryPhotosAlbums(classGuid, filterMimeTypes);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoaded);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvPhotoList = (HeaderRecyclerView) view.findViewById(R.id.rv_media_list);

        // The adapter starts with an empty list and receives an album's entries later in
        // openPhotoPicker.
        photoAdapter = new PickPhotoAdapter(new ArrayList<MediaController.PhotoEntry>(), singlePhoto, selectedItems, limitPickPhoto);
        photoAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaController.PhotoEntry photoEntry = (MediaController.PhotoEntry) view.getTag(R.id.tag_item);
                if (photoEntry != null){
                    // A video cannot be picked while any photo is already selected, so the tap
                    // only shows a localized message.
                    if (photoEntry.isVideo && photoAdapter.hasSelectedPhotoes()) {
                        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("videoAndPhotoTheSameTime"));
                        return;
                    }
                    // Tapping a video ends picking at once, returning that single entry under the
                    // "VIDEOS" extra.
                    if (photoEntry.isVideo){
                        Intent intent = new Intent();
                        intent.putExtra("mediaType", "VIDEOS");
                        intent.putExtra("VIDEOS", photoEntry);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    }
                    // The item's grid position becomes the start index of the preview.
                    int tag = (int) view.getTag(R.id.tag_position);
                    // In single mode the tapped photo is returned at once as a one-element list
                    // under "MEDIA_ENTITY"; otherwise the preview opens on the whole album
                    // together with the current selection.
                    if (singlePhoto){
                        Intent intent = new Intent();
                        intent.putExtra("mediaType", "PHOTOS");
                        ArrayList<MediaController.PhotoEntry> list = new ArrayList<>();
                        list.add(photoEntry);
                        intent.putExtra("MEDIA_ENTITY", list);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }else if (getActivity() instanceof MediaPickActivity){
                        ((MediaPickActivity)getActivity()).openPreview(photoAdapter.getDatas(), photoAdapter.getSelectedPhotos(), tag);
                    }
                }

                // Runs after every tap that did not return early, keeping the ok title and preview
                // count in step with the adapter's selection.
                if (btn_ok != null)
                    btn_ok.setTitle(getMenuTitle());

                updatePreviewStr();
            }
        });
        rvPhotoList.setAdapter(photoAdapter);

        tvFolder = (TextView) view.findViewById(R.id.tv_folder);
        tvPreview = (TextView) view.findViewById(R.id.tv_preview);
        tvFolder.setOnClickListener(this);

        rvFolder = (HeaderRecyclerView) view.findViewById(R.id.rv_folder_list);
        final AlbumAdapter albumAdapter = new AlbumAdapter(new ArrayList<MediaController.AlbumEntry>());
        albumAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the album as selected, shows its name on the label, loads its entries into
                // the grid and slides the album list away.
                MediaController.AlbumEntry albumEntry = (MediaController.AlbumEntry) view.getTag(R.id.tag_item);
                albumAdapter.setSelectedAlbum(albumEntry);
                tvFolder.setText(albumEntry.bucketName);
                openPhotoPicker(albumEntry, 0, false);
                closeFolder();
            }
        });
        rvFolder.setAdapter(albumAdapter);

        tvPreview.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("preview"));
        tvPreview.setOnClickListener(this);

        // Starts with the album list hidden below its own height, so the first openFolder slides
        // it up into view.
        hideFolderList();
    }

    /**
     * With, for example, three photos selected, the label reads the localized preview word
     * followed by "(3)"; with none it shows the bare word.
     */
    private void updatePreviewStr() {
        if (photoAdapter.getSelectedPhotos().size() == 0){
            tvPreview.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("preview"));
        }else{
            tvPreview.setText(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("preview") + "(%d)", photoAdapter.getSelectedPhotos().size()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_pick_media, menu);
        btn_ok = menu.findItem(R.id.action_submit);
        // If the albums loaded before the menu was built, the current album's name is reapplied as
        // the title here.
        if(albumEntry != null) {
            updateTitle(albumEntry.bucketName);
        }
    }

    private void updateTitle(String title) {
        // The fragment may already be detached from its activity, in which case there is nothing
        // to set the title on.
        if(getActivity() == null) {
            return;
        }
        Activity host = getActivity();
        host.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Submit returns the adapter's selected list as "PHOTOS", then still passes the item on to
        // the superclass.
        if(menuItem.getItemId() == R.id.action_submit) {
            Intent intent = new Intent();
            intent.putExtra("mediaType", "PHOTOS");
            intent.putExtra("MEDIA_ENTITY", photoAdapter.getSelectedList());
            if(getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        // Stops album notifications from reaching this fragment after it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoaded);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_folder:
                if(isOpenFolder){
                    closeFolder();
                }else{
                    openFolder();
                }
                break;
            case R.id.tv_preview:
                // Requires the host to be a MediaPickActivity; the cast throws ClassCastException
                // otherwise.
                MediaPickActivity mediaPickActivity = (MediaPickActivity) getActivity();
                mediaPickActivity.openPreview(photoAdapter.getSelectedList(), photoAdapter.getSelectedPhotos());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // The payload is read by position: args[0] is the request id, args[1] the photo albums and
        // args[3] the video albums.
        if(id == NotificationCenter.albumsDidLoaded && (Integer) args[0] == classGuid) {
            albumsSorted = (ArrayList<MediaController.AlbumEntry>) args[1];
            videoAlbumsSorted = (ArrayList<MediaController.AlbumEntry>) args[3];
            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            loading = false;
            // On a null or empty photo album list the grid stays empty and the album label keeps
            // its text.
            if(albumsSorted != null && albumsSorted.size() > 0) {
                openPhotoPicker(albumsSorted.get(0), 0, true);
                tvFolder.setText(albumsSorted.get(0).bucketName);
                initPupwindow(albumsSorted, videoAlbumsSorted);
            }
        }
    }

    /**
     * Chooses the album list by mediaType: photo albums, both kinds, or video albums; any other
     * value leaves the list empty. In "MEDIAS" mode er is albumsSorted itself, so the insert
     * changes that list in place, for example [A, B] becomes [A, V, B]. The index-1 insert is
     * valid because the caller only gets here when er has at least one entry.
     */
    private void initPupwindow(ArrayList<MediaController.AlbumEntry> er, ArrayList<MediaController.AlbumEntry> video){
        if (TextUtils.equals(mediaType, "PHOTOS")){
            ((AlbumAdapter)rvFolder.getAdapter()).setDatas(er);
        }else if (TextUtils.equals(mediaType, "MEDIAS")){
            // the video album with bucket id 0 goes right after the first photo album
            for (MediaController.AlbumEntry entry:video){
                if (entry.bucketId == 0){
                    er.add(1, entry);
                    break;
                }
            }
            ((AlbumAdapter)rvFolder.getAdapter()).setDatas(er);
        }else if (TextUtils.equals(mediaType, "VIDEOS")){
            ((AlbumAdapter)rvFolder.getAdapter()).setDatas(video);
        }
    }

    /**
     * Records the current album, refreshes the ok count and the title, and replaces the grid's
     * data with the album's entries.
     */
    private void openPhotoPicker(MediaController.AlbumEntry albumEntry, int type, boolean refresh) {
        this.albumEntry = albumEntry;
        if (btn_ok != null) {
            btn_ok.setTitle(getMenuTitle());
        }
        updateTitle(albumEntry.bucketName);
        photoAdapter.setDatas(albumEntry.photos);
    }

    /**
     * Redraws the grid from the adapter's current data and selection without loading anything.
     */
    public void refreshPhotoList(){
        photoAdapter.notifyDataSetChanged();
    }

    private void openFolder(){
        if (!isOpenFolder) {
            // Slides up from one list height below to its resting place over 300 ms, and is made
            // visible only once the animation starts.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rvFolder, "translationY", rvFolder.getHeight(), 0).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    rvFolder.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
            // The flag changes at once rather than at the end of the animation, so a second tap
            // during the slide closes the list instead of restarting the opening.
            isOpenFolder = true;
        }
    }

    private void closeFolder(){
        if (isOpenFolder) {
            // The reverse slide; the list stays visible while moving and becomes GONE only at the
            // end, so it does not vanish before sliding out.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rvFolder, "translationY", 0, rvFolder.getHeight()).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rvFolder.setVisibility(View.GONE);
                }
            });
            animator.start();
            isOpenFolder = false;
        }
    }

    private void hideFolderList(){
        // Posted so that it runs after layout; getHeight() is 0 before the view has been measured,
        // so the offset would do nothing.
        rvFolder.post(new Runnable() {
            @Override
            public void run() {
                rvFolder.setTranslationY(rvFolder.getHeight());
                rvFolder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With, for example, two photos selected and a limit of 9, this yields the localized ok text
     * followed by "(2/9)".
     */
    private String getMenuTitle() {
        return String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok") + "(%d/%d)",
                photoAdapter.getSelectedPhotos().size(), limitPickPhoto);
    }
}
