/*
 * Shows a list of regions, with each row displaying the region's name from the item_region layout.
 * Every row uses one shared click listener, and the row's Region is stored in the view's tag_item
 * tag so the listener can read it back. The listener is read in initHolder, so set it with
 * setOnItemClickListener before the rows are created.
 */
package com.norvevex.haloha.adapter;

import android.content.Context;
import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Region;

import java.util.List;

public class RegionAdapter extends RecycleBaseAdapter<Region> {

	private View.OnClickListener onItemClickListener;
	private Context mContext;

	public RegionAdapter(Context context, List<Region> list) {
		super(context, list, R.layout.item_region);
		mContext = context;
	}

	@Override
	public void initHolder(RecycleViewHolder holder) {
		// This passes the listener value held right now. Calling setOnItemClickListener later does
		// not change holders that were already initialized.
		holder.getConvertView().setOnClickListener(onItemClickListener);
		super.initHolder(holder);
	}

	@Override
	public void onBindViewHolder(RecycleViewHolder holder, Region region) {
		// The click listener only gets the View, so it reads the bound Region back from this tag.
		holder.itemView.setTag(R.id.tag_item, region);
		holder.setText(R.id.tv_region, region.getName());
	}

	public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
