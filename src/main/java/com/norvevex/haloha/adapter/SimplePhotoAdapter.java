/*
 * Shows images in a grid or list with the item_photo layout. Its delete, video mark and edit
 * controls are hidden, so the list can only be viewed and tapped. Each image is loaded with Glide
 * from its preview URL, with a vector add-image placeholder. The position goes in the row tag for
 * the shared click listener.
 */
package com.norvevex.haloha.adapter;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Image;

import java.util.List;

public class SimplePhotoAdapter extends RecycleBaseAdapter<Image> {

	/**
	 * This is read only in initHolder, so it must be set before the rows are created.
	 */
	private View.OnClickListener onClickListener;

	public SimplePhotoAdapter(List<Image> imgList) {
		super(imgList, R.layout.item_photo);
	}

	@Override
	public void initHolder(RecycleViewHolder holder) {
		super.initHolder(holder);
		// This is attached once per holder after the base set-up, not on each bind.
		holder.itemView.setOnClickListener(onClickListener);
	}

	@Override
	public void onBindViewHolder(RecycleViewHolder holder, Image image) {
		holder.getView(R.id.iv_delete).setVisibility(View.GONE);
		holder.getView(R.id.iv_video_mark).setVisibility(View.GONE);
		holder.getView(R.id.tv_edit).setVisibility(View.GONE);
		// The tag holds the position from this bind, so the listener knows which image was tapped.
		holder.itemView.setTag(R.id.tag_position, holder.getLayoutPosition());
		ImageView iv = holder.getView(R.id.iv_photo);
		// The vector placeholder is built again on each bind, using the context field from the
		// base adapter.
		VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_add_image, null);
		Glide.with(context).load(image.getPreviewUrl()).placeholder(drawableCompat).into(iv);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
