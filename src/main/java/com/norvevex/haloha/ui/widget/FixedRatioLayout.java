/*
 * Ties a frame's height to its width and reports taps. setRatio parses "w:h" through parseRatio,
 * stores width over height and requests layout, and onMeasure then swaps the height spec for an
 * exact one before the FrameLayout measures its children. A GestureDetector, fed from
 * dispatchTouchEvent only while a listener is set, turns taps into single-click or double-click
 * callbacks.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose height follows its width by a "w:h" ratio, e.g. "4:3" makes a 400px wide frame
 * 300px high. Without a usable ratio it measures like a plain FrameLayout. Taps on it are told
 * apart as single and double taps.
 */
public class FixedRatioLayout extends FrameLayout {

    /**
     * Width over height; 0 means no ratio, so the frame measures as usual.
     */
    private float ratio;
    private OnDoubleClickListener onDoubleClickListener;
    private final GestureDetector gestureDetector;

    public FixedRatioLayout(Context context) {
        this(context, null);
    }

    public FixedRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onSingleClick(FixedRatioLayout.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onDoubleClick(FixedRatioLayout.this);
                }
                return true;
            }
        });
    }

    /**
     * Width divided by height of a "w:h" text; 0 when the text is empty or not of that form.
     */
    static float parseRatio(String ratio) {
        if (ratio == null) {
            return 0;
        }
        // "4:3" splits into two parts; "4", "4:3:2" and "4:" (split drops the trailing empty
        // string) give another count and return 0.
        String[] parts = ratio.split(":");
        if (parts.length != 2) {
            return 0;
        }
        try {
            float w = Float.parseFloat(parts[0].trim());
            float h = Float.parseFloat(parts[1].trim());
            // Zero or negative sides return 0, which also avoids dividing by zero; "16:9" gives
            // about 1.778.
            return w > 0 && h > 0 ? w / h : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRatio(String ratio) {
        this.ratio = parseRatio(ratio);
        requestLayout();
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children do, and only while a listener is set.
        if (onDoubleClickListener != null) {
            gestureDetector.onTouchEvent(ev);
        }
        // While a listener is set this returns true even if no child took the event, so the frame
        // keeps getting the rest of the gesture, up to the up event the detector needs to see a
        // tap.
        return super.dispatchTouchEvent(ev) || onDoubleClickListener != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with "2:1" and a width of 600, the children are measured against an exact
        // height of 300.
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);

        void onSingleClick(View v);
    }
}
