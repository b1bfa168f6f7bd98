/*
 * Replaces a menu item's icon with a copy tinted to the given color, built through
 * DrawableHelper's chained withColor, withDrawable and tint calls; a null context or item leaves
 * the item unchanged.
 */
package com.norvevex.haloha.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.norvevex.haloha.assist.DrawableHelper;

public class MenuUtil {

    public static void menuTintColor(Context context, MenuItem item, int color) {
        if (context == null || item == null) return;
        Drawable originalDrawable = item.getIcon();
        DrawableHelper drawableHelper = DrawableHelper.withContext(context);
        Drawable colorDrawable = drawableHelper
                .withColor(color)
                .withDrawable(originalDrawable)
                .tint().get();
        item.setIcon(colorDrawable);
    }

}
