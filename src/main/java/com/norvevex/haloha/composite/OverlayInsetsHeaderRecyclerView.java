/*
 * A HeaderRecyclerView whose padding follows the overlay insets published by the nearest
 * OverlayInsetsProvider ancestor. An OverlayInsetsViewDelegate, created with this view as both
 * view and callback, turns padding clipping off at construction. It subscribes to the provider on
 * attach, unsubscribes on detach, and pushes each inset change back through setOverlayInsets.
 */
package com.norvevex.haloha.composite;

import android.content.Context;
import android.util.AttributeSet;

public class OverlayInsetsHeaderRecyclerView extends HeaderRecyclerView
        implements OverlayInsetsViewAware, OverlayInsetsViewDelegate.OverlayInsetsViewDelegateCallback {

    /**
     * Field initializers run before the constructor bodies, so mDelegate already exists when
     * initialize() is called.
     */
    private final OverlayInsetsViewDelegate mDelegate = new OverlayInsetsViewDelegate(this, this);

    public OverlayInsetsHeaderRecyclerView(final Context context) {
        super(context);
        initialize();
    }

    public OverlayInsetsHeaderRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public OverlayInsetsHeaderRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mDelegate.initialize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDelegate.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDelegate.onDetachedFromWindow();
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    //
    // OverlayInsetsViewDelegateCallback Implementations
    //

    @Override
    public void setOverlayInsets(final int overlayInsetsLeft,
                                 final int overlayInsetsTop,
                                 final int overlayInsetsRight,
                                 final int overlayInsetsBottom) {
        // The insets become padding; because clipping is off, rows can scroll underneath the
        // overlay while the first and last rows still rest clear of it. After detach the delegate
        // passes zeros, which removes the padding.
        super.setPadding(overlayInsetsLeft, overlayInsetsTop, overlayInsetsRight, overlayInsetsBottom);
    }
}
