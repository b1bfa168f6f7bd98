/*
 * Binds each Work to an item_spot_work row, where convert rebuilds the ll_images container with
 * either the first preview only or every preview, depending on the work's expanded flag. A "more"
 * button appends the remaining images and marks the work expanded, so later rebinds draw them all.
 * The row and its story, share, comment and like views carry the Work under tag_item and share one
 * outside click listener, which reads that tag to know which work was tapped.
 * setOnItemClickListener has to be called before rows are bound, because convert reads the field
 * at bind time.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SpotWorkAdapter extends BaseQuickAdapter<Work, BaseViewHolder> {

    /**
     * One handler shared by every clickable view in a row; while it is unset, those views are
     * given a null listener.
     */
    private View.OnClickListener onItemClickListener;

    public SpotWorkAdapter(@Nullable List<Work> data) {
        super(R.layout.item_spot_work, data);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder holder, Work item) {
        LinearLayout llImages = holder.getView(R.id.ll_images);
        // A recycled holder still holds the image views of its previous work, so the container is
        // emptied before the new work's photos are inflated.
        llImages.removeAllViews();
        ArrayList<Image> imgs = item.getImgs();
        if (item.isExpanded()) {
            // An expanded work shows every image stacked vertically; the first sits flush at the
            // top and each later one gets a 5dp top gap, converted to pixels for the screen
            // density.
            for (int i = 0; i < imgs.size(); i++) {
                SimpleDraweeView photo = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.item_spot_photo, llImages, false);
                // Setting the aspect ratio from the image data lets the drawee size its height
                // from its width before the bitmap arrives.
                photo.setAspectRatio(imgs.get(i).getRatioFloat());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) photo.getLayoutParams();
                if (i == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(0, BitmapUtil.dp2px(mContext, 5), 0, 0);
                }
                photo.setLayoutParams(params);
                BitmapUtil.loadImage(photo, imgs.get(i).getPreviewUrl());
                llImages.addView(photo);
            }
        } else {
            // A collapsed work shows only its first image, read at index 0.
            Image image = imgs.get(0);
            SimpleDraweeView photo = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.item_spot_photo, llImages, false);
            photo.setAspectRatio(image.getRatioFloat());
            BitmapUtil.loadImage(photo, image.getPreviewUrl());
            llImages.addView(photo);
        }
        View more = holder.getView(R.id.iv_image_more);
        // The button is hidden when there is nothing more to reveal. For example, three images
        // collapsed gives visible, a single image gives gone, and after a tap it is gone.
        more.setVisibility(imgs.size() == 1 || item.isExpanded() ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at index 1 because the collapsed row already holds image 0, and gives
                // each added image the same 5dp gap as the expanded layout.
                for (int i = 1; i < imgs.size(); i++) {
                    SimpleDraweeView photo = (SimpleDraweeView) LayoutInflater.from(mContext).inflate(R.layout.item_spot_photo, llImages, false);
                    photo.setAspectRatio(imgs.get(i).getRatioFloat());
                    BitmapUtil.loadImage(photo, imgs.get(i).getPreviewUrl());
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) photo.getLayoutParams();
                    params.setMargins(0, BitmapUtil.dp2px(mContext, 5), 0, 0);
                    photo.setLayoutParams(params);
                    llImages.addView(photo);
                }
                // Storing the flag on the bean makes a rebind after scrolling take the expanded
                // branch instead of collapsing again.
                item.setExpanded(true);
                more.setVisibility(View.GONE);
            }
        });

        holder.getView(R.id.iv_story).setTag(R.id.tag_item, item);
        holder.getView(R.id.iv_story).setOnClickListener(onItemClickListener);
        // The selected state mirrors whether the work is in favorites.
        holder.getView(R.id.iv_story).setSelected(item.isFavoriets());
        holder.itemView.setTag(R.id.tag_item, item);
        holder.itemView.setOnClickListener(onItemClickListener);
        // 评论
        holder.getView(R.id.tv_comment).setTag(R.id.tag_item, item);

        View iv_share = holder.getView(R.id.iv_share);
        iv_share.setTag(R.id.tag_item, item);
        iv_share.setOnClickListener(onItemClickListener);

        // The raw comment number is turned into display text by StringUtils.getCount.
        holder.setText(R.id.tv_comment, StringUtils.getCount(item.getComments()));
        // 设置评论的点击监听
        holder.getView(R.id.ll_comment).setTag(R.id.tag_item, item);
        holder.getView(R.id.ll_comment).setOnClickListener(onItemClickListener);
        // 点赞功能
        View ll_like = holder.getView(R.id.ll_like);
        ll_like.setTag(R.id.tag_item, item);
        ll_like.setOnClickListener(onItemClickListener);
        // The like view's selected state follows whether the work is liked, and its count is
        // formatted the same way as comments.
        ll_like.setSelected(item.isLiked());
        holder.setText(R.id.tv_like, StringUtils.getCount(item.getLikes()));
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
