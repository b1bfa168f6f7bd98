/*
 * View holder that caches child views by id so repeated lookups skip findViewById, and offers
 * setters that each return the holder for chaining. Every setter resolves its target through
 * getView.
 */
package com.norvevex.haloha.adapter.base;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecycleViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private View mConvertView;

    public RecycleViewHolder(View convertView) {
        super(convertView);
        mConvertView = convertView;
        mViews = new SparseArray<View>();
    }

    public static RecycleViewHolder get(View view) {
        return new RecycleViewHolder(view);
    }

    public View getConvertView() {
        return mConvertView;
    }


    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller. A missing id stores null, which SparseArray reads back as absent, so
     * findViewById runs again on each later call.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);

        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }

        return (T) view;
    }


    public RecycleViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        // Only this setter, setTextTypeface and setOnClickListener skip a missing view; the others
        // need the id to exist in the row.
        if (view == null) return this;
        view.setText(text);
        return this;
    }

    public RecycleViewHolder setText(int viewId, SpannableString spanString) {
        TextView view = getView(viewId);
        view.setText(spanString);
        return this;
    }

    public RecycleViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);

        return this;
    }

    public RecycleViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);

        return this;
    }

    public RecycleViewHolder setBackgroundImage(int viewId, int resID) {
        View view = getView(viewId);
        view.setBackgroundResource(resID);
        return this;
    }

    public RecycleViewHolder setTextColor(int viewId, int colorId) {
        TextView view = getView(viewId);

        // colorId is a color resource id, resolved against the row's context, not a raw ARGB
        // value.
        view.setTextColor(ContextCompat.getColor(mConvertView.getContext(), colorId));

        return this;
    }

    public RecycleViewHolder setTextTypeface(int viewId, Typeface typeface) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTypeface(typeface);
        }
        return this;
    }

    public RecycleViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        // getView runs twice here, but once the first call has found the view the second is served
        // from the cache.
        if (getView(viewId) != null)
            getView(viewId).setOnClickListener(listener);
        return this;
    }

}
