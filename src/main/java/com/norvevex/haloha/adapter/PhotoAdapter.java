/*
 * Shows the chosen images for an editor with a trailing add slot: getItemCount reports one more
 * than the list while it holds fewer than maxCount, and that extra position binds an empty Image,
 * drawn as the add icon. In video mode the count is fixed at 1 and edit and delete controls are
 * hidden. The row and delete button share one click listener, which tells them apart by tags:
 * tag_position -1 marks the add slot, otherwise the row carries its position and holder, and the
 * delete button carries the Image.
 */
package com.norvevex.haloha.adapter;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Image;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.List;

public class PhotoAdapter extends RecycleBaseAdapter<Image> {

    private View.OnClickListener onClickListener;
    /**
     * Cap on the image count; once the list reaches it the add slot disappears.
     */
    private int maxCount;
    private boolean isVideo;

    public PhotoAdapter(List<Image> list, int maxCount) {
        super(list, R.layout.item_photo);
        this.maxCount = maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Redraws so the add slot appears or disappears at once under the new cap.
        notifyDataSetChanged();
    }


    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        holder.itemView.setOnClickListener(onClickListener);
        holder.setText(R.id.tv_edit, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit"));
        holder.getView(R.id.iv_delete).setOnClickListener(onClickListener);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, Image item) {
        if (isPhoto()) {
            holder.getView(R.id.tv_edit).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_video_mark).setVisibility(View.GONE);
            holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_edit).setVisibility(View.GONE);
            holder.getView(R.id.iv_video_mark).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_delete).setVisibility(View.GONE);
        }
        ImageView iv_photo = ((ImageView) holder.getView(R.id.iv_photo));
        // An image without key is the "add image" slot
        if (TextUtils.isEmpty(item.getKey())) {
            // -1 lets the shared click listener tell the add slot from a real image.
            holder.itemView.setTag(R.id.tag_position, -1);
            holder.getView(R.id.iv_delete).setVisibility(View.GONE);

            holder.getView(R.id.iv_video_mark).setVisibility(View.GONE);
            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_add_image, null);
            holder.getView(R.id.tv_edit).setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.ic_add_image).placeholder(vectorDrawable).into(iv_photo);
        } else {
            holder.itemView.setTag(R.id.tag_position, holder.getAdapterPosition());
            holder.itemView.setTag(R.id.tag_holder, holder);
            holder.getView(R.id.iv_delete).setTag(R.id.tag_item, item);

            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_add_image, null);
            Glide.with(context).load(item.getKey()).placeholder(vectorDrawable).into(iv_photo);
        }
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        // With no list at all, every position is drawn as an add slot.
        if (list == null) {
            onBindViewHolder(holder, new Image());
            return;
        }
        // Example: maxCount 9 with 3 images gives a count of 4; positions 0 to 2 bind images and
        // position 3, equal to the list size, binds the add slot.
        if (position == list.size() && getItemCount() > list.size()) {
            onBindViewHolder(holder, new Image());
        } else {
            onBindViewHolder(holder, list.get(position % list.size()));
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // Video mode always reports a single row, whatever the list holds.
        if (isVideo) {
            return 1;
        }
        // At or above the cap no extra row is added; below it one add-slot row is appended.
        if (itemCount >= maxCount) {
            return itemCount;
        } else {
            return itemCount + 1;
        }

    }

    public boolean isPhoto() {
        return !isVideo;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * True only while the add slot exists; list must be non-null here.
     */
    public boolean canAddImage() {
        int itemCount = getItemCount();
        if (itemCount > list.size()) {
            return true;
        }
        return false;
    }
}
