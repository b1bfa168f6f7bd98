/*
 * Text view that takes its four compound drawables from custom attributes, so that vector
 * resources can be used as side icons. initAttrs reads them in a way chosen by platform level and
 * sets them at their intrinsic sizes. The one-argument constructor skips this step, leaving no
 * drawables.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.norvevex.haloha.R;

public class SVGTextView extends AppCompatTextView {
    public SVGTextView(Context context) {
        super(context);
    }

    public SVGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public SVGTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.SVGTextView);
            Drawable dL;
            Drawable dR;
            Drawable dT=null;
            Drawable dB;
            // From Lollipop on, TypedArray.getDrawable can resolve vector drawables itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dL = attributeArray.getDrawable(R.styleable.SVGTextView_drawableLeftCompat);
                dR = attributeArray.getDrawable(R.styleable.SVGTextView_drawableRightCompat);
                dB = attributeArray.getDrawable(R.styleable.SVGTextView_drawableBottomCompat);
                dT = attributeArray.getDrawable(R.styleable.SVGTextView_drawableTopCompat);
            } else {
                // Below Lollipop the resource ids are read instead, with -1 marking an absent
                // attribute. Each present id is loaded through AppCompatResources, which can
                // inflate vector drawables on those versions.
                int leftID =
                        attributeArray.getResourceId(R.styleable.SVGTextView_drawableLeftCompat, -1);
                int rightID =
                        attributeArray.getResourceId(R.styleable.SVGTextView_drawableRightCompat, -1);
                int bottomID =
                        attributeArray.getResourceId(R.styleable.SVGTextView_drawableBottomCompat, -1);
                int topID =
                        attributeArray.getResourceId(R.styleable.SVGTextView_drawableTopCompat, -1);
                dL = leftID != -1 ? AppCompatResources.getDrawable(context, leftID) : null;
                dR = rightID != -1 ? AppCompatResources.getDrawable(context, rightID) : null;
                dB = bottomID != -1 ? AppCompatResources.getDrawable(context, bottomID) : null;
                if (topID != -1) dT = AppCompatResources.getDrawable(context, topID);
            }
            // Argument order is left, top, right, bottom, and a null leaves that side without a
            // drawable.
            setCompoundDrawablesWithIntrinsicBounds(dL, dT, dR, dB);
            // Recycled only after all four drawables have been read.
            attributeArray.recycle();
        }
    }
}
