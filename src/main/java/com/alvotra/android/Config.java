/*
 * Holds upload and tracking settings in one lazily created instance: batch sizes and windows per
 * network class, tracking and sleep limits, encryption, a server data count and event include and
 * exclude lists. loadFromJson and saveToStore refresh the fields from a JSON object through the
 * AlvoTraUtil store helpers, passing each current value along as the fallback. getBatchSize() and
 * getWindow() pick the value that matches DeviceState's current network. Some setters also persist
 * their value (setServerDataCount, setEncrypt(String)), while the rest only change memory.
 */
package com.alvotra.android;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Config {
    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static Config instance;
    /**
     * These defaults (30 per batch) hold until stored values are loaded; the config row seeded by
     * DatabaseHelper stores 10 for each batch size.
     */
    private int batchSize2g = 30;
    private long window2g = 30000L;
    private int batchSize3g4g = 30;
    private long window3g4g = 30000L;
    private int batchSizeWifi = 30;
    private long windowWifi = 30000L;
    private int serverDataCount = 3;
    private boolean keepTracking = true;
    /**
     * Counted in seconds; isTrackingActive multiplies by 1000, so 86400 becomes 86,400,000
     * milliseconds.
     */
    private int sleepSecond = 86400;
    private boolean encrypt = false;
    private long appSessionWindow = 3000L;
    private List<String> eventInclude = new LinkedList();
    private List<String> eventExclude = new LinkedList();

    private Config() {
    }

    static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }

        return instance;
    }

    /**
     * G3 and G4 share one setting, as do G5 and Wi-Fi; UNKNOWN and NONE reach the default branch
     * and get the 3G/4G value.
     */
    int getBatchSize(Constants.NetworkType type) {
        int batchSize;
        switch (type) {
            case G2:
                batchSize = this.batchSize2g;
                break;
            case G3:
            case G4:
                batchSize = this.batchSize3g4g;
                break;
            case G5:
            case WIFI:
                batchSize = this.batchSizeWifi;
                break;
            default:
                batchSize = this.batchSize3g4g;
        }

        return batchSize;
    }

    void setBatchSize2g(int batchSize2g) {
        this.batchSize2g = batchSize2g;
    }

    void setWindow2g(long window2g) {
        this.window2g = window2g;
    }

    /**
     * Only the text "1", after trimming, turns tracking on: " 1 " gives true, while "true" or "0"
     * give false. The argument must not be null, since trim is called on it.
     */
    void setKeepTracking(String keepTracking) {
        this.keepTracking = "1".equals(keepTracking.trim());
    }

    /**
     * Each call hands the helper the field's current value as its last argument and stores what it
     * returns. G4 and WIFI stand in for the shared 3G/4G and 5G/Wi-Fi settings.
     */
    void loadFromJson(JSONObject jsonObject) {
        this.setBatchSize2g(AlvoTraUtil.storeIntIfPresent("config", Constants.batch2gKey, jsonObject, this.getBatchSize(Constants.NetworkType.G2)));
        this.setBatchSize3g4g(AlvoTraUtil.storeIntIfPresent("config", Constants.batch4gKey, jsonObject, this.getBatchSize(Constants.NetworkType.G4)));
        this.setBatchSizeWifi(AlvoTraUtil.storeIntIfPresent("config", Constants.batchWifiKey, jsonObject, this.getBatchSize(Constants.NetworkType.WIFI)));
        this.setWindow2g(AlvoTraUtil.storeLongIfPresent("config", Constants.window2gKey, jsonObject, this.getWindow(Constants.NetworkType.G2)));
        this.setWindow3g4g(AlvoTraUtil.storeLongIfPresent("config", Constants.window4gKey, jsonObject, this.getWindow(Constants.NetworkType.G4)));
        this.setWindowWifi(AlvoTraUtil.storeLongIfPresent("config", Constants.windowWifiKey, jsonObject, this.getWindow(Constants.NetworkType.WIFI)));
        this.setAppSessionWindow(AlvoTraUtil.storeLongIfPresent("config", Constants.appSessionWindowKey, jsonObject, this.getAppSessionWindow()));
    }

    /**
     * Sets the flag in memory only; unlike setEncrypt(String), it neither refreshes device ids nor
     * saves the value.
     */
    void setEncrypt(boolean keepTracking) {
        this.encrypt = keepTracking;
    }

    /**
     * Uses the same grouping as getBatchSize(NetworkType), but the network is read from
     * DeviceState at call time, so results can differ between calls as connectivity changes.
     */
    int getBatchSize() {
        int batchSize;
        switch (DeviceState.getInstance().getNetworkValue()) {
            case G2:
                batchSize = this.batchSize2g;
                break;
            case G3:
            case G4:
                batchSize = this.batchSize3g4g;
                break;
            case G5:
            case WIFI:
                batchSize = this.batchSizeWifi;
                break;
            default:
                batchSize = this.batchSize3g4g;
        }

        return batchSize;
    }

    long getWindow(Constants.NetworkType type) {
        long window;
        switch (type) {
            case G2:
                window = this.window2g;
                break;
            case G3:
            case G4:
                window = this.window3g4g;
                break;
            case G5:
            case WIFI:
                window = this.windowWifi;
                break;
            default:
                window = this.window3g4g;
        }

        return window;
    }

    void setBatchSize3g4g(int batchSize3g4g) {
        this.batchSize3g4g = batchSize3g4g;
    }

    void setWindow3g4g(long window3g4g) {
        this.window3g4g = window3g4g;
    }

    /**
     * Null or blank input leaves the list as it was. The list is cleared only after the text
     * parses as a JSON array, so invalid JSON is logged and the old entries are kept. Elements are
     * stored through toString, so [1,"a"] becomes "1" and "a".
     */
    void setEventInclude(String eventInclude) {
        if (eventInclude != null && !"".equals(eventInclude.trim())) {
            try {
                JSONArray jsonArray = new JSONArray(eventInclude);
                this.eventInclude.clear();

                for (int i = 0; i < jsonArray.length(); ++i) {
                    this.eventInclude.add(jsonArray.get(i).toString());
                }
            } catch (JSONException e) {
                AlvoTraUtil.logWarn("SEMonitor", eventInclude + " can not build json array :" + e.getMessage());
            }

        }
    }

    /**
     * The fallbacks are the current values in text form: the lists via List.toString and the
     * boolean flags as "1" or "0". serverDataCount goes through optInt and setServerDataCount,
     * which saves it itself. The last call resolves to setEncrypt(String), so a changed encrypt
     * flag also refreshes device ids.
     */
    void saveToStore(JSONObject param) {
        this.setEventExclude(AlvoTraUtil.storeStringIfPresent("config", Constants.eventExcludeKey, param, this.getEventExclude().toString()));
        this.setEventInclude(AlvoTraUtil.storeStringIfPresent("config", Constants.eventIncludeKey, param, this.getEventInclude().toString()));
        this.setKeepTracking(AlvoTraUtil.storeStringIfPresent("config", Constants.keepTrackingKey, param, this.keepTracking ? "1" : "0"));
        this.setSleepSecond(AlvoTraUtil.storeIntIfPresent("config", Constants.sleepSecondKey, param, this.sleepSecond));
        this.setServerDataCount(AlvoTraUtil.optInt(param, Constants.serverDataCountKey, this.getServerDataCount()));
        this.setEncrypt(AlvoTraUtil.storeStringIfPresent("config", Constants.encryptKey, param, this.encrypt ? "1" : "0"));
    }

    long getWindow() {
        long window;
        switch (DeviceState.getInstance().getNetworkValue()) {
            case G2:
                window = this.window2g;
                break;
            case G3:
            case G4:
                window = this.window3g4g;
                break;
            case G5:
            case WIFI:
                window = this.windowWifi;
                break;
            default:
                window = this.window3g4g;
        }

        return window;
    }

    void setBatchSizeWifi(int batchSizeWifi) {
        this.batchSizeWifi = batchSizeWifi;
    }

    void setWindowWifi(long windowWifi) {
        this.windowWifi = windowWifi;
    }

    /**
     * Follows the same rules as setEventInclude; only the log tag differs.
     */
    void setEventExclude(String eventExclude) {
        if (eventExclude != null && !"".equals(eventExclude.trim())) {
            try {
                JSONArray jsonArray = new JSONArray(eventExclude);
                this.eventExclude.clear();

                for (int i = 0; i < jsonArray.length(); ++i) {
                    this.eventExclude.add(jsonArray.get(i).toString());
                }
            } catch (JSONException e) {
                AlvoTraUtil.logWarn("setEventExclude", eventExclude + " can not build json array :" + e.getMessage());
            }

        }
    }

    void setSleepSecond(int sleepSecond) {
        this.sleepSecond = sleepSecond;
    }

    public void setAppSessionWindow(long appSessionWindow) {
        this.appSessionWindow = appSessionWindow;
    }

    /**
     * Acts only when the new state differs from the held one; "1" means on, and any other text,
     * null included, means off. On a change it refreshes ids through DeviceInfo.fillIds, then
     * saves "1" or "0" under the encrypt key. Repeating the current value does nothing.
     */
    void setEncrypt(String encrypt) {
        String enabledValue = "1";
        if ("1".equals(encrypt) != this.encrypt) {
            this.encrypt = "1".equals(encrypt);
            DeviceInfo.getInstance().fillIds();
            AlvoTraUtil.saveValue("config", Constants.encryptKey, !this.encrypt ? "0" : enabledValue);
        }

    }

    /**
     * Active while keepTracking is set or fewer than sleepSecond seconds have passed since the
     * last event (86400 gives one day). The product is long arithmetic, so large values do not
     * wrap.
     */
    boolean isTrackingActive() {
        return this.keepTracking || (long) this.getSleepSecond() * 1000L > System.currentTimeMillis() - AlvoTraUtil.getLastEventTime();
    }

    int getSleepSecond() {
        return this.sleepSecond;
    }

    /**
     * Ignores zero, negatives and the value already held; otherwise it stores x and saves it as
     * text. Example: with 3 held, 5 is stored and saved, while 3 or -1 change nothing.
     */
    void setServerDataCount(int x) {
        if (x > 0 && this.serverDataCount != x) {
            this.serverDataCount = x;
            AlvoTraUtil.saveValue("config", Constants.serverDataCountKey, String.valueOf(x));
        }

    }

    /**
     * Returns the field itself, so changes made by a caller show up here.
     */
    List<String> getEventInclude() {
        return this.eventInclude;
    }

    /**
     * Applies the same checks as setServerDataCount but changes memory only.
     */
    void setServerDataCountQuietly(int x) {
        if (x > 0 && this.serverDataCount != x) {
            this.serverDataCount = x;
        }

    }

    List<String> getEventExclude() {
        return this.eventExclude;
    }

    boolean isEncrypt() {
        return this.encrypt;
    }

    int getServerDataCount() {
        return this.serverDataCount;
    }

    public long getAppSessionWindow() {
        return this.appSessionWindow;
    }
}
