/*
 * Extends the support swipe-to-refresh layout so a descendant can stop it intercepting touches for
 * the rest of a gesture. The nested ScrollHacker finds its nearest NLSwipeRefreshLayout ancestor
 * while attached and mirrors each disallow-intercept request onto it. The layout stores the
 * request in a flag that onInterceptTouchEvent checks first, and dispatchTouchEvent clears that
 * flag at each gesture's start and end. Construction also reads a colour scheme and a spinner
 * background from styled attributes.
 */
package com.norvevex.haloha.composite;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.norvevex.haloha.R;

public class NLSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Set only through setDisallowIntercept.
     */
    private boolean mDisallowIntercept;

    public NLSwipeRefreshLayout(final Context context) {
        super(context);
        initialize(context, null);
    }

    public NLSwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        initStyleable(context, attrs);
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        // Override-able attributes
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NLSwipeRefreshLayout, R.attr.swipeRefreshLayoutStyle, 0);
        // Indices 0 and 1 are positions in the styleable array, whose values may also come from
        // the theme's swipeRefreshLayoutStyle; 0 means unset, which leaves the superclass colours
        // in place.
        final int resColorScheme = ta.getResourceId(0, 0);
        if (resColorScheme != 0) {
            setColorSchemeColors(context.getResources().getIntArray(resColorScheme));
        }
        // Background
        final int resProgressBackground = ta.getResourceId(1, 0);
        if (resProgressBackground != 0) {
            // Passes the colour resource id itself, not a resolved colour.
            setProgressBackgroundColor(resProgressBackground);
        }
        ta.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull final MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);
        // Clears any flag left from an earlier gesture before the superclass sees the down event.
        if (action == MotionEvent.ACTION_DOWN) {
            setDisallowIntercept(false);
        }

        final boolean result = super.dispatchTouchEvent(ev);

        // Cleared again after dispatch so this gesture's request does not carry over to the next
        // one.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setDisallowIntercept(false);
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // When the flag is set the superclass is not consulted, so the child keeps the gesture.
        return !this.mDisallowIntercept && super.onInterceptTouchEvent(ev);
    }

    void setDisallowIntercept(final boolean disallowIntercept) {
        this.mDisallowIntercept = disallowIntercept;
    }

    /**
     * Placed around a scrolling child; disallow-intercept requests from its descendants pass
     * through here and are mirrored onto the enclosing NLSwipeRefreshLayout.
     */
    public static class ScrollHacker extends FrameLayout {

        private NLSwipeRefreshLayout mSwipeRefreshLayout;

        public ScrollHacker(Context context) {
            super(context);
        }

        public ScrollHacker(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ScrollHacker(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ScrollHacker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // Skips intermediate parents; with no such ancestor the field stays null and requests
            // only travel the normal way.
            ViewParent p = getParent();
            while (p != null) {
                if (p instanceof NLSwipeRefreshLayout) {
                    mSwipeRefreshLayout = (NLSwipeRefreshLayout) p;
                    break;
                }
                p = p.getParent();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Dropped so a detached view no longer forwards to the layout.
            mSwipeRefreshLayout = null;
        }

        @Override
        public void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {

            // Besides the normal upward call, this sets the layout's flag and asks the layout's
            // parent directly, so the result does not hinge on how the superclass handles the
            // request.
            super.requestDisallowInterceptTouchEvent(disallowIntercept);

            if (mSwipeRefreshLayout != null) {

                mSwipeRefreshLayout.setDisallowIntercept(disallowIntercept);

                final ViewParent parent = mSwipeRefreshLayout.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                }
            }
        }
    }
}
