/*
 * Lists categories as text rows and marks one chosen category with a darker text colour. The
 * selection is stored as a Category and matched by its abbreviation, so a different object with
 * the same abbreviation also counts as selected. Both the row and its text view use the same click
 * listener and tag, so a tap on either one hands the listener the Category.
 */
package com.norvevex.haloha.adapter;

import android.text.TextUtils;
import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Category;

import java.util.List;

public class SimpleCategoryAdapter extends RecycleBaseAdapter<Category> {

	private View.OnClickListener onClickListener;
	/**
	 * The currently selected category, or null when nothing is selected.
	 */
	private Category category;

	public SimpleCategoryAdapter(List<Category> dataList) {
		super(dataList, R.layout.item_category);
	}

	@Override
	public void initHolder(RecycleViewHolder holder) {
		super.initHolder(holder);
	}

	@Override
	public void onBindViewHolder(RecycleViewHolder holder, Category category) {
		// The icon and divider are hidden on every row, so this list shows text only.
		holder.getView(R.id.iv_category_icon).setVisibility(View.GONE);
		holder.getView(R.id.tv_category).setTag(R.id.tag_item, category);
		holder.getView(R.id.tv_category).setOnClickListener(onClickListener);
		holder.getView(R.id.v_line).setVisibility(View.GONE);
		// This is checked on every bind, so a recycled row always gets a fresh colour and never
		// keeps the previous row's state.
		if (isSelected(category)) {
			holder.setTextColor(R.id.tv_category, R.color.txt_dack);
		} else {
			holder.setTextColor(R.id.tv_category, R.color.txt_light);
		}
		holder.setText(R.id.tv_category, category.getCategoryName());
		holder.itemView.setOnClickListener(onClickListener);
		holder.itemView.setTag(R.id.tag_item, category);
	}

	public void setSeletedItem(Category imgSpecial) {
		this.category = imgSpecial;
		// Rebinds all rows so the old and new selections both change colour.
		notifyDataSetChanged();
	}

	public Category getselectedItem() {
		return this.category;
	}

	public boolean isSelected(Category imgSpecial) {
		// A null selection matches nothing. TextUtils.equals treats two null abbreviations as
		// equal.
		return category != null && TextUtils.equals(imgSpecial.getCategoryAbbr(), category.getCategoryAbbr());
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
