/*
 * Adjusts an Activity window's system bars: a translucent status bar, an immersive full-screen
 * mode, and dark or light status bar text. StatusBarLightMode tries the two reflective helpers in
 * turn, falls back to the standard light-status-bar flag on API 23 and up, and reports which path
 * took effect. The helpers turn any reflective failure into false.
 */
package com.norvevex.haloha.assist.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * 设置透明状态栏
     * @param activity
     */
    public static void transparencyBar(Activity activity) {
        // Below API 19 nothing happens; the flag is passed as both value and mask, so other window
        // flags stay as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }


    /**
     * 设置系统UI显示模式
     * @param enabled true 沉浸式全屏并隐藏导航栏，false 恢复默认
     */
    public static void setSystemUI(Activity activity,boolean enabled) {
        // Below API 21 both modes do nothing, since the bar-color setters used here need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if (enabled) {

                // Status bar color only applies when the window draws system bar backgrounds and
                // the translucent flags are off, hence the clear and add before the colors are
                // set.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 布局延伸到状态栏和导航栏下，并以粘性沉浸模式隐藏导航栏
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                window.setNavigationBarColor(Color.TRANSPARENT);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // Only the decor view flags are reset; the window flags and transparent colors set
                // when enabling remain.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            }

        }
    }
    /**
     * 设置状态栏字体颜色
     * @param lightMode true 状态栏字体变为深色 false 状态栏字体变为白色
     * @return 1:MIUI 2:Flyme 3:android6.0
     */
    public static int StatusBarLightMode(Activity activity, boolean lightMode) {
        // Returns 0 below API 19, or when both helpers fail before API 23. For example, on API 23
        // with both helpers returning false, the standard bit is toggled and 3 is returned.
        int result=0;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            if(MIUISetStatusBarLightMode(activity.getWindow(), lightMode)){
                result=1;
            }else if(FlymeSetStatusBarLightMode(activity.getWindow(), lightMode)){
                result=2;
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                View decorView = activity.getWindow().getDecorView();
                int systemUi = decorView.getSystemUiVisibility();
                if (lightMode) {
                    systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    systemUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // Skips the write when the bit already has the requested state.
                if (systemUi != decorView.getSystemUiVisibility()) {
                    decorView.setSystemUiVisibility(systemUi);
                }
                result=3;
            }
        }
        return result;
    }
    /**
     * 通过反射设置Flyme状态栏图标颜色
     * @param window 需要设置的窗口
     * @param dark 是否把状态栏图标设为深色
     * @return 成功执行返回true
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up by name; if either is absent, the exception is
                // swallowed and false is returned.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Edits to lp reach the window only once the attributes are set back.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * 通过反射设置MIUI状态栏字体颜色
     * @param window 需要设置的窗口
     * @param darkmode 是否把状态栏字体设为深色
     * @return boolean 成功执行返回true
     *
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;

                // Throws on devices lacking this class, so the method then returns false without
                // touching the window.
                Class stockClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");

                Field field = stockClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");

                darkModeFlag = field.getInt(stockClass);

                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets it,
                    // while 0 under the same mask clears just that bit.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏字体设为深色
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除深色字体

                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
}
