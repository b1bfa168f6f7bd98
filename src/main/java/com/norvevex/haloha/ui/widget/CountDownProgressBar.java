/*
 * Draws a filled circle, a white arc and a centred label, with the arc driven by a ValueAnimator.
 * setDuration starts a linear animation from 1 to 0. Each update stores progress and invalidates
 * the view, so onDraw draws the arc shorter every frame, and the end listener calls
 * OnFinishListener. setDuration and onDetachedFromWindow both remove listeners before cancelling,
 * so a cancelled run does not report a finish. Nothing animates until setDuration is called.
 */
package com.norvevex.haloha.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The splash "skip" ring: a circle with a word in the middle and an arc that runs down over the
 * given duration. The listener hears once when the arc reaches its end.
 */
public class CountDownProgressBar extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * The arc's stroke width, 2 dp in pixels; onDraw also insets the arc by half of it.
     */
    private final float strokeWidth;
    private String text = "Skip";

    /**
     * Share of the ring still to run, from 1 down to 0.
     */
    private float progress = 1f;
    private ValueAnimator animator;
    private OnFinishListener onFinishListener;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 2 * density;
        circlePaint.setColor(0x88000000);
        circlePaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    /**
     * Starts the count-down from a full ring; a count-down already running is replaced.
     */
    public void setDuration(int duration, OnFinishListener listener) {
        // Stored before starting, so the new run reports to this listener; setOnFinishListener can
        // still replace it during the run.
        this.onFinishListener = listener;
        if (animator != null) {
            // Cancelling calls onAnimationEnd, so the listeners come off first; otherwise the
            // replaced run would report a finish.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Called each frame with the linear value; for example, halfway through a 3000 ms
                // run progress is 0.5.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        });
        animator.start();
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Same order as in setDuration: with its listeners still attached, cancel would fire
            // onFinish as the view leaves the window.
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle fits the shorter side and is centred in the view.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        float half = strokeWidth / 2f;
        // Inset by half the stroke so the stroke stays inside the circle: with size 100 px and a 4
        // px stroke, the arc box runs from cx - 48 to cx + 48.
        arcRect.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
        // Starts at 12 o'clock (-90 degrees) and sweeps 360 × progress, for example 180 degrees at
        // progress 0.5; at 0 no arc is drawn.
        canvas.drawArc(arcRect, -90, 360 * progress, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average lowers the
        // baseline just enough to centre the glyphs on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
