/*
 * Sizes an image view so that its height is its width divided by a ratio that
 * FixedRatioLayout.parseRatio reads from "w:h" text; setRatio stores the ratio and asks for a new
 * layout pass, and onMeasure applies it whenever the width is bounded.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose height follows its width by a "w:h" ratio (see FixedRatioLayout).
 */
public class FixedImageView extends AppCompatImageView {

    /**
     * Width divided by height; it stays 0 until a valid ratio is set, and while it is 0 the
     * superclass measures normally.
     */
    private float ratio;

    public FixedImageView(Context context) {
        super(context);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(String ratio) {
        this.ratio = FixedRatioLayout.parseRatio(ratio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With "4:3" the ratio is about 1.333, so a width of 400 gives round(300) = 300; the
        // height spec is ignored, and an UNSPECIFIED width falls through because its size means
        // nothing.
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width / ratio));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
