/*
 * Shows the images of one work stacked vertically. Each image is sized by its own aspect ratio and
 * separated from the next by a 5dp bottom margin. The number of rows comes from imageCount, not
 * from the list size, so setImageCount sets how many images are shown.
 */
package com.norvevex.haloha.adapter;

import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class SpotPhotoAdapter extends RecycleBaseAdapter<Image> {
	/**
	 * Starts at 1, so only the first image is shown until setImageCount changes it.
	 */
	private int imageCount = 1;

	public SpotPhotoAdapter(List<Image> imgList) {
		super(imgList, R.layout.item_spot_photo);
	}

	@Override
	public void onBindViewHolder(RecycleViewHolder holder, Image image) {
		SimpleDraweeView iv = holder.getView(R.id.iv_work);
		iv.setAspectRatio(image.getRatioFloat());
		BitmapUtil.loadImage(iv, image.getPreviewUrl());
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
		// Example: with imageCount 3, positions 0 and 1 get a 5dp bottom margin and position 2
		// gets none. Setting the margin on every bind clears any margin a recycled view kept.
		if (holder.getAdapterPosition() == getItemCount() - 1) {
			layoutParams.setMargins(0, 0, 0, 0);
		} else {
			layoutParams.setMargins(0, 0, 0, BitmapUtil.dp2px(context, 5));
		}
		iv.setLayoutParams(layoutParams);
	}

	@Override
	public int getItemCount() {
		// This ignores the list length, so the count set here should match the images that are
		// really present.
		return imageCount;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		// This does not notify the adapter, so the new count shows only after the caller refreshes
		// the list.
		this.imageCount = imageCount;
	}
}
