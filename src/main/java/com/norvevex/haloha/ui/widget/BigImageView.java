package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/**
 * Shows an image file too large for a single bitmap, decoded in tiles. It sits in scrolling
 * lists, so pan and zoom are off and its height follows its width by a "w:h" ratio.
 */
public class BigImageView extends SubsamplingScaleImageView {

    private float ratio;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZoomEnabled(false);
        setPanEnabled(false);
        setMinimumScaleType(SCALE_TYPE_CENTER_INSIDE);
    }

    public void setRatio(String ratio) {
        this.ratio = FixedRatioLayout.parseRatio(ratio);
        requestLayout();
    }

    public void setImageFile(File file) {
        setImage(ImageSource.uri(Uri.fromFile(file)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width / ratio));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
