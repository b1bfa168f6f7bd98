package com.norvevex.haloha.assist;

import android.support.v7.widget.RecyclerView;

import com.norvevex.haloha.adapter.base.RecycleBaseAdapter;
import com.norvevex.haloha.ui.widget.recyclerviewSwipe.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder under the name the submit, studio and home-tag screens use. Their lists are
 * RecycleBaseAdapters, so a move swaps the rows in that adapter's data; the rest of the work is
 * QuickRecyclerDragCallBack's.
 */
public class RecyclerViewDragCallBack extends QuickRecyclerDragCallBack {

    private ItemTouchHelperAdapter helperAdapter;

    public RecyclerViewDragCallBack() {
    }

    public RecyclerViewDragCallBack(ItemTouchHelperAdapter helperAdapter, boolean swipeAble) {
        super(helperAdapter, swipeAble);
        this.helperAdapter = helperAdapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecycleBaseAdapter<?> adapter = (RecycleBaseAdapter<?>) recyclerView.getAdapter();
        List<?> data = adapter.getDatas();
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        if (helperAdapter != null) {
            helperAdapter.onItemMove(fromPosition, toPosition);
        }
        return true;
    }
}
