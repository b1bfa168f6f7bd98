/*
 * Lists media albums, one row per AlbumEntry, with a cover thumbnail, the bucket name, a localized
 * photo count and a marker for the selected album. The selection is held in selectedAlbum, and
 * setSelectedAlbum rebinds every row so the marker moves. With no selection, the first row carries
 * the marker. Clicks go to one shared listener, which reads the album from the row's tag_item tag.
 */
package com.norvevex.haloha.adapter;

import android.text.TextUtils;
import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tangxiaolv.telegramgallery.Components.BackupImageView;
import com.tangxiaolv.telegramgallery.Utils.MediaController;

import java.util.List;

public class AlbumAdapter extends RecycleBaseAdapter<MediaController.AlbumEntry> {

    private View.OnClickListener onClickListener;
    private MediaController.AlbumEntry selectedAlbum;


    public AlbumAdapter(List<MediaController.AlbumEntry> datas) {
        super(datas, R.layout.item_album_pup);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public MediaController.AlbumEntry getSelectedAlbum() {
        return selectedAlbum;
    }

    public void setSelectedAlbum(MediaController.AlbumEntry selectedAlbum) {
        this.selectedAlbum = selectedAlbum;
        notifyDataSetChanged();
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        // The listener reference is read when initHolder runs, not on each bind, so set it before
        // holders are initialised.
        holder.getConvertView().setOnClickListener(onClickListener);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, MediaController.AlbumEntry albumEntry) {
        BackupImageView iv = (BackupImageView) holder.getView(R.id.iv_photo);
        holder.getConvertView().setTag(R.id.tag_item, albumEntry);
        holder.setText(R.id.tv_album_name, albumEntry.bucketName);
        // The localized albumSize string serves as a format pattern, and the album's photo count
        // fills it.
        holder.setText(R.id.tv_album_des, String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("albumSize"), albumEntry.photos.size()));

        View rbView = holder.getView(R.id.rb_album);
        // With nothing selected, only position 0 shows the marker, so the first album looks
        // selected by default.
        if (selectedAlbum == null) {
            if (holder.getAdapterPosition() == 0) {
                rbView.setVisibility(View.VISIBLE);
            } else {
                rbView.setVisibility(View.GONE);
            }
        } else {
            // Albums are matched by bucket name rather than by identity, so an equal-named entry
            // from a reloaded list still shows as selected.
            if (TextUtils.equals(selectedAlbum.bucketName, albumEntry.bucketName)) {
                rbView.setVisibility(View.VISIBLE);
            } else {
                rbView.setVisibility(View.GONE);
            }
        }

        iv.setOrientation(0, true);
        if (albumEntry.coverPhoto.isVideo) {
            iv.setImage("vthumb://" + albumEntry.coverPhoto.imageId + ":" + albumEntry.coverPhoto.path, null, context.getResources().getDrawable(R.drawable.nophotos));
        } else {
            iv.setImage("thumb://" + albumEntry.coverPhoto.imageId + ":" + albumEntry.coverPhoto.path, null, context.getResources().getDrawable(R.drawable.nophotos));
        }
    }
}
