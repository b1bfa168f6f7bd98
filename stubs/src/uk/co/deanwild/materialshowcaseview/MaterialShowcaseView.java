// Stand-in for a fork of MaterialShowcaseView (uk.co.deanwild:materialshowcaseview 1.3.x, not on Maven
// Central; the fork takes the content layout in Builder(Activity, int) / setcontentView(int)). A full-window
// overlay over the activity: the mask colour everywhere but a rectangular (or round) hole around the target
// view, the given content layout beside the hole with a dismiss text under it. Shown after the delay;
// with singleUse(id) it is shown until dismissed once for that id (remembered in SharedPreferences).
// The content layout stands in for the library's own title/content texts, so setContentText is kept only.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS_PREFIX = "status_";
    private static final int DEFAULT_MASK_COLOUR = 0xDD335075;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetRect = new Rect();
    private final int[] location = new int[2];
    private final LinearLayout contentBox;
    private final TextView dismissView;

    private View target;
    private int contentLayout;
    private View contentView;
    private boolean rectangleShape;
    private int maskColour = DEFAULT_MASK_COLOUR;
    private CharSequence contentText;
    private int delay;
    private String singleUseId;
    private boolean showing;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float density = context.getResources().getDisplayMetrics().density;
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * density);
        contentBox.setPadding(pad, pad, pad, pad);
        dismissView = new TextView(context);
        dismissView.setTextColor(0xFFFFFFFF);
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissView.setPadding(pad, pad / 2, pad, pad / 2);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void setContentLayout(int layoutRes) {
        contentLayout = layoutRes;
        contentBox.removeAllViews();
        contentView = null;
        if (layoutRes != 0) {
            contentView = LayoutInflater.from(getContext()).inflate(layoutRes, contentBox, false);
            contentBox.addView(contentView);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        contentBox.addView(dismissView, lp);
    }

    private boolean hasFired() {
        return singleUseId != null && prefs().getBoolean(STATUS_PREFIX + singleUseId, false);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean show(final Activity activity) {
        if (hasFired() || showing) {
            return false;
        }
        showing = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || getParent() != null) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
        return true;
    }

    /** Removes the overlay and, with singleUse, remembers it was seen. */
    public void hide() {
        // The overlay is taken off the window at once here, while the library fades it out first
        // when animation is on.
        if (singleUseId != null) {
            prefs().edit().putBoolean(STATUS_PREFIX + singleUseId, true).apply();
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        showing = false;
    }

    private void updateTargetRect() {
        if (target == null || target.getWidth() == 0) {
            targetRect.setEmpty();
            return;
        }
        target.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        getLocationInWindow(location);
        left -= location[0];
        top -= location[1];
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        targetRect.set(left - pad, top - pad, left + target.getWidth() + pad, top + target.getHeight() + pad);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTargetRect();
        int height = bottom - top;
        int boxHeight = contentBox.getMeasuredHeight();
        int boxTop;
        if (targetRect.isEmpty()) {
            boxTop = (height - boxHeight) / 2;
        } else if (targetRect.centerY() < height / 2) {
            boxTop = targetRect.bottom;
        } else {
            boxTop = targetRect.top - boxHeight;
        }
        boxTop = Math.max(0, Math.min(boxTop, height - boxHeight));
        contentBox.layout(0, boxTop, right - left, boxTop + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColour);
        if (!targetRect.isEmpty()) {
            if (rectangleShape) {
                canvas.drawRect(targetRect, clearPaint);
            } else {
                float radius = Math.max(targetRect.width(), targetRect.height()) / 2f;
                canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), radius, clearPaint);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is swallowed here, so only the dismiss text closes the overlay. The library
        // can also be set to dismiss on any touch and to pass touches through to the target.
        return true;
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity, int layoutRes) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
            showcaseView.setContentLayout(layoutRes);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setcontentView(int layoutRes) {
            if (layoutRes != showcaseView.contentLayout) {
                showcaseView.setContentLayout(layoutRes);
            }
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.rectangleShape = true;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissView.setText(dismissText);
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.maskColour = maskColour;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentText = text;
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            showcaseView.delay = delayInMillis;
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
