/*
 * Caches the device form factor, a device identifier and the app version name when the manager is
 * created, and answers device, screen and vendor-specific questions from those values and from
 * android.os.Build. DeviceManager is looked up by key through NLManagers, and the nested NLDevices
 * class offers static shortcuts that all route through getDefault(). The form factor is a bit
 * field read from a styled resource attribute, so phone/tablet answers depend on which
 * R.style.DeviceType values the build resolves. The cached values are only filled by onCreate, so
 * the getters return null or 0 before it has run.
 */
package com.norvevex.haloha.application.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.norvevex.haloha.R;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.toolkit.util.DeviceUtil;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceManager extends BaseManager {

    public static DeviceManager getDefault() {
        // Looks the manager up by its registry key and casts it, so every NLDevices method relies
        // on this key having been registered with a DeviceManager.
        return (DeviceManager) NLManagers.getManager("lib.manager.device");
    }

    /** Utility class to print some device info. */
    public static final class NLDevices {
        private NLDevices() {}

        public static void printDeviceInfo() {
            final Resources resources = getDefault().getResources();
            Log.d(TAG, "widthPixels=" + resources.getDisplayMetrics().widthPixels + "\n" + "heightPixels="
                    + resources.getDisplayMetrics().heightPixels + "\n" + "density="
                    + resources.getDisplayMetrics().density + "\n" + "densityDpi="
                    + resources.getDisplayMetrics().densityDpi);
        }

        /**
         * 获取设备类型
         */
        public static int getDeviceType() {
            return getDefault().getDeviceType();
        }

        /**
         * 获取设备类型
         */
        public static String getDeviceTypeStr() {
            // Tests the phone bit first, then any tablet bit; e.g. type 8 gives 8 & 1 = 0, then 8
            // & 28 = 8, so "tablet", while a type with no known bit (0) falls through to "phone".
            int deviceType = getDefault().getDeviceType();
            if ((deviceType & DEVICE_TYPE_MASK_PHONE) != 0) {
                return DEVICE_TYPE_PHONE_STR;
            } else if ((deviceType & DEVICE_TYPE_MASK_TABLET) != 0) {
                return DEVICE_TYPE_TABLET_STR;
            }
            return DEVICE_TYPE_PHONE_STR;
        }

        /**
         * 设备 是否phone
         */
        public static boolean isPhone() {
            // Goes through the string form, so a type with no recognised bit still counts as a
            // phone here.
            String deviceType = getDeviceTypeStr();
            if (DEVICE_TYPE_PHONE_STR.equalsIgnoreCase(deviceType)) {
                return true;
            }
            return false;
        }

        /**
         * 设备 是否tablet
         */
        public static boolean isTablet() {
            String deviceType = getDeviceTypeStr();
            if (DEVICE_TYPE_TABLET_STR.equalsIgnoreCase(deviceType)) {
                return true;
            }
            return false;
        }

        /**
         * 是否是7英寸的平板
         */
        public static boolean is7InchTablet() {
            // A single bit test, so a type value may carry several tablet bits at once and match
            // more than one size check.
            int deviceType = getDefault().getDeviceType();
            return (deviceType & DEVICE_TYPE_TABLET_7_INCH) != 0;
        }

        /**
         * 是否是9英寸的平板
         */
        public static boolean is9InchTablet() {
            int deviceType = getDefault().getDeviceType();
            return (deviceType & DEVICE_TYPE_TABLET_9_INCH) != 0;
        }

        /**
         * 是否是10英寸的平板
         */
        public static boolean is10InchTablet() {
            int deviceType = getDefault().getDeviceType();
            return (deviceType & DEVICE_TYPE_TABLET) != 0;
        }

        /**
         * @return 返回移动客户端设备的唯一标识
         */
        public static String getDeviceId() {
            return getDefault().getDeviceId();
        }

        /**
         * 获取设备型号，如 Nexus One 等.
         */
        public static final String getBuildModel() {
            return Build.MODEL;
        }

        /**
         * 获取设备品牌，如 MIUI 等.
         */
        public static final String getBuildBrand() {
            return Build.BRAND;
        }

        /**
         * 获取手机制造商，如 samsung 等.
         */
        public static final String getBuildManufacturer() {
            return Build.MANUFACTURER;
        }

        /**
         * 获取手机产品，如HTC等.
         * 
         * @return 手机名称
         */
        public static final String getBuildProduct() {
            return Build.PRODUCT;
        }

        /**
         * 获取手机操作系统版本
         * 
         * @return "android_" 加系统版本号
         */
        public static final String getOS() {
            return "android_" + Build.VERSION.RELEASE;
        }

        public static String getDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the maker name, e.g. manufacturer "abc" with model "X1" gives "Abc
            // X1", and model "abc X1" alone gives "Abc X1".
            return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
        }

        private static String capitalize(final String line) {
            // An empty or null input yields "" instead of failing on charAt(0).
            if (TextUtils.isEmpty(line)) {
                return "";
            }
            char first = line.charAt(0);
            // Only the first character is changed; the rest keeps its original case.
            return Character.isUpperCase(first) ? line : Character.toUpperCase(first) + line.substring(1);
        }

        /** 获取应用程序版本名称(e.g. 2.1) */
        public static String getApplicationVersionName() {
            return getDefault().getApplicationVersionName();
        }

        /** Android设备信息 */
        public static String getDeviceInfo() {
            return getDefault().getDeviceInfo();
        }
    }

    private static final String TAG = "DeviceManager";

    /**
     * Type values are bit flags, so they are tested with & rather than compared with ==.
     */
    public static final int DEVICE_TYPE_MASK_PHONE = 1; // 0x00000001
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Combines the three tablet bits (4, 8, 16 = 28), so a value carrying any tablet bit matches
     * this mask.
     */
    public static final int DEVICE_TYPE_MASK_TABLET = 4 | 8 | 16; // 0x0000001C
    public static final int DEVICE_TYPE_TABLET = 4;
    public static final int DEVICE_TYPE_TABLET_7_INCH = 8;
    public static final int DEVICE_TYPE_TABLET_9_INCH = 16;

    /**
     * Device type phone string.
     */
    public static final String DEVICE_TYPE_PHONE_STR = "phone";
    /**
     * Device type tablet string.
     */
    public static final String DEVICE_TYPE_TABLET_STR = "tablet";

    /**
     * Filled once in onCreate and returned as-is afterwards; nothing here refreshes them.
     */
    private String mDeviceId;
    private int mDeviceType;
    private String mApplicationVersionName;

    private String mCarrier;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // The type is read from the application context, so it reflects the resources in effect at
        // creation, not any later configuration change.
        this.mDeviceType = getDeviceType(application);
        this.mDeviceId = DeviceUtil.getDeviceId(application);
        this.mApplicationVersionName = DeviceUtil.getAppVersionName(application);

    }

    /**
     * With mDeviceType still 0 before onCreate, this returns false, so adjustOrientation would
     * pick landscape.
     */
    public boolean isPhone() {
        return (mDeviceType & DEVICE_TYPE_MASK_PHONE) != 0;
    }

    /**
     * Return device type.
     *
     * @return One of {@link #DEVICE_TYPE_PHONE} or any bitmap of
     *         {@link #DEVICE_TYPE_TABLET_7_INCH}, {@link #DEVICE_TYPE_TABLET_9_INCH} and {@link #DEVICE_TYPE_TABLET}.
     */
    public int getDeviceType() {
        return this.mDeviceType;
    }

    /**
     * 设备信息
     */
    public String getDeviceInfo() {
        // Produces a single comma-separated key=value line such as "BRAND=x,MODEL=y,SDK_INT=n,..."
        // suitable for logs.
        final StringBuffer sb = new StringBuffer();
        sb.append("BRAND=").append(Build.BRAND);
        sb.append(",MODEL=").append(Build.MODEL);
        sb.append(",SDK_INT=").append(Build.VERSION.SDK_INT);
        sb.append(",PRODUCT=").append(Build.PRODUCT);
        sb.append(",MANUFACTURER=").append(Build.MANUFACTURER);
        sb.append(",DISPLAY=").append(Build.DISPLAY);
        sb.append(",DEVICE=").append(Build.DEVICE);
        return sb.toString();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getApplicationVersionName() {
        return mApplicationVersionName;
    }

    public void adjustOrientation(Activity activity) {
        // Phones are locked to portrait; every other type may turn to either landscape direction
        // following the sensor.
        if (isPhone()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private static int getDeviceType(Context context) {
        // Passing a null attribute set makes the value come only from the R.style.DeviceType
        // default style, with DEVICE_TYPE_PHONE used when the attribute is absent.
        TypedArray attr = context.obtainStyledAttributes(null, new int[] { R.attr.deviceType }, 0, R.style.DeviceType);
        int deviceType = attr.getInt(0, DEVICE_TYPE_PHONE);
        // Returns the TypedArray to the framework pool; it must not be read after this call.
        attr.recycle();
        return deviceType;
    }

    /**
     * 获取SIM卡运营商名称
     *
     * @return 运营商名称
     */
    public String getNetworkOperatorName() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Yields "" instead of null when the telephony service is unavailable.
        if (mTelephonyManager != null) {
            return mTelephonyManager.getNetworkOperatorName();
        }
        return "";
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public float getScreenHight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public float getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to
        // 3.
        return (int) (pxValue / scale + 0.5f);
    }

    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    /**
     * Kept as a field, so once set to true it stays true for the life of the manager.
     */
    boolean isSupportedBade = false;

    public boolean isSupportedByVersion() {
        try {
            // If the launcher package is not installed, the lookup throws, the catch logs it, and
            // the previous flag value is returned.
            PackageInfo packInfo = getApplication().getPackageManager().getPackageInfo("com.huawei.android.launcher",
                    0);
            if (packInfo.versionCode >= 63029) {
                isSupportedBade = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupportedBade;
    }

    public void registerPush() {
        String MANUFACTURER = Build.MANUFACTURER;
        Logger.i("MANUFACTURER", MANUFACTURER);
        String manufacturer = MANUFACTURER.toLowerCase(Locale.ENGLISH);
        manufacturer.contains("huawei");
    }

    public boolean isHuawei() {
        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the user's locale
        // rules; the BRAND check, by contrast, is case-sensitive.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        return manufacturer.contains("huawei") && !Build.BRAND.contains("google");
    }

    public boolean isHuaweiNotch() {
        boolean ret = false;
        try {
            ClassLoader cl = getApplication().getClassLoader();
            // The vendor utility class is loaded by name at run time, so builds and devices
            // without it still work and simply get false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class object is passed as receiver; for a static method Method.invoke ignores
            // it.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        }
        catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        }
        catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        }
        catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }
        finally {
            // Returning from finally makes the method yield ret whatever was thrown, so any
            // failure ends as false unless ret was already set.
            return ret;
        }
    }

    public boolean isOppoNotch() {
        boolean ret = false;
        // True only when the system declares this vendor-defined feature string; no other notch
        // check is made here.
        ret = getApplication().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return ret;
    }


}
