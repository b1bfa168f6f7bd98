package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header. Scrolling a nested list up first pushes the
 * header out of sight; scrolling back down at the top of the list brings it back. resetHeader
 * shows the whole header again at once.
 */
public class HeaderLinearLayout extends LinearLayout implements NestedScrollingParent {

    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);

    public HeaderLinearLayout(Context context) {
        this(context, null);
    }

    public HeaderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void resetHeader() {
        scrollTo(0, 0);
    }

    private int getHeaderHeight() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    /**
     * Measured one header taller than the space given, so the content below still fills the
     * screen once the header has scrolled away.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int headerHeight = getHeaderHeight();
        if (headerHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + headerHeight, MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int scrollY = getScrollY();
        int headerHeight = getHeaderHeight();
        if (dy > 0 && scrollY < headerHeight) {
            int d = Math.min(dy, headerHeight - scrollY);
            scrollBy(0, d);
            consumed[1] = d;
        } else if (dy < 0 && scrollY > 0 && !target.canScrollVertically(-1)) {
            int d = Math.max(dy, -scrollY);
            scrollBy(0, d);
            consumed[1] = d;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }
}
