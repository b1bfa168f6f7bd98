/*
 * Locates a RecyclerView under a root view and keeps an adapter attached to it across re-creation.
 * ViewComposite's lifecycle calls onCreate to find the recycler and re-apply the stored adapter,
 * and onDestroy to drop the recycler while keeping the adapter. An invalidate therefore moves the
 * same adapter onto a freshly found recycler. Header and footer calls go to the recycler only when
 * it is a HeaderRecyclerView.
 */
package com.norvevex.haloha.composite;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvevex.haloha.R;

public class RecyclerComposite extends ContentComposite implements RecyclerCompositeAware {

    /**
     * Assigned in onCreate, which can run from the ViewComposite constructor before this class's
     * field initializers; neither field has an initializer, so the values set there are kept.
     */
    private RecyclerView mRecycler;

    /**
     * Outlives the recycler: it is kept through onDestroy and re-applied on the next onCreate.
     */
    private RecyclerView.Adapter mAdapter;

    public RecyclerComposite(final View root) {
        super(root);
    }

    //
    // Lifecycle
    //

    @Override
    protected void onCreate(final View root) {

        super.onCreate(root);

        // Find rows
        mRecycler = findRecycler(root);

        // Reset adapter
        setAdapterInternal(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecycler = null;
    }

    @Override
    protected View findContent(final View root) {
        final View result = super.findContent(root);
        // The recycler serves as content when the superclass finds none.
        return result == null ? findRecycler(root) : result;
    }

    protected RecyclerView findRecycler(final View root) {

        // Find rows
        View v = root.findViewById(R.id.list);
        // An R.id.list view of another type is ignored and the root itself is tried next. A null
        // result means adapter calls only store the adapter, while header and footer calls throw.
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }

        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }

        return null;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public RecyclerView getRecycler() {
        return mRecycler;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapterInternal(adapter);
    }

    @Override
    public View addHeader(final int layoutResId) throws IllegalStateException {
        // A null recycler fails this check too.
        if (!(mRecycler instanceof HeaderRecyclerView)) {
            throw new IllegalStateException("RecyclerView MUST instanceof HeaderRecyclerView.");
        }
        return ((HeaderRecyclerView) mRecycler).addHeader(layoutResId);
    }

    @Override
    public View addFooter(final int layoutResId) throws IllegalStateException {
        if (!(mRecycler instanceof HeaderRecyclerView)) {
            throw new IllegalStateException("RecyclerView MUST instanceof HeaderRecyclerView.");
        }
        return ((HeaderRecyclerView) mRecycler).addFooter(layoutResId);
    }

    @Override
    public View addHeader(final View header) throws IllegalStateException {
        if (!(mRecycler instanceof HeaderRecyclerView)) {
            throw new IllegalStateException("RecyclerView MUST instanceof HeaderRecyclerView.");
        }
        return ((HeaderRecyclerView) mRecycler).addHeader(header);
    }

    @Override
    public View addFooter(final View footer) throws IllegalStateException {
        if (!(mRecycler instanceof HeaderRecyclerView)) {
            throw new IllegalStateException("RecyclerView MUST instanceof HeaderRecyclerView.");
        }
        return ((HeaderRecyclerView) mRecycler).addFooter(footer);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setAdapterInternal(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        if (mRecycler != null) {
            mRecycler.setAdapter(mAdapter);
        }
    }
}
