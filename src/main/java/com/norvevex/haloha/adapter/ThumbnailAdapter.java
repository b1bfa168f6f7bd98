/*
 * Shows a list of image paths as Glide-loaded thumbnails and marks one selected row with a visible
 * cover view. Each row's view carries its path and adapter position as tags, so the single click
 * listener set in initHolder can tell which thumbnail was tapped. setSelectItem moves the cover
 * and rebinds every row.
 */
package com.norvevex.haloha.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;

import java.util.List;

public class ThumbnailAdapter extends RecycleBaseAdapter<String> {

    /**
     * Adapter position whose cover is shown; it starts at 0, so the first thumbnail is covered
     * until setSelectItem is called.
     */
    private int selectItem;

    private View.OnClickListener onClickListener;

    public ThumbnailAdapter(List<String> data) {
        super(data, R.layout.item_thumb);
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        // The listener is read when the holder is initialized, so a listener set afterwards
        // reaches only holders initialized later.
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, String data) {
        ImageView imageView = holder.getView(R.id.iv_photo);
        holder.itemView.setTag(R.id.tag_item,data);
        // Stored with the path so a click handler can recover the tapped row's position from the
        // view alone.
        holder.itemView.setTag(R.id.tag_position,holder.getAdapterPosition());
        if (holder.getAdapterPosition() != selectItem) {
            holder.getView(R.id.v_cover).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.v_cover).setVisibility(View.VISIBLE);
        }
        Glide.with(context).load(data).into(imageView);
    }

    public void setSelectItem(int position) {
        selectItem = position;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
