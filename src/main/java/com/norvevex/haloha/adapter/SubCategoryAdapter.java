/*
 * Shows a category's subcategories as a multi-select tag list headed by a synthetic "all" entry,
 * and stores the choices in the parent category's getSelectCate list. Position 0 binds that entry,
 * which the constructor builds with the parent's abbreviation, and every later position shifts
 * back by one into the data list; getItemCount adds one for the header. Tapping a tag toggles its
 * membership and refreshes the affected check marks, with the header and the specific
 * subcategories displacing each other.
 */
package com.norvevex.haloha.adapter;

import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Category;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.List;

public class SubCategoryAdapter extends RecycleBaseAdapter<Category> {

    private View.OnClickListener onClickListener;

    private Category mCategory;

    /**
     * The synthetic header item, which copies only the parent's abbreviation; whether it counts as
     * selected depends on how contains compares Category objects.
     */
    private Category allCategory;


    public SubCategoryAdapter(List<Category> mData, Category category) {
        super(mData, R.layout.item_sub_category);
        this.mCategory = category;
        allCategory = new Category();
        allCategory.setCategoryAbbr(mCategory.getCategoryAbbr());
    }

    @Override
    public void initHolder(RecycleViewHolder holder) {
        super.initHolder(holder);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, final Category category) {
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setTag(R.id.tag_item, category);
        // The header text comes from the localized "all" string instead of the synthetic
        // category's name.
        if (holder.getAdapterPosition() == 0) {
            holder.setText(R.id.tv_tag, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.all"));
        } else {
            holder.setText(R.id.tv_tag, category.getCategoryName());
        }
        holder.itemView.setTag(R.id.tag_position, holder.getAdapterPosition());
        holder.getView(R.id.iv_check).setVisibility(isSelected(category)?View.VISIBLE:View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.getAdapterPosition() == 0){//点击了全部
                    // Tapping the selected header removes it and selects the first real
                    // subcategory instead. Tapping it while unselected clears every specific
                    // choice and selects only the header. Either way many check marks can change,
                    // hence the full refresh.
                    if(isSelected(category)){
                        mCategory.getSelectCate().remove(category);
                        mCategory.getSelectCate().add(list.get(0));
                    }else{
                        mCategory.getSelectCate().clear();
                        mCategory.getSelectCate().add(category);
                    }
                    notifyDataSetChanged();
                }else{
                    if(isSelected(category)){
                        mCategory.getSelectCate().remove(category);
                    }else{
                        // Choosing a specific subcategory drops the header from the selection and
                        // refreshes row 0 so that its check mark disappears.
                        if(mCategory.getSelectCate().contains(allCategory)){
                            mCategory.getSelectCate().remove(allCategory);
                            notifyItemChanged(0);
                        }
                        mCategory.getSelectCate().add(category);
                    }
                    // Only the tapped row is redrawn, since only its own state changed.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        if (position ==0) {
            onBindViewHolder(holder, (Category)allCategory);
        } else {
            // For example, position 1 binds list.get(0), the first real subcategory.
            onBindViewHolder(holder, list.get(position - 1));
        }

    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    private boolean isSelected(Category category){
        return mCategory.getSelectCate().contains(category);
    }
}
