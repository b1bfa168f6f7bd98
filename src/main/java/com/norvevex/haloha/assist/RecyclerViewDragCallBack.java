package com.norvevex.haloha.assist;

import com.norvevex.haloha.ui.widget.recyclerviewSwipe.ItemTouchHelperAdapter;

/**
 * Drag-to-reorder for BaseQuickAdapter lists, under the name the submit and studio screens use;
 * the work is QuickRecyclerDragCallBack's.
 */
public class RecyclerViewDragCallBack extends QuickRecyclerDragCallBack {

    public RecyclerViewDragCallBack() {
    }

    public RecyclerViewDragCallBack(ItemTouchHelperAdapter helperAdapter, boolean swipeAble) {
        super(helperAdapter, swipeAble);
    }
}
