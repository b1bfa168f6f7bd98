/*
 * A FrameLayout placed in a CoordinatorLayout that remembers the Behavior from its layout params
 * and lets callers switch between that Behavior and an empty one, turning its coordinated
 * scrolling on or off.
 */
package com.norvevex.haloha.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NestScrollFrameLayout extends FrameLayout {
    private CoordinatorLayout.Behavior mBehavior;
    private final CoordinatorLayout.Behavior mNoBehavior = new NoBehavior();
    private CoordinatorLayout.LayoutParams mLayoutParams;

    public NestScrollFrameLayout(Context context) {
        super(context);
    }

    public NestScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NestScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The cast requires CoordinatorLayout.LayoutParams, so the parent must be a
        // CoordinatorLayout; the Behavior in place at this moment becomes the one restored later.
        mLayoutParams = ((CoordinatorLayout.LayoutParams) getLayoutParams());
        mBehavior = mLayoutParams.getBehavior();
    }

    /**
     * Needs setLayoutParams to have run, or mLayoutParams is still null.
     */
    public void setBehaviorEable(boolean eable) {
        if (eable) {
            mLayoutParams.setBehavior(mBehavior);
        } else {
            mLayoutParams.setBehavior(mNoBehavior);
        }
    }

    /**
     * Overrides nothing, so CoordinatorLayout sees only Behavior's default callbacks.
     */
    private static class NoBehavior extends CoordinatorLayout.Behavior<View> {
    }

}
