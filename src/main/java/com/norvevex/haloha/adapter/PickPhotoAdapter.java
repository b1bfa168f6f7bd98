/*
 * Album picker grid of PhotoEntry items whose selection is a map keyed by imageId. The selection
 * is seeded from selectedList, toggled by each row's check area up to maxCount, and read back
 * through getSelectedList or the live map. In singlePhoto mode the check controls are hidden, so
 * rows respond only through the row click listener. After each toggle the whole grid is redrawn
 * and the shared listener is called with the check view.
 */
package com.norvevex.haloha.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.tangxiaolv.telegramgallery.Components.BackupImageView;
import com.tangxiaolv.telegramgallery.Utils.MediaController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickPhotoAdapter extends RecycleBaseAdapter<MediaController.PhotoEntry> {

    /**
     * Keyed by imageId, so entries sharing an id collapse into one.
     */
    private HashMap<Integer, MediaController.PhotoEntry> selectedPhotos;
    private View.OnClickListener onClickListener;
    private boolean singlePhoto;
    private int maxCount;

    public PickPhotoAdapter(List<MediaController.PhotoEntry> list,
                            boolean singlePhoto,
                            ArrayList<MediaController.PhotoEntry> selectedList,
                            int maxCount) {
        super(list, R.layout.item_photo_pick);
        this.singlePhoto = singlePhoto;
        this.maxCount = maxCount;
        selectedPhotos = new HashMap<>();
        if (selectedList != null) {
            for (MediaController.PhotoEntry entry : selectedList) {
                selectedPhotos.put(entry.imageId, entry);
            }
        }
    }

    public HashMap<Integer, MediaController.PhotoEntry> getSelectedPhotos() {
        // Returns the live map, so changes made through it alter the adapter's selection.
        return selectedPhotos;
    }

    public ArrayList<MediaController.PhotoEntry> getSelectedList() {
        // A copy in HashMap iteration order, which is not the order in which photos were selected.
        return new ArrayList<>(selectedPhotos.values());
    }

    public boolean hasSelectedPhotoes() {
        return selectedPhotos.size() > 0;
    }

    public void setSelectedPhotos(HashMap<Integer, MediaController.PhotoEntry> selectedPhotos) {
        // Does not redraw; checkboxes reflect the new map only on the next bind.
        this.selectedPhotos = selectedPhotos;
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, final MediaController.PhotoEntry photoEntry) {
        holder.getView(R.id.fl_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a selected photo removes it; an unselected photo is added only below
                // maxCount. With maxCount 9 and 9 selected, the tap changes nothing but the
                // listener below still runs.
                if (selectedPhotos.containsKey(photoEntry.imageId)) {
                    selectedPhotos.remove(photoEntry.imageId);
                    notifyDataSetChanged();
                } else if (selectedPhotos.size() < maxCount) {
                    selectedPhotos.put(photoEntry.imageId, photoEntry);
                    notifyDataSetChanged();
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        // The checkbox is hidden for videos and in single mode, while the touch area depends only
        // on singlePhoto, so in multi mode a video row keeps a tappable area with no visible
        // checkbox.
        holder.getView(R.id.cb_album_check).setVisibility(!photoEntry.isVideo && !singlePhoto ? View.VISIBLE : View.GONE);
        holder.getView(R.id.fl_check).setVisibility(!singlePhoto ? View.VISIBLE : View.GONE);
        ((CheckBox) holder.getView(R.id.cb_album_check)).setChecked(selectedPhotos.containsKey(photoEntry.imageId));

        holder.itemView.setTag(R.id.tag_item, photoEntry);
        holder.itemView.setTag(R.id.tag_position, holder.getLayoutPosition());

        BackupImageView backupImageView = ((BackupImageView) holder.getView(R.id.iv_photo));
        backupImageView.setOrientation(0,true);
        if(photoEntry.isVideo){
            // The key prefix differs for videos and photos and combines imageId with path;
            // nophotos is the fallback drawable.
            backupImageView.setImage("vthumb://" + photoEntry.imageId + ":" + photoEntry.path, null, context.getResources().getDrawable(R.drawable.nophotos));
        }else{
            backupImageView.setImage("thumb://" + photoEntry.imageId + ":" + photoEntry.path, null, context.getResources().getDrawable(R.drawable.nophotos));
        }

    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
