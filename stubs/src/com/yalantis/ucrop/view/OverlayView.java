// Stand-in for a fork of uCrop (com.yalantis:ucrop 2.2.x, not on Maven Central): the crop frame drawn over the image —
// the area outside the crop rectangle dimmed, a frame and a 3x3 grid. The rectangle is the largest of the
// target aspect ratio that fits the view (less a margin), centred; with free-style crop on, its corners
// can be dragged to any size. Changes are reported to the listener (UCropView wires it to the image view).
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {

    public interface OverlayViewChangeListener {
        void onCropRectUpdated(RectF cropRect);
    }

    private final RectF cropViewRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final float density;
    private float targetAspectRatio;
    private boolean freestyleCropEnabled;
    private int touchedCorner = -1;
    private float lastX;
    private float lastY;
    private OverlayViewChangeListener listener;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x8C000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(1 * density);
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        this.listener = listener;
    }

    public RectF getCropViewRect() {
        return cropViewRect;
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
    }

    public boolean isFreestyleCropEnabled() {
        return freestyleCropEnabled;
    }

    /** Ratio width / height of the crop rectangle; 0 or less: the whole view (less the margin). */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        if (getWidth() > 0) {
            setupCropBounds();
        }
    }

    private void setupCropBounds() {
        float margin = 16 * density;
        float availW = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float availH = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin;
        if (availW <= 0 || availH <= 0) {
            return;
        }
        float w = availW;
        float h = availH;
        if (targetAspectRatio > 0) {
            h = w / targetAspectRatio;
            if (h > availH) {
                h = availH;
                w = h * targetAspectRatio;
            }
        }
        float cx = getPaddingLeft() + margin + availW / 2f;
        float cy = getPaddingTop() + margin + availH / 2f;
        cropViewRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onCropRectUpdated(new RectF(cropViewRect));
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setupCropBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropViewRect.isEmpty()) {
            return;
        }
        canvas.save();
        clipPath.reset();
        clipPath.addRect(cropViewRect, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.restore();
        for (int i = 1; i < 3; i++) {
            float x = cropViewRect.left + cropViewRect.width() * i / 3f;
            float y = cropViewRect.top + cropViewRect.height() * i / 3f;
            canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, gridPaint);
            canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, gridPaint);
        }
        canvas.drawRect(cropViewRect, framePaint);
    }

    /** 0 top left, 1 top right, 2 bottom right, 3 bottom left, -1 none near (x, y). */
    private int cornerAt(float x, float y) {
        float[] xs = {cropViewRect.left, cropViewRect.right, cropViewRect.right, cropViewRect.left};
        float[] ys = {cropViewRect.top, cropViewRect.top, cropViewRect.bottom, cropViewRect.bottom};
        float reach = 24 * density;
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= reach && Math.abs(y - ys[i]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freestyleCropEnabled || cropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch inside the frame but away from every corner gives -1 here, so the
                // rectangle cannot be moved. uCrop's free-style mode instead picks up the whole
                // rectangle and drags it.
                touchedCorner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                return touchedCorner != -1;
            case MotionEvent.ACTION_MOVE:
                if (touchedCorner == -1) {
                    return false;
                }
                moveCorner(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedCorner != -1) {
                    touchedCorner = -1;
                    notifyChanged();
                    return true;
                }
                return false;
            default:
                return touchedCorner != -1;
        }
    }

    private void moveCorner(float dx, float dy) {
        float min = 48 * density;
        RectF r = new RectF(cropViewRect);
        if (touchedCorner == 0 || touchedCorner == 3) {
            r.left = Math.max(getPaddingLeft(), Math.min(r.left + dx, r.right - min));
        } else {
            r.right = Math.min(getWidth() - getPaddingRight(), Math.max(r.right + dx, r.left + min));
        }
        if (touchedCorner == 0 || touchedCorner == 1) {
            r.top = Math.max(getPaddingTop(), Math.min(r.top + dy, r.bottom - min));
        } else {
            r.bottom = Math.min(getHeight() - getPaddingBottom(), Math.max(r.bottom + dy, r.top + min));
        }
        cropViewRect.set(r);
        invalidate();
    }
}
