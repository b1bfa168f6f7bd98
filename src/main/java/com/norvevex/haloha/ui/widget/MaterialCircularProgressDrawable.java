/*
 * Draws a fixed quarter-turn arc stroked with round caps. onBoundsChange insets the arc rectangle
 * by half the stroke width so the stroke stays inside the bounds, and draw paints that arc. Alpha
 * and color filter go to the paint and trigger a redraw.
 */
package com.norvevex.haloha.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Circular progress ring held by MaterialCircularProgressBar: an arc of a quarter turn drawn
 * inside the bounds.
 */
public class MaterialCircularProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public MaterialCircularProgressDrawable(int color, float strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // With a stroke of 8 and bounds 0 to 100, the arc rectangle is 4 to 96, so the stroke
        // covers exactly 0 to 100.
        float inset = paint.getStrokeWidth() / 2f;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        // Canvas angles run clockwise from three o'clock, so the arc starts at twelve o'clock
        // (-90) and sweeps 90 degrees to three o'clock.
        canvas.drawArc(arcBounds, -90, 90, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased edges and the empty area around the arc are see-through, so the drawable is
        // never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
