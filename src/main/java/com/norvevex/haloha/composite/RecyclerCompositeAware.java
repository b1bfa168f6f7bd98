/*
 * Extends ContentCompositeAware with access to a RecyclerView and its adapter, header and footer
 * insertion declared to throw IllegalStateException, and a data-changed notification;
 * RecyclerComposite implements it directly and RecyclerLoadingComposite by delegation.
 */
package com.norvevex.haloha.composite;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerCompositeAware extends ContentCompositeAware {

    RecyclerView.Adapter getAdapter();
    RecyclerView getRecycler();

    void setAdapter(RecyclerView.Adapter listAdapter);

    View addHeader(final int layoutResId) throws IllegalStateException;
    View addFooter(final int layoutResId) throws IllegalStateException;
    View addHeader(final View header) throws IllegalStateException;
    View addFooter(final View footer) throws IllegalStateException;

    void notifyDataSetChanged();
}
