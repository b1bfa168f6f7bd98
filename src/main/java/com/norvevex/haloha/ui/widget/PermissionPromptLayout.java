/*
 * Custom RelativeLayout that fills itself from the permission_layer layout and shows a primary
 * line, a secondary line and an open button. The constructors read optional color and size
 * attributes into fields before inflating. onFinishInflate then looks up the three TextViews and
 * applies only the fields that hold a nonzero color or a positive size. The text and listener
 * setters act only after those views have been found.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevex.haloha.R;

public class PermissionPromptLayout extends RelativeLayout {

    private TextView mPrimaryText;
    private TextView mScondaryText;
    private TextView mBtnOpen;

    /**
     * These stay 0 unless set, and onFinishInflate reads 0 as "not given", so a color value of 0
     * is never applied.
     */
    private int mPrimaryTextColor;
    private float mPrimaryTextSize;
    private int mScondaryTextColor;
    private float mScondaryTextSize;
    private int mBtnTextColor;
    private float mBtnTextSize;

    public PermissionPromptLayout(Context context,
                                         AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public PermissionPromptLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * Attributes are read before inflating, so the stored values exist by the time onFinishInflate
     * applies them.
     */
    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
        // With attachToRoot set to true, the inflated views become children of this layout, which
        // onFinishInflate then searches by id.
        LayoutInflater.from(context).inflate(R.layout.permission_layer, this, true);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        // Without attributes, as with the one-argument constructor, every styling field keeps 0
        // and nothing is restyled.
        if (attrs == null ) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PermissionPromptLayout, 0, 0);
        if (a.hasValue(R.styleable.PermissionPromptLayout_primaryTextColor)) {
            setPrimaryTextColor(a.getColor(R.styleable.PermissionPromptLayout_primaryTextColor,0));
        }
        if (a.hasValue(R.styleable.PermissionPromptLayout_primaryTextSize)) {
            // Read as a plain float and later passed to TextView.setTextSize(float), which treats
            // it as scaled pixels, so 14 gives 14sp.
            setPrimaryTextSize(a.getFloat(R.styleable.PermissionPromptLayout_primaryTextSize,0f));
        }
        if (a.hasValue(R.styleable.PermissionPromptLayout_scondaryTextColor)) {
            setScondaryTextColor(a.getColor(R.styleable.PermissionPromptLayout_scondaryTextColor,0));
        }
        if (a.hasValue(R.styleable.PermissionPromptLayout_scondaryTextSize)) {
            setScondaryTextSize(a.getFloat(R.styleable.PermissionPromptLayout_scondaryTextSize,0f));
        }
        if (a.hasValue(R.styleable.PermissionPromptLayout_btnTextColor)) {
            setBtnTextColor(a.getColor(R.styleable.PermissionPromptLayout_btnTextColor,0));
        }
        if (a.hasValue(R.styleable.PermissionPromptLayout_btnTextSize)) {
            setBtnTextSize(a.getFloat(R.styleable.PermissionPromptLayout_btnTextSize,0f));
        }
        a.recycle();
    }

    /**
     * Only stores the value, which reaches the view in onFinishInflate, so a call made after that
     * point leaves the screen unchanged.
     */
    public void setPrimaryTextColor(int color) throws IllegalArgumentException {
        mPrimaryTextColor = color;
    }
    public void setPrimaryTextSize(float size) throws IllegalArgumentException {
        mPrimaryTextSize = size;
    }
    public void setScondaryTextColor(int color) throws IllegalArgumentException {
        mScondaryTextColor = color;
    }
    public void setScondaryTextSize(float size) throws IllegalArgumentException {
        mScondaryTextSize = size;
    }
    public void setBtnTextColor(int color) throws IllegalArgumentException {
        mBtnTextColor = color;
    }
    public void setBtnTextSize(float size) throws IllegalArgumentException {
        mBtnTextSize = size;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If an id is missing, the field stays null. A styling call below on that field then
        // throws NullPointerException, while the text setters skip it.
        mPrimaryText = (TextView) findViewById(R.id.primary_title);
        mScondaryText = (TextView) findViewById(R.id.secondary_title);
        mBtnOpen = (TextView) findViewById(R.id.btn_open);

        // Each style applies only when set, meaning a color other than 0 or a size above 0;
        // otherwise the layout's own value stays.
        if (mPrimaryTextColor != 0 ) mPrimaryText.setTextColor(mPrimaryTextColor);
        if (mPrimaryTextSize > 0) mPrimaryText.setTextSize(mPrimaryTextSize);
        if (mScondaryTextColor != 0 ) mScondaryText.setTextColor(mScondaryTextColor);
        if (mScondaryTextSize > 0) mScondaryText.setTextSize(mScondaryTextSize);
        if (mBtnTextColor != 0 ) mBtnOpen.setTextColor(mBtnTextColor);
        if (mBtnTextSize > 0) mBtnOpen.setTextSize(mBtnTextSize);

        mBtnOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Before onFinishInflate the view is null, so the text is dropped rather than kept for later.
     */
    public void setPrimaryText(String text) {
        if ( mPrimaryText != null ) mPrimaryText.setText(text);
    }
    public void setPrimaryText(int id) {
        // An id that cannot be resolved makes getString throw; the exception is caught and the
        // current text stays as it was.
        try {
            if ( mPrimaryText != null ) mPrimaryText.setText(getContext().getString(id));
        } catch (Exception e) {}
    }

    public void setScondaryText(String text) {
        if ( mScondaryText != null ) mScondaryText.setText(text);
    }
    public void setScondaryText(int id) {
        try {
            if ( mScondaryText != null ) mScondaryText.setText(getContext().getString(id));
        } catch (Exception e) {}
    }

    public void setBtnText(String text) {
        if ( mBtnOpen != null ) mBtnOpen.setText(text);
    }
    public void setBtnText(int id) {
        try {
            if ( mBtnOpen != null ) mBtnOpen.setText(getContext().getString(id));
        } catch (Exception e) {}
    }

    /**
     * Replaces the listener installed in onFinishInflate. If called before the button is found, it
     * does nothing.
     */
    public void setBtnOpenClickListener(View.OnClickListener l) {
        if ( mBtnOpen != null ) mBtnOpen.setOnClickListener(l);
    }
}
