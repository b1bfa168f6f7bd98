/*
 * Shows a strip of photo thumbnails loaded with Glide from each PhotoEntry's path, and covers the
 * one at position selectItem with the v_cover view. Each row carries its entry and its adapter
 * position as tags, so the shared click listener can tell which thumbnail was tapped.
 * setSelectItem moves the cover by rebinding every row.
 */
package com.norvevex.haloha.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.tangxiaolv.telegramgallery.Utils.MediaController;

import java.util.List;

public class AlbumThumbnailAdapter extends RecycleBaseAdapter<MediaController.PhotoEntry> {

    private View.OnClickListener onClickListener;

    private int selectItem;

    public AlbumThumbnailAdapter(List<MediaController.PhotoEntry> datas) {
        super(datas, R.layout.item_thumb);
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, MediaController.PhotoEntry entry) {
        ImageView iv = (ImageView) holder.getView(R.id.iv_photo);
        holder.itemView.setTag(R.id.tag_item, entry);
        // The position tag is taken at bind time, which is why setSelectItem triggers a full
        // rebind to keep the tags current.
        holder.itemView.setTag(R.id.tag_position, holder.getAdapterPosition());
        Glide.with(context)
                .load(entry.path)
                .into(iv);

        // selectItem starts at 0, so the first thumbnail is covered until another position is set;
        // a value outside the list covers none.
        if (holder.getAdapterPosition() != selectItem) {
            holder.getView(R.id.v_cover).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.v_cover).setVisibility(View.VISIBLE);
        }
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
