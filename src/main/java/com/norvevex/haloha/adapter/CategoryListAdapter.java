/*
 * Builds a drill-down of category levels, where each row is a nested RecyclerView listing one
 * category's subcategories through a SimpleCategoryAdapter. Tapping a subcategory that has
 * children drops every level after the tapped row and appends the tapped item as a new level. It
 * then notifies the outer listener. Tapping a leaf posts the item on RxBus instead.
 */
package com.norvevex.haloha.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.assist.DiffCallBack;
import com.norvevex.haloha.bean.Category;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecycleBaseAdapter<Category> {

    private View.OnClickListener onClickListener;

    public CategoryListAdapter(List<Category> datas) {
        super(datas, R.layout.item_category_list);
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, Category category) {
        RecyclerView rcv = (RecyclerView) holder.getView(R.id.rcv_category);
        // A new inner adapter is created on every bind, so the inner selection is lost whenever
        // the row rebinds.
        SimpleCategoryAdapter adapter = new SimpleCategoryAdapter(category.getSubCate());
        rcv.setAdapter(adapter);

        adapter.setOnClickListener(view -> {
            Category item = (Category) view.getTag(R.id.tag_item);
            if (item == null) {
                return;
            }
            adapter.setSeletedItem(item);
            if (item.getSubCate() != null && item.getSubCate().size() > 0) {
                List<Category> oldList = getDatas();

                // Keeps rows 0 through the tapped row's position and appends the tapped item; for
                // example, a tap in row 1 of a four-row list leaves rows 0 and 1 plus the new
                // level, three rows in all.
                List<Category> newList = new ArrayList<>(getDatas().subList(0, holder.getAdapterPosition() + 1));
                newList.add(item);
                // The diff is computed from the old and new lists before setDatas swaps them, then
                // dispatched to this adapter so it receives item-level updates instead of a full
                // refresh.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallBack(oldList, newList), true);
                diffResult.dispatchUpdatesTo(this);
                setDatas(newList);
                // Called without a null check, so onClickListener must be set before any
                // subcategory that has children is tapped.
                onClickListener.onClick(view);
            }else{
                RxBus.get().send(item);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
