/*
 * Combines the loading behaviour of ContentLoadingComposite with a RecyclerCompositeAware, which
 * it passes to its superclass and also keeps so it can forward every RecyclerCompositeAware call.
 * The root-view constructors build a RecyclerComposite for that role. It adds footer, scroll and
 * message helpers that act on the current recycler and loading view, and it prefers the recycler's
 * direct parent as the swipe-refresh container.
 */
package com.norvevex.haloha.composite;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

public class RecyclerLoadingComposite extends ContentLoadingComposite implements RecyclerCompositeAware {

    /**
     * Assigned only after the superclass constructor returns.
     */
    private final RecyclerCompositeAware mRecyclerComposite;

    public RecyclerLoadingComposite(View root) {
        this(root, null);
    }

    public RecyclerLoadingComposite(View root, LoadingCompositeCallback lcc) {
        this(new RecyclerComposite(root), lcc);
    }

    public RecyclerLoadingComposite(RecyclerCompositeAware rca) {
        this(rca, null);
    }

    public RecyclerLoadingComposite(RecyclerCompositeAware rca, LoadingCompositeCallback lcc) {
        super(rca, lcc);
        this.mRecyclerComposite = rca;
    }

    @Override
    protected SwipeRefreshLayout findRefreshContainer(final ContentCompositeAware composite) {

        // Reads the recycler from the argument rather than mRecyclerComposite, which is still null
        // while the superclass constructor runs; the cast assumes the argument is a
        // RecyclerCompositeAware.
        final RecyclerView rv = ((RecyclerCompositeAware) composite).getRecycler();
        final ViewParent p = rv != null ? rv.getParent() : null;
        if (p instanceof SwipeRefreshLayout) {
            return (SwipeRefreshLayout) p;
        }

        // Only the direct parent is checked; otherwise the superclass search decides.
        return super.findRefreshContainer(composite);
    }

    //
    // RecyclerCompositeAware Implementations
    //

    @Override
    public RecyclerView.Adapter getAdapter() {
        return mRecyclerComposite.getAdapter();
    }

    @Override
    public RecyclerView getRecycler() {
        return mRecyclerComposite.getRecycler();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerComposite.setAdapter(adapter);
    }

    @Override
    public View addHeader(final int layoutResId) throws IllegalStateException {
        return mRecyclerComposite.addHeader(layoutResId);
    }

    @Override
    public View addHeader(final View header) throws IllegalStateException {
        return mRecyclerComposite.addHeader(header);
    }

    @Override
    public View addFooter(final int layoutResId) throws IllegalStateException {
        return mRecyclerComposite.addFooter(layoutResId);
    }

    @Override
    public View addFooter(final View footer) throws IllegalStateException {
        return mRecyclerComposite.addFooter(footer);
    }

    public void removeFooter() {
        final RecyclerView rv = getRecycler();
        // Unlike addFooter, these helpers do nothing when the recycler is missing or not a
        // HeaderRecyclerView.
        if (rv instanceof HeaderRecyclerView) {
            ((HeaderRecyclerView) rv).removeFooter();
        }
    }

    public void showFooter(int layoutResId) {
        final RecyclerView rv = getRecycler();
        if (rv instanceof HeaderRecyclerView) {
            ((HeaderRecyclerView) rv).showFooter(layoutResId);
        }
    }

    public void showFooter(View view) {
        final RecyclerView rv = getRecycler();
        if (rv instanceof HeaderRecyclerView) {
            ((HeaderRecyclerView) rv).showFooter(view);
        }
    }

    public void scrollToPosition(int position) {

        final RecyclerView rv = getRecycler();
        if (rv != null) {

            final RecyclerView.LayoutManager lm = rv.getLayoutManager();
            // Only LinearLayoutManager and its subclasses scroll; the move is animated and a new
            // empty State is passed.
            if (lm instanceof LinearLayoutManager) {
                lm.smoothScrollToPosition(rv, new RecyclerView.State(), position);
            }
        }
    }

    public void showErrorMsg(String str) {
        if (getLoading() != null) {
            // The message text is set even when it is empty.
            getLoading().setMessage(str);
        }
        boolean showLoadingContent = false;
        // Empty or null text means no error, so content is shown and the message hidden; otherwise
        // content is hidden and the message shown, e.g. "Timeout" gives setContentShown(false)
        // then setMessageShown(true).
        if (TextUtils.isEmpty(str)) {
            showLoadingContent = true;
        }
        setContentShown(showLoadingContent);
        if (!showLoadingContent) {
            if (getLoading() != null) {
                getLoading().setMessageShown(true);
            }
            return;
        }
        if (getLoading() != null) {
            getLoading().setMessageShown(false);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mRecyclerComposite.notifyDataSetChanged();
    }
}
