/*
 * Gathers device and app facts into one lock-guarded JSON map held by a process-wide singleton.
 * initBaseInfo fills it on two paths: the advertising id is fetched on a background thread, while
 * package data, hardware ids and build, locale and display fields are added on the caller's
 * thread. Each path bumps an init counter that isReady compares against three. Other members read
 * and write single keys in the map and persist user id, referrer and event group id through
 * AlvoTraUtil.saveValue. They also probe live network, foreground and keyguard states for
 * DeviceState.
 */
package com.alvotra.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
    /**
     * Created lazily without synchronization, so the first getInstance call should not race with
     * another thread.
     */
    static DeviceInfo instance = null;
    /**
     * isReady needs initCount to reach this value; initBaseInfo supplies two increments, so at
     * least one more incrementInitCount call is needed.
     */
    private final int requiredInitCount = 3;
    /**
     * Guards deviceData and initCount; the plain String id fields are not covered by it.
     */
    private final Object lock = new Object();
    private String gaid = "";
    @SuppressLint("HardwareIds")
    private String androidId = "";
    private String serialNumber = "";
    private String userId = "";
    private String userAgent = "";
    private String macAddress = "";
    /**
     * Only non-empty keys and values are stored, so readers cannot tell an absent key from an
     * empty value.
     */
    private JSONObject deviceData = new JSONObject();
    private long installTime = 0;
    private int initCount = 0;
    private String referrer = "";
    private String customParam = null;
    private final int codeNoneLow = -1;
    private final int codeWifi = -101;
    private final int codeWifiSecond = -101;
    private final int codeNone = -1;
    private final int codeUnknown = 0;
    private final int code2gOne = 1;
    private final int code2gTwo = 2;
    private final int code3gOne = 3;

    private final int codeZero = 0;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int codeEight = 8;
    private final int codeNine = 9;
    private final int codeTen = 10;
    private final int codeEleven = 11;
    private final int codeTwelve = 12;
    private final int codeThirteen = 13;
    private final int codeFourteen = 14;
    private final int codeFifteen = 15;

    // Passes the wifi and no-network markers through and groups telephony
    // network types into 1 (2G), 2 (3G) and 3 (4G); anything else is 0.
    private int mapNetworkGroup(int code) {
        // Example: 13 gives 3, which getNetworkType reports as G4, and 8 gives 2 (G3); -101, -1
        // and 0 pass through unchanged, and unlisted codes fall to 0.
        switch (code) {
            case codeNoneLow:
                return codeNoneLow;
            case codeWifi:
                return codeWifi;
            case codeZero:
                return codeZero;
            case codeOne:
            case codeTwo:
            case codeFour:
            case codeSeven:
            case codeEleven:
                return code2gOne;
            case codeThree:
            case codeFive:
            case codeSix:
            case codeEight:
            case codeNine:
            case codeTen:
            case codeTwelve:
            case codeFourteen:
            case codeFifteen:
                return code2gTwo;
            case codeThirteen:
                return code3gOne;
        }
        return codeZero;
    }

    static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo() {

    }

    /**
     * Prefers the JVM "http.agent" property and asks WebSettings only when that is missing and the
     * API level is 17 or higher; any failure yields "" rather than null.
     */
    private String readUserAgent(Context ctx) {
        String defaultUa = null;
        try {
            defaultUa = System.getProperty("http.agent");
            if ((defaultUa == null || defaultUa.isEmpty()) && Build.VERSION.SDK_INT >= 17) {
                defaultUa = WebSettings.getDefaultUserAgent(ctx);
            }
        } catch (Exception e) {
        }
        return defaultUa == null ? "" : defaultUa;
    }

    private boolean isTablet(Context context) {
        // Size value 3 is Configuration.SCREENLAYOUT_SIZE_LARGE; only that size reports as a
        // tablet.
        return 3 == (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Produces a raw code for mapNetworkGroup: -101 for wifi, the TelephonyManager network type
     * for mobile, -1 when no usable connection exists, and 0 for other connection types or when a
     * system call throws before a value is set.
     */
    private int getNetworkCode(Context context) {

        int type = codeZero;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable() && ni.isConnected()) {
                int cmType = ni.getType();
                if (cmType == ConnectivityManager.TYPE_WIFI) {
                    type = codeWifi;
                } else if (cmType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    assert tm != null;
                    type = tm.getNetworkType();
                }
            } else {
                type = codeNoneLow;
            }
        } catch (Exception e) {
            AlvoTraUtil.logWarn("getNetworkClass", "Can not get network class.");
        }
        return mapNetworkGroup(type);
    }

    private String getMacAddress() {
        String macAddress = "02:00:00:00:00:02";
        StringBuilder buf = new StringBuilder();
        NetworkInterface networkInterface;
        try {
            // eth1 is tried before wlan0; if neither interface exists or the interface has no
            // hardware address, the fixed placeholder is returned.
            networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return "02:00:00:00:00:02";
            }
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits plus a colon, e.g. {0x0A, 0x1B} gives
                // "0A:1B:", and the trailing colon is trimmed below.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString();
        } catch (SocketException ignored) {
        }

        return macAddress;
    }

    @SuppressLint("HardwareIds")
    private String getSerialNumber() {
        String serialNumber = "";

        try {

            // Reads the "ro.serialno" system property by reflection on
            // android.os.SystemProperties; any failure leaves "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }

        return serialNumber;
    }

    @SuppressLint("HardwareIds")
    void initBaseInfo(final Context context) {
        AlvoTraUtil.logDebug("initBaseInfo", "begin init ...");
        userAgent = readUserAgent(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dw = dm.widthPixels;
        int dh = dm.heightPixels;

        try {
            // The advertising id lookup runs off the calling thread. fillIds is repeated there
            // because the main-thread fillIds may run before gaid is known, and setDeviceValue
            // skips the empty gaid.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        AdvertisingIdProvider.AdvertisingId adInfo = AdvertisingIdProvider.getAdvertisingId(context);
                        gaid = adInfo.getId();

                        fillIds();

                    } catch (Exception ignored) {
                    } finally {
                        // Counted in finally so that a failed lookup still advances initCount
                        // toward isReady.
                        incrementInitCount();
                    }
                }
            }).start();
        } catch (Exception e) {
            AlvoTraUtil.logWarn("init", "Can not get google advertising id.");
        }

        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setDeviceValue("app_name", i.packageName);
            setDeviceValue("app_version", i.versionName);

            String packageFingerprint = AlvoTraUtil.getSignatureSha256(context, i.packageName);
            setDeviceValue("app_signature", packageFingerprint);

        } catch (Exception e) {
            AlvoTraUtil.logWarn("initBaseInfo", "get app name error, error message : " + e.getMessage());
        }

        // These three fields must be set before fillIds below, which copies them into deviceData.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        serialNumber = getSerialNumber();
        macAddress = getMacAddress();
        fillIds();

        setDeviceValue("d_type", (isTablet(context) ? "Pad" : "Mobile"));
        setDeviceValue("brand", Build.BRAND);
        setDeviceValue("model", Build.MODEL);
        setDeviceValue("os", "Android");
        setDeviceValue("os_version", Build.VERSION.RELEASE);
        setDeviceValue("d_language", Locale.getDefault().getLanguage());
        // Stored as width*height in pixels for the current orientation, e.g. "1080*2340".
        setDeviceValue("d_solution", dw + "*" + dh);


        // The second increment initBaseInfo contributes; the background thread may still be
        // running at this point.
        incrementInitCount();
    }

    /**
     * Stores and persists the referrer only when the SDK is enabled, the value is non-empty, init
     * is done and the install event has not been sent; otherwise the call does nothing.
     */
    void setDeviceValueIfValid(String referrer) {
        if (!AlvoTraUtil.isEnabled()) {
            return;
        }
        if (referrer == null || "".equals(referrer)) {
            return;
        }
        if (!AlvoTraUtil.isInitDone()) {
            return;
        }
        if (AlvoTraUtil.isInstallEventSent()) {
            return;
        }
        setReferrer(referrer, true);
    }

    /**
     * Null or empty values are ignored, not stored, so this cannot clear a key; removeDeviceValue
     * does that.
     */
    void setDeviceValue(String key, String value) {
        synchronized (lock) {
            try {
                if (value == null || "".equals(value)) {
                    return;
                }
                if (key == null || "".equals(key)) {
                    return;
                }
                deviceData.put(key, value);
            } catch (JSONException e) {
                AlvoTraUtil.logWarn("AlvoTraDevice.setDevice", "put device error, message: " + e.getMessage());
            }
        }
    }

    void setDeviceObject(String key, JSONObject value) {
        synchronized (lock) {
            try {
                if (value == null) {
                    return;
                }
                if (key == null || "".equals(key)) {
                    return;
                }
                deviceData.put(key, value);
            } catch (JSONException e) {
                AlvoTraUtil.logWarn("AlvoTraDevice.setDevice", "put device error, message: " + e.getMessage());
            }
        }
    }

    /**
     * With save false, the referrer is kept in memory for this process only.
     */
    void setReferrer(String referrer, boolean save) {
        this.referrer = referrer;
        if (save) {
            AlvoTraUtil.saveValue("att_data", "referrer", referrer);
        }
    }

    /**
     * Each value must be a JSON object string; one that fails to parse is skipped without
     * affecting the others.
     */
    void setDeviceObjects(HashMap<String, String> data) {
        for (String coreKey : data.keySet()) {
            try {
                setDeviceObject(coreKey, new JSONObject(data.get(coreKey)));
            } catch (Exception e) {
            }
        }
    }

    Constants.NetworkType getNetworkType(Context ctx) {

        int code = getNetworkCode(ctx);

        Constants.NetworkType network = Constants.NetworkType.UNKNOWN;

        // mapNetworkGroup only yields these six codes, so the UNKNOWN default above covers no
        // extra case.
        switch (code) {
            case codeZero:
                network = Constants.NetworkType.UNKNOWN;
                break;
            case codeOne:
                network = Constants.NetworkType.G2;
                break;
            case codeTwo:
                network = Constants.NetworkType.G3;
                break;
            case codeThree:
                network = Constants.NetworkType.G4;
                break;
            case codeNoneLow:
                network = Constants.NetworkType.NONE;
                break;
            case codeWifi:
                network = Constants.NetworkType.WIFI;
                break;
        }
        return network;
    }

    /**
     * Called from both threads in initBaseInfo; values still empty at the time are skipped, so a
     * later call can fill them in.
     */
    void fillIds() {
        setDeviceValue("gaid", gaid);
        setDeviceValue("mac", macAddress);
        setDeviceValue("andid", androidId);
        setDeviceValue("serial_number", serialNumber);
    }

    /**
     * An empty id is replaced by a random UUID that is also persisted under
     * config/app_event_group_id, so later starts can pass the saved id back in.
     */
    void setAppEventGroupId(String id) {
        if (id == null || "".equals(id)) {
            id = UUID.randomUUID().toString();
            AlvoTraUtil.saveValue("config", "app_event_group_id", id);
        }
        setDeviceValue("app_event_group_id", id);
    }

    DeviceState.ActiveState getRunningState(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Uses the first process named after the package: foreground importance gives ON and
            // any other importance gives OFF. No match, or any exception including a null process
            // list, gives NONE.
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return DeviceState.ActiveState.ON;
                    } else {
                        return DeviceState.ActiveState.OFF;
                    }
                }
            }
        } catch (Exception e) {
        }
        return DeviceState.ActiveState.NONE;
    }

    String getAppValue() {
        return getDeviceValue("app");
    }

    void setAppValue(String appValue) {
        if (appValue != null) {
            setDeviceValue("app", appValue);
        }
    }

    DeviceState.ActiveState getKeyguardState(Context context) {

        try {
            // A locked keyguard gives OFF; an unlocked one or a missing manager gives ON, and an
            // exception gives NONE.
            KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (manager != null && manager.inKeyguardRestrictedInputMode()) {
                return DeviceState.ActiveState.OFF;
            }
            return DeviceState.ActiveState.ON;
        } catch (Exception ignored) {
            return DeviceState.ActiveState.NONE;
        }
    }

    String getTrackerValue() {
        return getDeviceValue("tracker");
    }

    void setTrackerValue(String trackerValue) {
        if (trackerValue != null) {
            setDeviceValue("tracker", trackerValue);
        }
    }

    String getStoreValue() {
        return getDeviceValue("store");
    }

    void setStoreValue(String storeValue) {
        if (storeValue != null) {
            setDeviceValue("store", storeValue);
        }
    }

    String getUserId() {
        return userId;
    }

    /**
     * Null becomes "", and the value is persisted only when it differs from the current one, so
     * repeated identical calls write nothing.
     */
    void setUserId(String user_id) {
        if (user_id == null) {
            user_id = "";
        }

        if (userId == null ? !"".equals(user_id) : !userId.equals(user_id)) {
            AlvoTraUtil.saveValue("config", "user_id", user_id);
        }
        userId = user_id;
    }

    String getAttrId() {
        return getDeviceValue("attr_id");
    }

    /**
     * Sets the field as given, with no null normalization and no persistence.
     */
    void setUserIdForce(String user_id) {
        userId = user_id;
    }

    /**
     * Returns the live map itself, so changes made through it bypass the lock.
     */
    JSONObject getDeviceData() {
        return deviceData;
    }

    void setAttrId(String attrId) {
        setDeviceValue("attr_id", attrId);
    }

    String getOrganicId() {
        return getDeviceValue("organic_id");
    }

    String getDeviceValue(String key) {
        return AlvoTraUtil.optString(deviceData, key);
    }

    long getInstallTime() {
        return installTime;
    }

    void setOrganicId(String organic_id) {
        setDeviceValue("organic_id", organic_id);
    }

    void incrementInitCount() {
        synchronized (lock) {
            initCount++;
        }
    }

    /**
     * The current time is passed as parseLongOr's second argument.
     */
    void setInstallTime(String install_time) {
        installTime = AlvoTraUtil.parseLongOr(install_time, System.currentTimeMillis());
    }

    void removeDeviceValue(String key) {
        synchronized (lock) {
            try {
                if (key != null && !"".equals(key) && deviceData.has(key)) {
                    deviceData.remove(key);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads initCount outside the lock.
     */
    boolean isReady() {
        return requiredInitCount <= initCount;
    }

    String getCachedUserAgent() {
        return userAgent;
    }

    void setCustomParam(String param) {
        customParam = param;
    }

    String getReferrer() {
        return referrer;
    }

    /**
     * Never returns null: a value AlvoTraUtil.isBlank rejects comes back as "".
     */
    String getCustomParam() {

        if (AlvoTraUtil.isBlank(customParam)) {
            return "";
        }
        return customParam;
    }

}
