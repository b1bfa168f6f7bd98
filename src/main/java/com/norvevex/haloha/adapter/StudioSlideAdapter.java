/*
 * Drives a RecyclerView of slides in which each Work renders as an image slide or a video player,
 * with a trailing "add" cell while the list holds fewer than maxCount entries. getItemViewType
 * returns layout ids directly, so each view type is also the layout inflated for image, video or
 * add cells. The add cell is bound with an empty Work, which takes the no-images branch. A single
 * outside click listener receives row and delete taps and reads tag_position, plus tag_holder on
 * rows, to locate the item.
 */
package com.norvevex.haloha.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.ui.widget.video.JiaoVideoView;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioSlideAdapter extends RecycleBaseAdapter<Work> {


    private int maxCount;

    @Override
    public int getItemViewType(int position) {
        // Positions past the data belong to the add cell. For example, 3 works with maxCount 5
        // give 4 items, and position 3 maps to item_collection_add.
        if (position >= getDatas().size()) {
            return R.layout.item_collection_add;
        } else {
            if (getDatas().get(position).isVideo()) {
                return R.layout.item_video_view;
            }
            return R.layout.item_studio_slide;
        }
    }

    public StudioSlideAdapter(List<Work> mData, int maxCount) {
        super(mData, R.layout.item_collection_add, R.layout.item_studio_slide, R.layout.item_video_view);
        this.maxCount = maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        // The listener and the edit label are set once per created holder, since neither depends
        // on the bound item.
        holder.itemView.setOnClickListener(onClickListener);
        holder.setText(R.id.tv_edit, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit"));
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, Work work) {
        ArrayList<Image> imgs = work.getImgs();
        if (imgs!= null && imgs.size() > 0) {
            Image image = imgs.get(0);
            // If LocalWorkManager holds a copy with the same wid, an image slide loads the local
            // file named by that copy's first image key instead of the remote preview.
            Work lWork = LocalWorkManager.getInstance().getWorkById(work.getWid());
            // The position and holder tags let the click listener work out which slide was tapped.
            holder.itemView.setTag(R.id.tag_position, holder.getAdapterPosition());
            holder.itemView.setTag(R.id.tag_holder, holder);
            if (work.isVideo()) {
                JiaoVideoView videoView = (JiaoVideoView) holder.getView(R.id.videoJC);
                Glide.with(context).load(image.getPreviewUri())
                        .centerCrop()
                        .into(videoView.thumbImageView);
                // A video slide shows its first image as a center-cropped thumbnail over the
                // player.
                videoView.setUp(work.getVideoUrl(), 1, "");
            } else {
                ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
                if (lWork != null) {
                    Uri uri = Uri.fromFile(new File(lWork.getImgs().get(0).getKey()));
                    Glide.with(context).load(uri)
                            .placeholder(R.color.gray_comment)
                            .into(ivPhoto);

                } else {
                    Glide.with(context)
                            .load(image.getPreviewUri())
                            .placeholder(R.color.gray_comment)
                            .into(ivPhoto);
                }
            }
            holder.getView(R.id.iv_delete).setTag(R.id.tag_position, holder.getLayoutPosition());
            holder.getView(R.id.iv_delete).setOnClickListener(onClickListener);
        } else {
            // -1 in tag_position marks a cell with no work, and the hint shows the localized
            // slide-size message.
            holder.itemView.setTag(R.id.tag_position, -1);
            holder.setText(R.id.tv_message, ConfigurationManager.NLConfigurations.NLLocalization.getString("slideImageSize"));
        }
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        //处理position
        if (list == null) {
            onBindViewHolder(holder, new Work());
        } else {
            // A position equal to the list size is the add cell only when getItemCount reported
            // the extra slot; otherwise the modulo keeps the index inside the list.
            if (position == list.size() && getItemCount() > list.size()) {
                onBindViewHolder(holder, new Work());
            } else {
                onBindViewHolder(holder, list.get(position % list.size()));
            }
        }
    }

    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // Adds one slot while the list is under the cap. For example, 2 works with maxCount 3 give
        // 3 items, while 3 works give 3 items and no add cell.
        return itemCount < maxCount ? itemCount + 1 : itemCount;
    }

    public boolean canAddImage() {
        // True exactly when the add cell is present.
        return getItemCount() > list.size();
    }
}
