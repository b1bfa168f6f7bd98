package com.norvevex.haloha.assist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list for a RecyclerView inside a scroll view: with wrap_content the RecyclerView's
 * auto-measure lays out every row, and the list never scrolls itself, so the outer view scrolls.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
