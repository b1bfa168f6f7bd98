/*
 * Callbacks letting a list adapter move an item between positions or remove one.
 */
package com.norvevex.haloha.ui.widget.recyclerviewSwipe;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
