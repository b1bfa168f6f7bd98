/*
 * Shows a row of categories as a path, putting a ">" separator before every entry after the first.
 * Every row shares one click listener and stores its layout position and Category in tags. A
 * selected Category can be set and compared by abbreviation, but binding does not read it.
 */
package com.norvevex.haloha.adapter;

import android.text.TextUtils;
import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Category;

import java.util.List;

public class SimpleCategoryIndicatorAdapter extends RecycleBaseAdapter<Category> {

	private View.OnClickListener onClickListener;
	private Category category;

	public SimpleCategoryIndicatorAdapter(List<Category> dataList) {
		super(dataList, R.layout.item_category_indicator);
	}

	@Override
	public void initHolder(RecycleViewHolder holder) {
		super.initHolder(holder);
	}

	@Override
	public void onBindViewHolder(RecycleViewHolder holder, Category category) {
		// Null entries are skipped and nothing is bound for them.
		if(category == null){
			return;
		}
		// Example: a list of Art, Oil and Portrait shows "Art", "  >  Oil" and "  >  Portrait".
		if(holder.getAdapterPosition() == 0){
			holder.setText(R.id.tv_category, category.getCategoryName());
		}else {
			holder.setText(R.id.tv_category, "  >  " + category.getCategoryName());
		}
		holder.itemView.setOnClickListener(onClickListener);
		// The position is saved when the row is bound, so the listener can find which level was
		// tapped.
		holder.itemView.setTag(R.id.tag_position, holder.getLayoutPosition());
		holder.itemView.setTag(R.id.tag_item, category);
	}

	/**
	 * This is package-private, so only classes in the adapter package can change the selection. It
	 * rebinds every row.
	 */
	void setSeletedItem(Category imgSpecial) {
		this.category = imgSpecial;
		notifyDataSetChanged();
	}

	public Category getselectedItem() {
		return this.category;
	}

	public boolean isSelected(Category imgSpecial) {
		// Returns false while no selection is set. Two null abbreviations count as a match.
		return category != null && TextUtils.equals(imgSpecial.getCategoryAbbr(), category.getCategoryAbbr());
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
