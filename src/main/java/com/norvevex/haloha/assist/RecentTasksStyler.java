package com.norvevex.haloha.assist;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;

import com.norvevex.haloha.R;

/**
 * Gives an activity's entry in the recent-tasks screen the app's name, launcher icon and the
 * theme's primary colour.
 */
public class RecentTasksStyler {

    private RecentTasksStyler() {
    }

    public static void styleRecentTasksEntry(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        TypedValue value = new TypedValue();
        int color = 0;
        if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
            // The task colour must be opaque.
            color = value.data | 0xFF000000;
        }
        activity.setTaskDescription(new ActivityManager.TaskDescription(label, icon, color));
    }
}
