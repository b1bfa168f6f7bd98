/*
 * Extends LinkMovementMethod with a BackgroundColorSpan laid over the clickable span under the
 * finger and taken off again when the touch ends. mBgSpan is the only highlight this class adds,
 * and setBgSpan and removeBgSpan keep it to one at a time. Clicking the link itself is still left
 * to LinkMovementMethod.
 */
package com.norvevex.haloha.ui.spannable;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for comment text: while a clickable span is pressed it gets the pressed
 * background, and it is clicked on release; the clicked colour stays on the span until then.
 */
public class CommentMovementMethod extends LinkMovementMethod {

    private final int clickedBgColor;
    private final int pressedBgColor;
    /**
     * The highlight currently in the buffer, or null; removeBgSpan needs this same object to take
     * it out again.
     */
    private BackgroundColorSpan mBgSpan;

    public CommentMovementMethod(int clickedBgColor, int pressedBgColor) {
        this.clickedBgColor = clickedBgColor;
        this.pressedBgColor = pressedBgColor;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            ClickableSpan[] links = findLinks(widget, buffer, event);
            if (links.length > 0) {
                // When spans overlap, only the first span at the touched offset is highlighted.
                setBgSpan(buffer, links[0], pressedBgColor);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan[] links = findLinks(widget, buffer, event);
            if (links.length > 0) {
                setBgSpan(buffer, links[0], clickedBgColor);
            }
            // The superclass clicks the link under the finger; the highlight is removed only after
            // it returns.
            boolean handled = super.onTouchEvent(widget, buffer, event);
            removeBgSpan(buffer);
            return handled;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            removeBgSpan(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private ClickableSpan[] findLinks(TextView widget, Spannable buffer, MotionEvent event) {
        // Turns view coordinates into layout coordinates by removing padding and adding scroll,
        // then maps them to a line and a character offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        return buffer.getSpans(off, off, ClickableSpan.class);
    }

    private void setBgSpan(Spannable buffer, ClickableSpan link, int color) {
        // Removing first keeps at most one highlight span in the buffer.
        removeBgSpan(buffer);
        mBgSpan = new BackgroundColorSpan(color);
        buffer.setSpan(mBgSpan, buffer.getSpanStart(link), buffer.getSpanEnd(link), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void removeBgSpan(Spannable buffer) {
        if (mBgSpan != null) {
            buffer.removeSpan(mBgSpan);
            mBgSpan = null;
        }
    }
}
