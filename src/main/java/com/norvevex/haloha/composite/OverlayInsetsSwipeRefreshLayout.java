/*
 * An NLSwipeRefreshLayout whose refresh spinner follows the top overlay inset from the nearest
 * OverlayInsetsProvider ancestor. It gets the inset through an OverlayInsetsViewDelegate, which
 * also turns padding clipping off. Only the top inset is used, and padding is never applied.
 */
package com.norvevex.haloha.composite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class OverlayInsetsSwipeRefreshLayout extends NLSwipeRefreshLayout
        implements OverlayInsetsViewAware, OverlayInsetsViewDelegate.OverlayInsetsViewDelegateCallback {

    /**
     * Sizes in dp, converted to pixels once in initialize().
     */
    private static final int CIRCLE_DIAMETER = 40;
    private static final int CIRCLE_TARGET = 48;

    private final OverlayInsetsViewDelegate mDelegate = new OverlayInsetsViewDelegate(this, this);

    private int mCircleDiameter;
    /**
     * With density 2.0 and a 100 px top inset, the spinner starts at 100 - 80 = 20 px, just above
     * the inset edge, and is pulled to 100 + 96 = 196 px; with no provider the inset is 0, giving
     * -80 and 96.
     */
    private int mCircleTarget;

    public OverlayInsetsSwipeRefreshLayout(Context context) {
        super(context);
        initialize();
    }

    public OverlayInsetsSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Truncating dp-to-px conversion: at density 2.0 the target is 96 px and the diameter 80
        // px.
        mCircleTarget = (int) (CIRCLE_TARGET * metrics.density);
        mCircleDiameter = (int) (CIRCLE_DIAMETER * metrics.density);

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

    /**
     * Padding requests through this method are dropped, so the insets reach only the spinner
     * position.
     */
    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        // Don't need to set the padding
    }

    //
    // OverlayInsetsViewDelegateCallback Implementations
    //

    @Override
    public void setOverlayInsets(final int overlayInsetsLeft,
                                 final int overlayInsetsTop,
                                 final int overlayInsetsRight,
                                 final int overlayInsetsBottom) {
        // Move the progress circle below the top inset
        setProgressViewOffset(false, overlayInsetsTop - mCircleDiameter, overlayInsetsTop + mCircleTarget);
    }
}
