/*
 * Lays out tag labels left to right and wraps them onto new rows. addTag builds a rounded TextView
 * for each tag and stores the trimmed text as the view's tag, which getTags reads back; addTags
 * and setTags both go through addTag. onMeasure and onLayout walk the children in the same order
 * with the same wrap rule and spacing, so the measured size fits the positions laid out.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag cloud: each tag is a small label, and labels wrap onto new rows when a row is full.
 * Unless setHideDelete(true) is called, a label shows a "×" and tapping it removes the tag, which
 * is reported with the number of tags left.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Gap between labels and between rows, also used for label padding and corner radius: 8dp,
     * e.g. 16px at density 2.
     */
    private final int spacing;
    /**
     * Read only when a label is created, so changing it later leaves labels already added as they
     * were.
     */
    private boolean hideDelete;
    private OnTagChangeListener onTagChangeListener;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = Math.round(8 * getResources().getDisplayMetrics().density);
    }

    public void setHideDelete(boolean hideDelete) {
        this.hideDelete = hideDelete;
    }

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        this.onTagChangeListener = onTagChangeListener;
    }

    /**
     * Empty or blank tags are skipped, so "".split(",") adds nothing.
     */
    public void addTag(String tag) {
        if (tag == null || TextUtils.isEmpty(tag.trim())) {
            return;
        }
        final String text = tag.trim();
        TextView tv = new TextView(getContext());
        tv.setTag(text);
        // Only the shown text gets the " ×" suffix; the view tag keeps the bare text, so getTags
        // returns tags without it.
        tv.setText(hideDelete ? text : text + " \u00d7");
        tv.setTextColor(Color.DKGRAY);
        int padH = spacing;
        int padV = spacing / 2;
        tv.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFEEEEEE);
        bg.setCornerRadius(spacing);
        tv.setBackground(bg);
        if (!hideDelete) {
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is removed before the listener runs, so getChildCount already
                    // leaves it out: removing one of three labels reports 2, with the trimmed text
                    // captured when the label was made.
                    removeView(v);
                    if (onTagChangeListener != null) {
                        onTagChangeListener.onTagChange(getChildCount(), text);
                    }
                }
            });
        }
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTags(List<String> tags) {
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            addTag(tag);
        }
    }

    /**
     * Replaces every tag shown; null clears them.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        addTags(tags);
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Reads the trimmed text that addTag stored; GONE children are included here, though
            // measuring and layout skip them.
            tags.add((String) getChildAt(i).getTag());
        }
        return tags;
    }

    /**
     * The tags joined with ",", e.g. "a,b"; "" when there are none.
     */
    public String getTagsStr() {
        return TextUtils.join(",", getTags());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width a row may use once padding is taken off.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width nothing wraps, and all labels share one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row wraps only if it already holds a label, so a label wider than maxWidth gets a
            // row to itself rather than leaving an empty row. With maxWidth 200, spacing 16 and
            // labels 120 and 100, x is 136 after the first label, and 136 + 100 = 236 > 200 starts
            // a new row.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // Subtracting spacing drops the gap after the row's last label, so widest is the
            // content width of the widest row.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        // The rows above, with their gaps, are already counted; only the last row's height is
        // still missing.
        height += rowHeight;
        // resolveSize keeps the content size under AT_MOST unless it is larger, and takes the
        // spec's size under EXACTLY.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in this view's own coordinates, taken from the width actually given (r - l)
        // and not from the measure spec.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is onMeasure's wrap test shifted by the left padding, so rows break at the same
            // labels when the final width matches the measured one.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagChangeListener {
        /**
         * count is the number of labels left after the removal; tag is the removed label's trimmed
         * text.
         */
        void onTagChange(int count, String tag);
    }
}
