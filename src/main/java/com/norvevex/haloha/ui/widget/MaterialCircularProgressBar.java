/*
 * A ProgressBar subclass that adds no behaviour of its own: each of its three constructors passes
 * its arguments to the matching ProgressBar constructor and then calls initialize, whose body is
 * empty.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MaterialCircularProgressBar extends ProgressBar {

    private MaterialCircularProgressDrawable mProgressDrawable;

    public MaterialCircularProgressBar(Context context) {
        super(context);
        initialize();
    }

    public MaterialCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MaterialCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
    }

}
