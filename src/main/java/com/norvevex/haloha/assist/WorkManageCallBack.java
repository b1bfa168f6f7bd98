/*
 * ItemTouchHelper callback that reorders a WorkRecommendAdapter's works by dragging. The allowed
 * directions depend on the layout manager. Each move is applied to the adapter's data list by
 * adjacent swaps, and swiping is off because no swipe flags are given.
 */
package com.norvevex.haloha.assist;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.norvevex.haloha.adapter.WorkRecommendAdapter;

import java.util.Collections;

/**
 * Reorders the recommended works of a WorkRecommendAdapter by dragging; there is no swipe.
 */
public class WorkManageCallBack extends ItemTouchHelper.Callback {

    private final WorkRecommendAdapter adapter;

    public WorkManageCallBack(WorkRecommendAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // In a grid, neighbours also sit sideways, so left and right drags are allowed there too.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * Moves the dragged work to the target's place in the adapter's data, shifting the works in
     * between by one.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Adapter positions count header rows but the data list does not. Example: with 1 header,
        // a drag from 3 to 1 swaps data indices 2 and 1, then 1 and 0, moving the work at index 2
        // to 0.
        int headers = adapter.getHeaderLayoutCount();
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(adapter.getData(), i - headers, i + 1 - headers);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(adapter.getData(), i - headers, i - 1 - headers);
            }
        }
        // Notified with adapter positions, not data indices, so the headers stay in place.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Never called, since getMovementFlags gives no swipe directions.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
