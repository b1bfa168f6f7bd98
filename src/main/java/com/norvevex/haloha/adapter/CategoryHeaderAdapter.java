/*
 * Shows header categories as image tiles with a name. Each remote image is loaded with Glide,
 * using a random placeholder color from DisplayManager. Each row carries its Category in the
 * tag_item tag and shares the click listener, whose reference is read when initHolder runs.
 */
package com.norvevex.haloha.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.bean.Category;

import java.util.List;

public class CategoryHeaderAdapter extends RecycleBaseAdapter<Category> {

    private View.OnClickListener onClickListener;

    private int maxCount;

    public CategoryHeaderAdapter(List<Category> datas) {
        super(datas, R.layout.item_category_header);
        this.maxCount = maxCount;
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, Category category) {
        ImageView iv = (ImageView) holder.getView(R.id.iv_category);
        // The placeholder color is drawn anew on each bind, so a recycled tile can show a
        // different color before its image arrives.
        Glide.with(context)
                .load(category.getRemoteImg())
                .placeholder(DisplayManager.getInstance().getRandomColor())
                .into(iv);
        holder.setText(R.id.tv_category, category.getCategoryName());
        holder.itemView.setTag(R.id.tag_item, category);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
