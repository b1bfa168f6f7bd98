// Stand-in for PhotoDraweeView (me.relex:photodraweeview 1.1.3, not on Maven Central): a Fresco
// SimpleDraweeView whose image can be zoomed (pinch, double tap, setScale) between 1 (fitted) and the
// maximum scale and panned while zoomed, kept inside the view; a single tap is reported to the
// OnPhotoTapListener. update(w, h) tells it a new image arrived and resets the zoom.
package me.relex.photodraweeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final long ZOOM_DURATION = 200L;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float maximumScale = 3.0f;
    private int imageWidth = -1;
    private int imageHeight = -1;
    private OnPhotoTapListener onPhotoTapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ValueAnimator zoomAnimator;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (hasHierarchy()) {
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                // Each pinch step here is clamped straight into 1..maximum. PhotoDraweeView
                // instead lets a pinch go below 1 and animates back to 1 once the fingers lift.
                float target = Math.max(MIN_SCALE, Math.min(maximumScale, scale * factor));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                checkMatrixBounds();
                return true;
            }
        });
        // The listener below has no onFling, so a fast swipe on a zoomed image stops where the
        // finger lifts. The library instead keeps the image scrolling after the swipe.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                checkMatrixBounds();
                ViewParent parent = getParent();
                if (parent != null) {
                    RectF rect = getDisplayRect();
                    boolean atEdge = rect == null || rect.left >= 0 && distanceX < 0 || rect.right <= getWidth() && distanceX > 0;
                    parent.requestDisallowInterceptTouchEvent(!atEdge);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        onPhotoTapListener.onPhotoTap(PhotoDraweeView.this,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target;
                if (scale < MID_SCALE) {
                    target = Math.min(MID_SCALE, maximumScale);
                } else if (scale < maximumScale) {
                    target = maximumScale;
                } else {
                    target = MIN_SCALE;
                }
                setScale(target, e.getX(), e.getY(), true);
                return true;
            }
        });
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        // Any value is taken here. The library checks the minimum, medium and maximum scales and
        // throws IllegalArgumentException when they are not in rising order. With a maximum under
        // 1.75, a double tap from scale 1 goes straight to that maximum.
        this.maximumScale = maximumScale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    /** A new image of that size is shown: the zoom starts over. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        cancelZoom();
        matrix.reset();
        checkMatrixBounds();
    }

    public float getScale() {
        matrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Zooms to scale (1 = fitted) about the view point (focalX, focalY); values outside 1..maximum are ignored. */
    public void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
        if (scale < MIN_SCALE || scale > maximumScale) {
            return;
        }
        cancelZoom();
        if (!animate) {
            float current = getScale();
            matrix.postScale(scale / current, scale / current, focalX, focalY);
            checkMatrixBounds();
            return;
        }
        zoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
        zoomAnimator.setDuration(ZOOM_DURATION);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float next = (Float) animation.getAnimatedValue();
                float current = getScale();
                matrix.postScale(next / current, next / current, focalX, focalY);
                checkMatrixBounds();
            }
        });
        zoomAnimator.start();
    }

    private void cancelZoom() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
    }

    /** Where the image is drawn now, in view coordinates, or null before it is known. */
    private RectF getDisplayRect() {
        RectF rect = new RectF();
        if (hasHierarchy()) {
            getHierarchy().getActualImageBounds(rect);
        }
        if (rect.isEmpty()) {
            if (imageWidth <= 0 || imageHeight <= 0) {
                return null;
            }
            rect.set(0, 0, getWidth(), getHeight());
        }
        matrix.mapRect(rect);
        return rect;
    }

    /** Keeps the zoomed image covering the view, or centred along an axis where it is smaller. */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            matrix.postTranslate(dx, dy);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelZoom();
        super.onDetachedFromWindow();
    }
}
