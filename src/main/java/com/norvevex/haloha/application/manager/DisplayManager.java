/*
 * Holds a fixed palette of six color resource IDs, set up in onCreate, and offers screen metric
 * helpers that read the application's current DisplayMetrics. It is found through NLManagers by
 * key, and getRandomColor needs onCreate to have run first.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.util.DisplayMetrics;

import com.norvevex.haloha.R;
import com.velrinix.engine.application.BaseManager;

public class DisplayManager extends BaseManager {

    /**
     * Holds resource IDs, not color values; callers must resolve the ID before use.
     */
    private int[] colors;
    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        colors = new int[]{R.color.bg_type_11,R.color.bg_type_12,
                R.color.bg_type_13,R.color.bg_type_14,R.color.bg_type_15,R.color.bg_type_16
        };
    }

    public static DisplayManager getInstance() {
        return (DisplayManager) NLManagers.getManager("lib.manager.display");
    }

    public int getRandomColor(){
        // Math.random() is in [0, 1), so the index is 0 to 5 and stays inside the six entries.
        int X = (int)((Math.random()) * 6);
        return colors[X];
    }

    public int dip2px(float dpValue) {
        final float scale = getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public float getDensity() {
        return getApplication().getResources().getDisplayMetrics().density;
    }

    public float getScreenHight() {
        return getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    public float getScreenRatio() {
        DisplayMetrics dm = getApplication().getResources().getDisplayMetrics();
        // Width over height of the current metrics, e.g. 1080 / 1920 = 0.5625, so the value
        // changes when the device is rotated.
        return ((float)dm.widthPixels) / ((float)dm.heightPixels);
    }

    public float getScreenWidth() {
        return getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public int px2dip(float pxValue) {
        final float scale = getApplication().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
