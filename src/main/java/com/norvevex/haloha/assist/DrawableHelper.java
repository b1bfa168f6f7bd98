/*
 * Fluent helper that tints a drawable and puts the result on a view, an ImageView or a menu item.
 * State builds up in the fields in a fixed order. First withContext, then withDrawable, then
 * withColor or withColorStateList. Then tint() or tintColorList() writes mWrappedDrawable, which
 * applyToBackground, applyTo and get read. A call made out of that order throws with a message
 * naming the missing step. Each instance holds one drawable and one color, so a new instance is
 * needed per drawable.
 */
package com.norvevex.haloha.assist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class DrawableHelper {

    /**
     * Holds the color value resolved by ContextCompat.getColor, not a resource id. A value of 0
     * means unset, so a resolved fully transparent color (0x00000000) also makes tint() throw.
     */
    @ColorRes
    private int mColor;

    @NonNull
    Context mContext;
    private ColorStateList mColorStateList;
    private Drawable mDrawable;
    /**
     * Output of tint() or tintColorList(). All four output methods read only this field, so they
     * throw until one of those two has run.
     */
    private Drawable mWrappedDrawable;

    public DrawableHelper(@NonNull Context context) {
        this.mContext = context;
    }

    public static DrawableHelper withContext(@NonNull Context context) {
        return new DrawableHelper(context);
    }

    public DrawableHelper withDrawable(@DrawableRes int drawableRes) {
        mDrawable = ContextCompat.getDrawable(mContext, drawableRes);
        return this;
    }

    public DrawableHelper withDrawable(@NonNull Drawable drawable) {
        mDrawable = drawable;
        return this;
    }

    public DrawableHelper withColor(@ColorRes int colorRes) {
        mColor = ContextCompat.getColor(mContext, colorRes);
        return this;
    }

    public DrawableHelper withColorStateList(@ColorRes int colorStateListRes) {
        mColorStateList = ContextCompat.getColorStateList(mContext, colorStateListRes);
        return this;
    }

    /**
     * Standalone variant that needs no builder state. Unlike tintColorList() it does not call
     * mutate() first and sets no tint mode.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public DrawableHelper tint() {
        if (mDrawable != null) {
            if (mColor != 0) {
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource.
                mWrappedDrawable = mDrawable.mutate();
                mWrappedDrawable = DrawableCompat.wrap(mWrappedDrawable);
                DrawableCompat.setTint(mWrappedDrawable, mColor);
                // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint
                // color.
                DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_IN);
            } else {
                throw new IllegalStateException("Please set mColor by withColor()");
            }
        } else {
            throw new NullPointerException("Please set mDrawable object by withDrawable()");
        }
        return this;
    }

    public DrawableHelper tintColorList() {
        if (mDrawable != null) {
            if (mColorStateList != null) {
                mWrappedDrawable = mDrawable.mutate();
                mWrappedDrawable = DrawableCompat.wrap(mWrappedDrawable);
                DrawableCompat.setTintList(mWrappedDrawable, mColorStateList);
                // SRC_ATOP draws the state-dependent tint over the drawable's opaque pixels.
                DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_ATOP);
            } else {
                throw new IllegalStateException("Please set mColorStateList by withColorStateList()");
            }
        } else {
            throw new NullPointerException("Please set mDrawable object by withDrawable()");
        }
        return this;
    }

    public void applyToBackground(@NonNull View v) {
        if (mWrappedDrawable != null) {
            // View.setBackground exists from API 16 (JELLY_BEAN). Older devices fall back to the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(mWrappedDrawable);
            } else {
                v.setBackgroundDrawable(mWrappedDrawable);
            }
        } else {
            throw new NullPointerException("Please set mWrappedDrawable by tint()");
        }
    }

    public void applyTo(@NonNull ImageView imageView) {
        if (mWrappedDrawable != null) {
            imageView.setImageDrawable(mWrappedDrawable);
        } else {
            throw new NullPointerException("Please set mWrappedDrawable by tint()");
        }
    }

    public void applyTo(@NonNull MenuItem menuItem) {
        if (mWrappedDrawable != null) {
            menuItem.setIcon(mWrappedDrawable);
        } else {
            throw new NullPointerException("Please set mWrappedDrawable by tint()");
        }
    }

    /**
     * Returns the tinted wrapper rather than the drawable passed to withDrawable.
     */
    public Drawable get() {
        if (mWrappedDrawable != null) {
            return mWrappedDrawable;
        } else {
            throw new NullPointerException("Please set mWrappedDrawable by tint()");
        }
    }
}
