/*
 * ItemTouchHelper callback that lets items of a BaseQuickAdapter list be dragged into a new order.
 * getMovementFlags decides per item whether it may move and in which directions, and onMove
 * reorders the adapter data, notifies the adapter and then forwards the move to the optional
 * ItemTouchHelperAdapter. canDropOver stops an item from landing on the last slot of a
 * PhotoAdapter or StudioSlideAdapter while that adapter can still add an image. Swipe directions
 * are always 0 in the returned flags.
 */
package com.norvevex.haloha.assist;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.PhotoAdapter;
import com.norvevex.haloha.adapter.StudioSlideAdapter;
import com.norvevex.haloha.ui.widget.recyclerviewSwipe.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

public class QuickRecyclerDragCallBack extends ItemTouchHelper.Callback {

    private boolean swipeAble;
    /**
     * Optional receiver of move and swipe events. The no-argument constructor leaves it null, and
     * every use checks for that.
     */
    private ItemTouchHelperAdapter helperAdapter;

    public QuickRecyclerDragCallBack(ItemTouchHelperAdapter helperAdapter, boolean swipeAble) {
        this.swipeAble = swipeAble;
        this.helperAdapter = helperAdapter;
    }

    public QuickRecyclerDragCallBack() {
    }


    /** 设置拖拽和侧滑的标识 */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Reads the position stored in the item view's tag. A value of -1 turns off both drag and
        // swipe for that item.
        int position = (int) viewHolder.itemView.getTag(R.id.tag_position);
        if (position == -1) {
            return makeMovementFlags(0, 0);
        }
        // Grids drag in all four directions: UP 1 + DOWN 2 + LEFT 4 + RIGHT 8 = 15. Linear lists
        // drag only vertically.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //拖拽 8 + 4 + 2 + 1 = 15
            return makeMovementFlags(15, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }

    /** 拖拽交换两个 Item 数据并调用 adapter.notifyItemMoved(start， end)，达到拖拽效果 */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter must be a BaseQuickAdapter, because its backing list is reordered in place.
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        List data = adapter.getData();
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Adjacent swaps shift the items in between by one instead of exchanging the two ends.
        // Example: moving index 1 to 4 in [a, b, c, d, e] swaps (1,2), (2,3), (3,4) and gives [a,
        // c, d, e, b].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // The data is reordered before notifying, so rebinding shows the new order.
        adapter.notifyItemMoved(fromPosition, toPosition);
        if (helperAdapter != null) {
            helperAdapter.onItemMove(fromPosition, toPosition);
        }
        // Returning true tells ItemTouchHelper that the move was applied.
        return true;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // While canAddImage() is true, the last adapter position is refused as a drop target.
        // Example: with 5 items, no item can be dropped on position 4.
        if (adapter instanceof PhotoAdapter) {
            PhotoAdapter photoAdapter = (PhotoAdapter) adapter;
            if (photoAdapter.canAddImage()) {
                if (target.getAdapterPosition() == adapter.getItemCount()-1) {
                    return false;
                }
            }
        } else if (adapter instanceof StudioSlideAdapter) {
            StudioSlideAdapter studioAdapter = (StudioSlideAdapter) adapter;
            if (studioAdapter.canAddImage()) {
                if (target.getAdapterPosition() == adapter.getItemCount()-1) {
                    return false;
                }
            }
        }
        // Every other target uses the default rule.
        return super.canDropOver(recyclerView, current, target);
    }

    /** 滑动删除Item */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The current adapter position is forwarded so the helper can drop that entry. Nothing
        // happens without a helper.
        final int pos = viewHolder.getAdapterPosition();
        if (null != helperAdapter) {
            helperAdapter.onItemDismiss(pos);
        }
    }

}
