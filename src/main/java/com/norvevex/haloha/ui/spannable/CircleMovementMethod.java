package com.norvevex.haloha.ui.spannable;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Handles taps on a comment row's text. A touch on a clickable span (a user name) highlights
 * that span with the pressed colour and clicks it on release. A touch elsewhere highlights the
 * whole row with the clicked colour and is left to the row: isPassToTv() then reports true, so
 * the row's own tap handling runs.
 */
public class CircleMovementMethod extends BaseMovementMethod {

    private final int clickedBgColor;
    private final int pressedBgColor;
    private BackgroundColorSpan mBgSpan;
    private ClickableSpan[] mClickLinks;
    private boolean isPassToTv = true;

    public CircleMovementMethod(int clickedBgColor, int pressedBgColor) {
        this.clickedBgColor = clickedBgColor;
        this.pressedBgColor = pressedBgColor;
    }

    public boolean isPassToTv() {
        return isPassToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            mClickLinks = buffer.getSpans(off, off, ClickableSpan.class);
            if (mClickLinks.length > 0) {
                isPassToTv = false;
                int start = buffer.getSpanStart(mClickLinks[0]);
                int end = buffer.getSpanEnd(mClickLinks[0]);
                Selection.setSelection(buffer, start, end);
                mBgSpan = new BackgroundColorSpan(pressedBgColor);
                buffer.setSpan(mBgSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                isPassToTv = true;
                widget.setBackgroundColor(clickedBgColor);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (mClickLinks != null && mClickLinks.length > 0) {
                mClickLinks[0].onClick(widget);
            }
            clear(widget, buffer);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clear(widget, buffer);
        }
        return !isPassToTv || super.onTouchEvent(widget, buffer, event);
    }

    private void clear(TextView widget, Spannable buffer) {
        if (mBgSpan != null) {
            buffer.removeSpan(mBgSpan);
            mBgSpan = null;
        }
        mClickLinks = null;
        Selection.removeSelection(buffer);
        widget.setBackgroundColor(Color.TRANSPARENT);
    }
}
