/*
 * Shows category tags with a delete icon and drag-to-reorder. A shared click listener gets the
 * Category and adapter position from tags on the row and on the delete icon. When hideDelete is
 * true, the delete icon is gone and no drag listener is attached. Otherwise bindItemTouchHelper
 * must be called before any touch moves a row, since the touch listener calls startDrag on that
 * field.
 */
package com.norvevex.haloha.adapter;

import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.adapter.base.RecycleViewHolder;
import com.norvevex.haloha.bean.Category;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ManageCategoryAdapter extends RecycleBaseAdapter<Category> {


    private View.OnClickListener onClickListener;
    private Category category;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * The one-argument constructor leaves this false, so delete and drag are enabled.
     */
    private boolean hideDelete;

    public ManageCategoryAdapter(List<Category> mData, boolean hideDelete) {
        super(mData, R.layout.item_categorytag);
        this.hideDelete = hideDelete;
    }

    public ManageCategoryAdapter(List<Category> mData) {
        super(mData, R.layout.item_categorytag);
    }

    @Override
    public void initHolder(final RecycleViewHolder holder) {
        super.initHolder(holder);

    }

    @Override
    public void onBindViewHolder(final RecycleViewHolder holder, Category item) {
        // 将数据与itemView绑定, 可以直接使用holder对象设置itemView数据
        // 设置 标签 点击事件

        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setTag(R.id.tag_item, item);
        holder.setText(R.id.tv_tag, item.getCategoryName());
        holder.getView(R.id.iv_delete).setTag(R.id.tag_item, item);
        // Both views store the adapter position as it was at bind time.
        holder.getView(R.id.iv_delete).setTag(R.id.tag_position, holder.getAdapterPosition());
        holder.itemView.setTag(R.id.tag_position, holder.getAdapterPosition());
        holder.getView(R.id.iv_delete).setOnClickListener(onClickListener);
        // GONE rather than INVISIBLE lets the tag shrink when delete is hidden.
        holder.getView(R.id.iv_delete).setVisibility(hideDelete ? View.GONE : View.VISIBLE);


        if (!hideDelete) {
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any move event starts a drag and consumes the event. Other actions return
                    // false so the click listener still fires.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        //开始拖拽
                        mItemTouchHelper.startDrag(holder);
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void bindItemTouchHelper(@NotNull ItemTouchHelper mItemTouchHelper) {
        this.mItemTouchHelper = mItemTouchHelper;
    }
}
