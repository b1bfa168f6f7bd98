package com.velrinix.toolkit.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identity of this device and of the app installed on it.
 */
public class DeviceUtil {

    private static final String PREFERENCES = "lib.preferences.util.device";
    private static final String PREFERENCES_KEY_DEVICE_ID = "device_id";

    private DeviceUtil() {
    }

    /**
     * "package/version (Linux; Android release; model Build/id)".
     */
    public static String getNLUserAgent(Context context) {
        return context.getPackageName() + "/" + getAppVersionName(context)
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }

    /**
     * The ANDROID_ID, or where there is none a random id kept in the app's preferences.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            deviceId = preferences.getString(PREFERENCES_KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString(PREFERENCES_KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * The versionName of the manifest, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            final String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The hardware serial number, or "" where the system does not give it.
     */
    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getDeviceSerail(Context context) {
        final String serial = Build.SERIAL;
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }
}
