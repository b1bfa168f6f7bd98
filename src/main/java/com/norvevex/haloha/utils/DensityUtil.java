package com.norvevex.haloha.utils;

import android.content.Context;

/**
 * Static dp/pixel helpers for code that holds a Context rather than a manager.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        return BitmapUtil.dp2px(context, dpValue);
    }

    /**
     * Current screen width in pixels; it changes with rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
