/*
 * Finds the ClickableSpan under a DOWN or UP touch by mapping the touch point into the text
 * layout. A DOWN on a span is claimed so that the UP is delivered, and the UP fires the first span
 * found. One lazily created instance serves every TextView.
 */
package com.norvevex.haloha.assist;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Passes taps on a ClickableSpan to the span, and nothing else: touches elsewhere are left to the
 * view, and no link is highlighted or selected.
 */
public class SimpleClickMovementMethod extends LinkMovementMethod {

    /**
     * Created on first use without locking; it holds no fields, so a second instance created by a
     * race would behave identically.
     */
    private static SimpleClickMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleClickMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // MOVE, CANCEL and other actions return false so the view handles them.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        // Turns view coordinates into layout coordinates. Example: a touch at x=50 with 16 px left
        // padding and scrollX 0 gives 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        // No span at that offset returns false, so the tap goes on to the view's own handling.
        if (spans.length == 0) {
            return false;
        }
        // DOWN only returns true, which keeps the following UP coming to this method.
        if (action == MotionEvent.ACTION_UP) {
            spans[0].onClick(widget);
        }
        return true;
    }
}
