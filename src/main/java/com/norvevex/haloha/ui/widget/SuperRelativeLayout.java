/*
 * Builds this layout's background from XML attributes. initAttr reads colours, border, corner and
 * shadow settings into fields, then setViewBackground wraps a drawable from getGradientDrawable in
 * a StateListDrawable and installs it. Above Lollipop, touch feedback is a RippleDrawable masked
 * by getShape; on older platforms a solid pressedColor drawable is added as the pressed state.
 * With shadows on, getGradientDrawable stacks a blurred shape from createShadowBitmap under the
 * content. The constructor must read the attributes before building, because every builder reads
 * the fields.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvevex.haloha.R;

public class SuperRelativeLayout extends RelativeLayout{

    /**
     * Defaults to true so touch feedback is on unless the attribute turns it off; initAttr uses
     * the same default.
     */
    private boolean isSetState = true;
    private int strokeColor;
    private float roundRadius;
    private boolean isShadow;
    private float shadowLeftSide;
    private float shadowRightSide;
    private float shadowTopSide;
    private float shadowRadius;
    private int gradientColor;
    private float shadowBottomSide;
    private int strokeWidth;
    private int shadowColor;
    private int defaultColor;
    private int pressedColor;
    private int rippleColor;
    private boolean isBorder;

    public SuperRelativeLayout(Context context) {
        this(context,null);
    }

    public SuperRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SuperRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttr(attrs, context);
        setViewBackground();
    }

    private void initAttr(AttributeSet attrs, Context context) {
        // The numeric indices below are positions in R.styleable.SuperRelativeLayout, so they must
        // follow that styleable's attribute order; dimensions come back as whole pixels and are
        // stored in floats.
        TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.SuperRelativeLayout);

        if(attribute == null){
            return;
        }

        try {

            defaultColor = attribute.getColor(0, getResources().getColor(R.color.white));
            pressedColor = attribute.getColor(5, getResources().getColor(R.color.commen_blue));
            strokeColor = attribute.getColor(14, Color.BLACK);
            rippleColor = attribute.getColor(6, getResources().getColor(R.color.commen_blue));
            gradientColor = attribute.getColor(1, 0);

            isBorder = attribute.getBoolean(2, false);
            isSetState = attribute.getBoolean(3, true);
            roundRadius = attribute.getDimensionPixelOffset(7, 0);
            strokeWidth = attribute.getDimensionPixelOffset(15, 0);

            isShadow = attribute.getBoolean(4, false);
            shadowColor = attribute.getColor(9, Color.parseColor("#33488CFF"));
            shadowRadius = attribute.getDimensionPixelOffset(11, 0);
            shadowLeftSide = attribute.getDimensionPixelOffset(10, 0);
            shadowTopSide = attribute.getDimensionPixelOffset(13, 0);
            shadowRightSide = attribute.getDimensionPixelOffset(12, 0);
            shadowBottomSide = attribute.getDimensionPixelOffset(8, 0);
        } finally {
            // Recycled in finally so the TypedArray goes back to the pool even if a read throws.
            attribute.recycle();
        }
    }

    private void setViewBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable defaultDrawable;

        // Strictly greater than, so Lollipop itself (API 21) takes the older path without a
        // ripple; on this branch pressedColor is unused and the ripple shows rippleColor over the
        // normal background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = ColorStateList.valueOf(rippleColor);
            if (isSetState) {
                // getShape supplies the ripple mask, keeping the ripple inside the view's outline
                // and corner radius.
                defaultDrawable = new RippleDrawable(colorStateList, getGradientDrawable(defaultColor, gradientColor == 0 ? 0 : gradientColor), getShape());
            } else {
                defaultDrawable = getGradientDrawable(defaultColor, gradientColor == 0 ? 0 : gradientColor);
            }
        } else {
            defaultDrawable = getGradientDrawable(defaultColor, gradientColor == 0 ? 0 : gradientColor);

            if (isSetState) {
                // Added before the catch-all entry below because a StateListDrawable uses the
                // first entry whose states match.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getGradientDrawable(pressedColor, 0));
            }
        }


        // An empty state set matches every state, so this entry must stay last.
        stateListDrawable.addState(new int[] {}, defaultDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
    }


    /**
     * The parameters drive only the solid branch; the two-colour branch reads the fields. For
     * example, the pressed call passes gradientColor 0 and so always gets a solid pressedColor
     * fill.
     */
    private Drawable getGradientDrawable(final int defaultColor, final int gradientColor) {
        int[] defaultColor1;
        GradientDrawable drawable;

        if (gradientColor != 0) {
            defaultColor1 = new int[] {this.defaultColor, this.gradientColor};
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, defaultColor1);
        } else {
            drawable = new GradientDrawable();
            drawable.setColor(defaultColor);
        }

        if (isBorder) {
            drawable.setStroke(strokeWidth, strokeColor);
        }

        if (roundRadius != 0) {
            drawable.setCornerRadius(roundRadius);
        }

        if (isShadow) {
            // Software layer so the Paint shadow layer in createShadowBitmap is drawn; with
            // hardware acceleration, older platforms draw shadow layers only for text.
            setLayerType(LAYER_TYPE_SOFTWARE, null);

            Drawable shadow = createShadowBitmap(roundRadius, shadowRadius, shadowColor, 0);
            Drawable[] drawables = {shadow, drawable};

            LayerDrawable layerDrawable = new LayerDrawable(drawables);

            // The shadow layer fills the whole bounds while the content layer (index 1) is inset
            // by the side values; with 10 px on every side of a 200x100 view, the background is
            // 180x80 and the shadow shows around it.
            layerDrawable.setLayerInset(1, (int) shadowLeftSide, (int) shadowTopSide,
                    (int) shadowRightSide, (int) shadowBottomSide);

            return layerDrawable;
        }

        return drawable;
    }

    private Drawable getShape() {
        return new ShapeDrawable(new RectShape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Uses the view's size rather than the drawable bounds, and reads roundRadius at
                // draw time.
                float width = getWidth();
                float height = getHeight();
                RectF rectF = new RectF(0, 0, width, height);

                if (roundRadius != 0) {
                    canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);
                } else {
                    canvas.drawRect(rectF, paint);
                }
            }
        });
    }

    private Drawable createShadowBitmap(final float roundRadius, final float shadowRadius, final int shadowColor, final int fillColor) {
        return new ShapeDrawable(new RectShape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                float width = getWidth();
                float height = getHeight();
                // Inset by shadowRadius on each side so the blur stays inside the bounds: a 100x50
                // view with radius 8 gives a rect from (8,8) to (92,42).
                RectF rectF = new RectF(shadowRadius, shadowRadius, width-shadowRadius, height-shadowRadius);

                Paint shadowPaint = new Paint();
                shadowPaint.setDither(true);
                shadowPaint.setColor(fillColor);
                shadowPaint.setStyle(Paint.Style.FILL);
                // Skipped in the layout editor preview, which then draws only the plain fill.
                if (!isInEditMode()) {
                    shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor);
                }

                canvas.drawRoundRect(rectF, roundRadius, roundRadius, shadowPaint);
            }
        });
    }
}
