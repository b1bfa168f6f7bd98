/*
 * Puts the caller's adapter either straight into the RecyclerView or, while any header or footer
 * exists, inside a HeaderFooterAdapter that shifts positions by the header count. Every change
 * goes through applyAdapter, which picks between these two modes. setAdapter first unregisters the
 * old wrapper from its inner adapter. The wrapper gives each fixed view its own view type and
 * forwards the inner adapter's change notices. In a GridLayoutManager it makes the fixed views
 * span a whole row.
 */
package com.norvevex.haloha.composite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that can show header views above and footer views below its adapter's rows.
 * While there are headers or footers the adapter is shown through a wrapper, which getAdapter
 * then returns.
 */
public class HeaderRecyclerView extends RecyclerView {

    /**
     * The list order is the display order. A view's index also sets its view type, so headers must
     * not be reordered while shown.
     */
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();

    /**
     * The adapter as the caller set it. mWrapper is null whenever this adapter is shown directly.
     */
    private Adapter mAdapter;
    private HeaderFooterAdapter mWrapper;

    public HeaderRecyclerView(Context context) {
        super(context);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old inner adapter is unhooked before it is replaced, so it can no longer notify the
        // wrapper. Because mWrapper is then null, applyAdapter builds a fresh wrapper around the
        // new adapter.
        dropWrapper();
        mAdapter = adapter;
        applyAdapter();
    }

    public View addHeader(int layoutResId) {
        // The view is inflated with this view as parent but not attached, so it gets RecyclerView
        // layout params.
        return addHeader(inflate(layoutResId));
    }

    public View addHeader(View header) {
        mHeaders.add(header);
        applyAdapter();
        return header;
    }

    public View addFooter(int layoutResId) {
        return addFooter(inflate(layoutResId));
    }

    public View addFooter(View footer) {
        mFooters.add(footer);
        applyAdapter();
        return footer;
    }

    public void removeFooter() {
        // Every footer is removed. With no headers left, applyAdapter shows the adapter directly
        // again.
        mFooters.clear();
        applyAdapter();
    }

    /**
     * Shows this view as the only footer, e.g. a "loading more" row.
     */
    public void showFooter(int layoutResId) {
        showFooter(inflate(layoutResId));
    }

    public void showFooter(View footer) {
        // addFooter calls applyAdapter, so clearing and adding leads to a single refresh.
        mFooters.clear();
        addFooter(footer);
    }

    private View inflate(int layoutResId) {
        return LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
    }

    /**
     * Shows the adapter directly without headers and footers, through the wrapper otherwise.
     */
    private void applyAdapter() {
        if (mAdapter == null || (mHeaders.isEmpty() && mFooters.isEmpty())) {
            dropWrapper();
            // This skips a needless setAdapter when the plain adapter is already shown. After the
            // wrapper is dropped, getAdapter still returns the wrapper, so the plain adapter is
            // set.
            if (getAdapter() != mAdapter) {
                super.setAdapter(mAdapter);
            }
        } else if (mWrapper == null) {
            mWrapper = new HeaderFooterAdapter(mAdapter);
            super.setAdapter(mWrapper);
        } else {
            // Headers or footers changed while a wrapper is in place, so every row is rebound.
            mWrapper.notifyDataSetChanged();
        }
    }

    private void dropWrapper() {
        if (mWrapper != null) {
            mWrapper.mInner.unregisterAdapterDataObserver(mWrapper.mObserver);
            mWrapper = null;
        }
    }

    private class HeaderFooterAdapter extends Adapter<ViewHolder> {

        /**
         * View types of headers and footers: below every type an adapter uses in practice.
         */
        private static final int HEADER_TYPE = Integer.MIN_VALUE;
        private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

        private final Adapter mInner;

        /**
         * Passes the inner adapter's changes on, shifted by the headers.
         */
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Inner positions move down by the header count. With 2 headers, an insert at
                // inner 0 is reported at position 2.
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // notifyItemMoved moves a single item but this callback carries a count, so a move
                // rebuilds every row.
                notifyDataSetChanged();
            }
        };

        /**
         * The grid's span size lookup before this adapter was attached, and the one set in its place.
         */
        private GridLayoutManager.SpanSizeLookup mInnerLookup;
        private GridLayoutManager.SpanSizeLookup mLookup;

        HeaderFooterAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + mInner.getItemCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaders.size()) {
                // Each header gets its own type, HEADER_TYPE plus its index, and
                // onCreateViewHolder maps that type back to its view. With 2 headers, 5 inner rows
                // and 1 footer, position 1 is HEADER_TYPE + 1. Position 3 takes the type of inner
                // row 1, and position 7 is FOOTER_TYPE + 0.
                return HEADER_TYPE + position;
            }
            int inner = position - mHeaders.size();
            if (inner < mInner.getItemCount()) {
                return mInner.getItemViewType(inner);
            }
            return FOOTER_TYPE + inner - mInner.getItemCount();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A header or footer holder wraps the stored view itself. Any other type is passed to
            // the inner adapter.
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + mHeaders.size()) {
                return new FixedViewHolder(mHeaders.get(viewType - HEADER_TYPE));
            }
            if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + mFooters.size()) {
                return new FixedViewHolder(mFooters.get(viewType - FOOTER_TYPE));
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and footer rows fall outside the inner range and are not bound, because their
            // views are shown as they are.
            int inner = position - mHeaders.size();
            if (inner >= 0 && inner < mInner.getItemCount()) {
                mInner.onBindViewHolder(holder, inner);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // The inner adapter is told of the attachment as if it were attached directly.
            mInner.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                // Headers and footers take a whole row of a grid.
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                mInnerLookup = lookup;
                mLookup = new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With 3 spans, a header or footer position returns 3, a full row. An
                        // inner row asks the previous lookup with its inner index.
                        int inner = position - mHeaders.size();
                        if (inner < 0 || inner >= mInner.getItemCount()) {
                            return grid.getSpanCount();
                        }
                        return lookup.getSpanSize(inner);
                    }
                };
                grid.setSpanSizeLookup(mLookup);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // The previous lookup is put back only if the grid still uses this one, so a lookup
            // set later by other code is kept.
            if (manager instanceof GridLayoutManager
                    && ((GridLayoutManager) manager).getSpanSizeLookup() == mLookup) {
                ((GridLayoutManager) manager).setSpanSizeLookup(mInnerLookup);
            }
        }
    }

    private static class FixedViewHolder extends ViewHolder {

        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
