/*
 * Gathers the string keys shared across the package: JSON and store keys for settings, table and
 * column names for the SQLite tables built in DatabaseHelper, event and device field names,
 * built-in event names and the collector address. Several keys share one text: userIdKey and
 * userIdConfigKey are both "user_id", sessionKey and runningSessionKey are both "session", and
 * referrerColumn and referrerKey are both "referrer". Code that fills one map or JSON object from
 * these keys cannot keep such pairs apart. NetworkType ties each network class to the config keys
 * that hold its batch size and window.
 */
package com.alvotra.android;

final class Constants {
    final static String eventReferKey = "e_refer";
    final static String eventTokenKey = "e_token";
    final static String eventAliasKey = "e_alias";
    final static String eventTimeKey = "e_time";
    final static String uuidKey = "uuid";
    final static String sessionKey = "session";
    final static String sessionTimeKey = "session_time";
    final static String userIdKey = "user_id";
    final static String orderIdKey = "order_id";
    final static String itemsKey = "items";
    final static String currencyKey = "currency";
    final static String amountKey = "amount";
    final static String levelIdKey = "level_id";
    final static String coinKey = "coin";
    final static String scoreKey = "score";
    final static String eventSubid1Key = "e_s1";
    final static String eventSubid2Key = "e_s2";
    final static String eventSubid3Key = "e_s3";
    final static String eventSubid4Key = "e_s4";
    final static String eventSubid5Key = "e_s5";
    final static String customParameterKey = "custom_parameter";
    /**
     * Column a is the last column of table d; insertEvent fills it from getExtraA, and getEvents
     * sorts on it in descending order.
     */
    final static String extraColumn = "a";
    final static String macKey = "mac";
    final static String androidIdKey = "andid";
    final static String gaidKey = "gaid";
    final static String serialNumberKey = "serial_number";
    final static String referrerColumn = "referrer";
    final static String window2gKey = "window_2g";
    final static String batch4gKey = "batch_4g";
    final static String window4gKey = "window_4g";
    final static String batchWifiKey = "batch_wifi";
    final static String windowWifiKey = "window_wifi";
    final static String keepTrackingKey = "keep_tracking";
    final static String sleepSecondKey = "sleep_second";
    final static String eventIncludeKey = "event_include";
    final static String eventExcludeKey = "event_exclude";
    final static String installEventSentKey = "install_event_sent";
    final static String appEventGroupIdKey = "app_event_group_id";
    final static String appSessionWindowKey = "app_session_window";
    final static String userIdConfigKey = "user_id";
    final static String serverDataCountKey = "server_data_count";
    final static String encryptKey = "encrypt";
    final static String installTimeKey = "install_time";
    final static String runningKey = "running";
    final static String runningTimeKey = "running_time";
    final static String lastEventTimeKey = "last_event_time";
    final static String runningSessionKey = "session";
    final static String sessionLastKey = "session_last";
    final static String runningSessionTimeKey = "session_time";
    final static String deviceTypeKey = "d_type";
    final static String brandKey = "brand";
    final static String modelKey = "model";
    final static String osKey = "os";
    final static String osVersionKey = "os_version";
    final static String deviceLanguageKey = "d_language";
    final static String deviceSolutionKey = "d_solution";
    final static String appNameKey = "app_name";
    final static String appVersionKey = "app_version";
    final static String appSignatureKey = "app_signature";
    final static String serverAttrKey = "server_attr";
    final static String serverReAttrKey = "server_re_attr";
    final static String serverEngageKey = "server_engage";
    final static String serverDataKey = "server_data";
    final static String nameKey = "name";
    final static String dataKey = "data";
    final static String attDataKey = "att_data";
    final static String attrIdKey = "attr_id";
    final static String reAttrIdKey = "re_attr_id";
    final static String engageIdKey = "engage_id";
    final static String organicIdKey = "organic_id";
    final static String referrerKey = "referrer";
    final static String configKey = "config";
    final static String batch2gKey = "batch_2g";
    final static String appKey = "app";
    final static String trackerKey = "tracker";
    final static String storeKey = "store";
    /**
     * Unlike the other fields it is not final, so it can be reassigned at run time. prePath and
     * pingPath are kept as separate path pieces.
     */
    static String baseUrl = "http://api.collector.example";
    final static String prePath = "/pre/";
    final static String pingPath = "/ping/";
    final static String noValue = "-1";
    final static String deepLinkKey = "deep_link";
    final static String databaseName = "alvotraDB.db";
    final static String digitNine = "9";
    final static String digitSeven = "7";
    final static String digitFive = "5";
    final static String digitThree = "3";
    final static String digitOne = "1";
    final static String installEventName = "fa_install";
    final static String openEventName = "fa_open";
    final static String closeEventName = "fa_close";
    final static String failedEventsTable = "failed_events";
    final static String idColumn = "_id";
    /**
     * The events table is named d. Most statements in DatabaseHelper spell "d" out directly, and
     * deleteEvents alone reads this field, so renaming the table means changing both.
     */
    final static String eventTable = "d";
    final static String sdkEventIdKey = "sdk_event_id";
    final static String statusKey = "d_status";
    final static String reAttrIdColumn = "re_attr_id";
    final static String engageIdColumn = "engage_id";
    /**
     * Lists the three built-in event names, install, open and close, in that order.
     */
    final static String[] defaultEventNames = new String[]{installEventName, openEventName, closeEventName};
    /**
     * Follows the column order of table d from sdk_event_id through custom_parameter, but leaves
     * out session_time and the extra column a.
     */
    final static String[] eventColumns = new String[]{
            sdkEventIdKey, statusKey, reAttrIdColumn, engageIdColumn,
            eventReferKey, eventTokenKey, eventAliasKey, eventTimeKey, uuidKey,
            sessionKey, userIdKey, orderIdKey, itemsKey, currencyKey, amountKey,
            levelIdKey, coinKey, scoreKey,
            eventSubid1Key, eventSubid2Key, eventSubid3Key, eventSubid4Key, eventSubid5Key, customParameterKey};
    /**
     * Starts with the four identifier keys, followed by device description keys and then app name
     * and version.
     */
    final static String[] deviceColumns = new String[]{
            macKey, androidIdKey, gaidKey, serialNumberKey,
            deviceTypeKey, brandKey, modelKey, osKey, osVersionKey, deviceLanguageKey, deviceSolutionKey,
            appNameKey, appVersionKey};

    /**
     * G3 and G4 point to the 4G keys and G5 and WIFI to the Wi-Fi keys, the same grouping Config
     * uses in its switches. UNKNOWN and NONE carry "unknown" and "none" in place of config keys,
     * which match no column of the config table. label is the readable name, and code is a
     * separate short string for each class.
     */
    enum NetworkType {
        UNKNOWN("unknown", "unknown", "unknown", "35"),
        NONE("none", "none", "none", "0"),
        G2("2G", batch2gKey, window2gKey, "1"),
        G3("3G", batch4gKey, window4gKey, "2"),
        G4("4G", batch4gKey, window4gKey, "3"),
        G5("5G", batchWifiKey, windowWifiKey, "4"),
        WIFI("Wi-Fi", batchWifiKey, windowWifiKey, "5");

        public final String label;
        public final String batchKey;
        public final String windowKey;
        public final String code;

        NetworkType(String label, String batchKey, String winKey, String code) {
            this.label = label;
            this.batchKey = batchKey;
            this.windowKey = winKey;
            this.code = code;
        }
    }
}
