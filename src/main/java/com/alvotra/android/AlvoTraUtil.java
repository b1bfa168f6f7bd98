/*
 * Static helpers for the SDK's work, all sharing one set of class-level fields and one
 * DatabaseHelper. init fills DeviceInfo, opens the database, then runs restoreState and
 * loadAppState to rebuild attribution, config, install-event and session state. Events are saved
 * to and loaded from that database, then sent by postEvents, which waits for DeviceInfo to be
 * ready and sends the install event once before any other batch. Server replies come back through
 * applyRemoteConfig, which writes them into Config, the "att_data" row and the server data store.
 * Logging is gated by flags that setLogLevel sets.
 */
package com.alvotra.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于FuseAny类作辅助性工作
 */
final class AlvoTraUtil {
    /**
     * Log gates: only errorEnabled starts true, so before setLogLevel only logError writes
     * anything.
     */
    private static boolean debugEnabled;
    private static boolean warnEnabled;
    private static boolean infoEnabled;
    private static boolean errorEnabled = true;
    private static boolean enabled = true;
    private static DatabaseHelper dbHelper;
    private static boolean initDone;
    /**
     * Attribution ids kept in memory; restoreState and applyAttribution fill them from the
     * "att_data" row, and they start as empty strings.
     */
    private static String reAttrId = "";
    private static String engageId = "";
    private static boolean installEventSent;
    private static boolean initialized;
    private static boolean initializing;
    private static AlvoTraEvent installEvent;
    private static boolean installEventSending;
    /**
     * -1 means not yet loaded; getLastEventTime reads the stored value on first use.
     */
    private static long lastEventTime = -1;

    /**
     * Guards the check-and-set of installEventSending so only one thread starts the install-event
     * request at a time.
     */
    private static final Object installEventLock = new Object();
    /**
     * Serializes the android.util.Log calls made by the four log methods.
     */
    private static final Object logLock = new Object();

    private static boolean overrideFlag = false;

    /**
     * Levels add up through switch fall-through: DEBUG turns on debug, warn, info and error; WARN
     * turns on warn, info and error; INFO turns on info and error; ERROR turns on error only.
     */
    static void setLogLevel(final AlvoTra.LogLevel level) {
        debugEnabled = false;
        warnEnabled = false;
        errorEnabled = false;
        infoEnabled = false;
        // No break statements, so each case runs every case below it; all four flags are cleared
        // first so a lower level turns the others off.
        switch (level) {
            case ALVOTRA_LOG_LEVEL_DEBUG:
                debugEnabled = true;
            case ALVOTRA_LOG_LEVEL_WARN:
                warnEnabled = true;
            case ALVOTRA_LOG_LEVEL_INFO:
                infoEnabled = true;
            case ALVOTRA_LOG_LEVEL_ERROR:
                errorEnabled = true;
        }
    }

    /**
     * Does nothing until init has created dbHelper, and drops null events.
     */
    static void saveEvent(final AlvoTraEvent event) {
        if (dbHelper != null) {
            if (event != null) {
                dbHelper.insertEvent(event);
            }
        }
    }

    /**
     * Returns null, not an empty array, when the database helper is missing.
     */
    static AlvoTraEvent[] loadEvents(final int limit) {
        return dbHelper == null ? null : dbHelper.getEvents(limit);
    }

    /**
     * Deletes the ids in sendingList except those also in failedList; with failedList null the
     * whole sendingList is deleted.
     */
    static void deleteEventsExcept(final String sendingList, final String failedList) {
        if (sendingList != null && dbHelper != null) {
            String failList = sendingList;
            // Example: sending "5,6,7" and failed "6" become "-2,5,7", so events 5 and 7 are
            // deleted and 6 stays stored.
            if (failedList != null) {
                final String[] sendingArray = sendingList.split(",");
                final String[] failedArray = failedList.split(",");
                // Starting from -2 lets each kept id be appended with a leading comma; if every id
                // failed, only -2 is passed on.
                String result = "-2";
                for (String sending : sendingArray) {
                    boolean failed = false;
                    for (String fail : failedArray) {
                        if (sending.equals(fail)) {
                            failed = true;
                            break;
                        }
                    }
                    if (!failed) {
                        result += "," + sending;
                    }
                }
                failList = result;
            }
            // The comma-separated id string goes to DatabaseHelper as is.
            dbHelper.deleteEvents(failList);
        }
    }

    static void saveValue(final String tableName, final String colName,
                          final String value) {
        if (dbHelper != null) {
            dbHelper.updateRow(tableName, colName, value);
        }
    }

    /**
     * Applies a server reply in order: Config values first, then attribution ids, then server
     * data, then stamps the last event time.
     */
    static void applyRemoteConfig(final JSONObject config) {
        Config.getInstance().loadFromJson(config);
        Config.getInstance().saveToStore(config);
        applyAttribution(config);
        applyServerAttr(config);
        saveLastEventTime();
    }

    static void setEnabled(final boolean enabled) {
        AlvoTraUtil.enabled = enabled;
    }

    static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns a response without posting in two cases: DeviceInfo never became ready, or the
     * install event has not been sent yet.
     */
    @NonNull
    static AlvoTraResponse postEvents(@NonNull final AlvoTraEvent[] events) {
        // Polls up to 1000 times at 30 ms, so it blocks the calling thread for about 30 seconds at
        // most.
        int count = 1000;
        while (!DeviceInfo.getInstance().isReady() && (count--) > 0) {
            AlvoTraUtil.logDebug("postEvent", "init is not over, go to sleep...");
            try {
                Thread.sleep(30);
            } catch (final InterruptedException e) {
                //donothing
            }
        }

        // Checked again after the loop because the counter, not readiness, may have ended it.
        if (!DeviceInfo.getInstance().isReady()) {
            logWarn("postEvent"," init is not over, return.");
            return new AlvoTraResponse(AlvoTraResponse.ResponseStatus.INIT_IS_NOT_OVER);
        }

        // Once the install event has been sent, batches go straight to the server as one JSON
        // body.
        if (isInstallEventSent()) {
            final String strByEvent = buildEventsJson(events);
            return postJson(strByEvent);
        }

        // First send: the install event goes out on a new thread and the given events are not
        // posted in this call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlvoTraUtil.sendInstallEvent();
            }
        }).start();

        return new AlvoTraResponse(AlvoTraResponse.ResponseStatus.INSTALL_EVENT_SENDING);

    }

    /**
     * Blocks on the network call, so it is run off the main thread as postEvents does.
     */
    @NonNull
    static AlvoTraResponse sendInstallEvent() {
        // The check and the sending flag are set under one lock so two callers cannot both start
        // the request; the post itself runs outside the lock.
        synchronized (installEventLock) {
            if (isInstallEventSent()) {
                logWarn("AlvoTraUtil.postInstallEvent", "send install event error.");
                return new AlvoTraResponse(AlvoTraResponse.ResponseStatus.ERROR_SEND);
            } else if (isInstallEventSending()) {
                logDebug("AlvoTraUtil.postInstallEvent", "install event is installEventSending.");
                return new AlvoTraResponse(AlvoTraResponse.ResponseStatus.INSTALL_EVENT_SENDING);
            }
            // Later callers now get INSTALL_EVENT_SENDING until this request finishes.
            setInstallEventSending(true);
        }
        logDebug("AlvoTraUtil.postInstallEvent", "begin to send install event.");
        final AlvoTraEvent[] events = new AlvoTraEvent[1];
        events[0] = AlvoTraUtil.getInstallEvent();
        final String json = AlvoTraUtil.buildEventsJson(events);
        final AlvoTraResponse httpResponse = postJson(json);

        // Only a successful reply marks the event sent, which also persists "install_event_sent"
        // as "1"; on failure the next call retries.
        if (httpResponse.isOk()) {
            setInstallEventSent(true);
            httpResponse.setStatus(AlvoTraResponse.ResponseStatus.INSTALL_EVENT_SENT);
        }
        // Cleared after success or failure so a failed attempt can be repeated.
        setInstallEventSending(false);
        return httpResponse;
    }

    /**
     * Always returns a response built from a JSON string: the server body, or a local message with
     * an UNKNOWN, UNINIT or CONNECT_ERROR status code.
     */
    @NonNull
    private static AlvoTraResponse postJson(@NonNull final String data) {
        String result = "{\"message\": \"unknown error\","
                + "\"status_code\": " + AlvoTraResponse.ResponseStatus.UNKNOWN.code + "}";
        String postUrl = null;

        // Endpoint choice: a non-empty app value posts to /ping/<app value>; otherwise a non-empty
        // tracker value posts to /pre/<tracker value>; with neither, nothing is sent.
        if (!"".equals(DeviceInfo.getInstance().getAppValue())) {
            postUrl = Constants.baseUrl + "/ping/"
                    + DeviceInfo.getInstance().getAppValue();
        } else {
            if (!"".equals(DeviceInfo.getInstance().getTrackerValue())) {
                /**
                 * send to server.
                 */
                postUrl = Constants.baseUrl + "/pre/"
                        + DeviceInfo.getInstance().getTrackerValue();
            }
            else{
                /**app not init*/
                result = "{\"message\": \"app init error\","
                        + "\"status_code\": " + AlvoTraResponse.ResponseStatus.UNINIT.code + "}";
            }

        }

        // postUrl stays null only in the uninitialized case, whose result is already set.
        if (postUrl != null) {
            logDebug("post to server","Url:"+postUrl+", data:"+data);
            HttpURLConnection urlConnection = null;
            try {
                final URL url = new URL(postUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The cached user agent is sent only when one has been stored.
                if(!DeviceInfo.getInstance().getCachedUserAgent().isEmpty()) {
                    urlConnection.setRequestProperty("User-Agent", DeviceInfo.getInstance().getCachedUserAgent());
                }
                urlConnection.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();
                final OutputStreamWriter wr = new OutputStreamWriter(urlConnection
                        .getOutputStream());
                wr.write(data);
                wr.close();

                // Any exception from connecting, writing or reading, including an HTTP error
                // status, lands in the catch below.
                result = readStream(urlConnection.getInputStream());

            } catch (final Exception e) {
                // Replaces the result with a CONNECT_ERROR message so callers always get parseable
                // JSON.
                logWarn("AlvoTraUtil.SendData","Connect to "+postUrl+" has error");
                result = "{\"message\": \"connect error\","
                        + "\"status_code\": " + AlvoTraResponse.ResponseStatus.CONNECT_ERROR.code + "}";
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (final Exception ignored) {
                    }
                }
            }
            // At debug level this logs the full URL and body.
            logDebug("post to server","Url:"+postUrl+", result:"+result);
        }
        // AlvoTraResponse parses the status from this JSON string.
        return new AlvoTraResponse(result);
    }

    /**
     * Joins all lines with their line breaks dropped, which leaves a JSON reply unchanged in
     * meaning.
     */
    private static String readStream(final InputStream stream)
            throws IOException {
        final BufferedReader bufferedReader;
        bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line = null;
        final StringBuilder responseBuilder = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
            responseBuilder.append(line);
        }
        bufferedReader.close();
        return responseBuilder.toString();
    }


    /**
     * Builds the request body: DeviceInfo's device data plus an "events" array of each event's
     * attributes and a "req_token" hash.
     */
    private static String buildEventsJson(final AlvoTraEvent[] events) {
        // Created outside the try, so on a JSON error the object is still returned with whatever
        // keys were added.
        final JSONObject obj = DeviceInfo.getInstance().getDeviceData();
        try {
            final JSONArray array = new JSONArray();
            long eventTime = -1;
            String eventToken = "";

            if (events != null) {
                for (final AlvoTraEvent event : events) {
                    // Tracks the newest event; with equal times the first one is kept. With no
                    // events the token hashes time -1 and an empty token.
                    if (event.getEventTime() > eventTime) {
                        eventTime = event.getEventTime();
                        eventToken = event.getEventToken();
                    }
                    array.put(event.getAttributes());
                }
            }
            obj.put("events", array);

            // The device ids are passed in fallback order to buildRequestToken.
            obj.put("req_token",
                    AlvoTraUtil.buildRequestToken(DeviceInfo.getInstance().getAppValue(), eventToken, eventTime,
                            DeviceInfo.getInstance().getDeviceValue("gaid"),
                            DeviceInfo.getInstance().getDeviceValue("andid"),
                            DeviceInfo.getInstance().getDeviceValue("serial_number"),
                            DeviceInfo.getInstance().getDeviceValue("mac")));
        } catch (final Exception e) {
            logWarn("getStrByEvents", e.getMessage());
        }
        return obj.toString();
    }

    /**
     * Returns the uppercase MD5 hex of "appToken,eventToken,eventTime,id,customParam".
     */
    static String buildRequestToken(final String appToken,
                                    final String eventToken, final long eventTime, String idfa, String idfv,
                                    String sn, String oiid) {
        // first non-blank device id wins
        if (isBlank(idfa)) {
            // Example: idfa blank and idfv "x" give id "x"; if all four are blank the id part is
            // empty.
            idfa = idfv;
        }
        if (isBlank(idfa)) {
            idfa = sn;
        }
        if (isBlank(idfa)) {
            idfa = oiid;
        }
        // Example: app "abc", token "t1", time 100, id "x" and custom param "p" hash
        // "abc,t1,100,x,p".
        return AlvoTraUtil.md5Hex(appToken + "," + eventToken + "," + eventTime
                + "," + (isBlank(idfa) ? "" : idfa) + "," + DeviceInfo.getInstance().getCustomParam());
    }

    /**
     * Two hex digits per byte, so a 16-byte MD5 gives 32 characters and a 32-byte SHA-256 gives
     * 64.
     */
    private static String toHex(final byte[] data) {
        final StringBuilder sb = new StringBuilder("");
        for (final byte aData : data) {
            int value = aData;
            // Java bytes are signed: -1 becomes 255, written "ff", then "FF".
            if (value < 0) {
                value += 256;
            }
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        // Uppercased once at the end, since Integer.toHexString writes lowercase.
        return sb.toString().toUpperCase();
    }

    static void markInitDone() {
        AlvoTraUtil.initDone = true;
    }

    static boolean isInitDone() {
        return initDone;
    }

    /**
     * Whitespace-only strings count as blank as well as null and "".
     */
    static boolean isBlank(final String string) {
        return string == null || "".equals(string.trim());
    }

    /**
     * Blank input yields "" rather than a hash of the empty string; failures also return "".
     */
    static String md5Hex(final String s) {
        if (isBlank(s)) {
            return "";
        }
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes("UTF-8"));
            final byte[] result = md.digest();
            return toHex(result);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            logDebug("md5", e.getMessage());
            return "";
        }
    }

    /**
     * Null input returns "" instead of throwing.
     */
    static String sha256Hex(final byte[] s) {
        if (s == null) {
            return "";
        }
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(s);
            final byte[] result = md.digest();
            return toHex(result);
        } catch (Exception e) {
            logDebug("sha:", e.getMessage());
            return "";
        }
    }

    /**
     * Hashes only the first signature of the package; returns null, not "", when the package is
     * missing or has no signatures.
     */
    static String getSignatureSha256(final Context context, final String packageName) {
        try {
            // 64 = PackageManager.GET_SIGNATURES
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            if (packageInfo.signatures != null) {
                final Signature[] signatures = packageInfo.signatures;
                if (signatures.length > 0) {
                    return sha256Hex(signatures[0].toByteArray());
                }
            }
        } catch (final Exception e) {
            // do nothing
        }
        return null;
    }

    /**
     * A null string throws inside the try and comes back as "".
     */
    static String sha256Utf8(final String s) {
        try {
            return sha256Hex(s.getBytes("UTF-8"));
        } catch (Exception e) {
            logDebug("utf8:", e.getMessage());
            return "";
        }
    }

    /**
     * Returns "-2" for null or empty input, the same leading value deleteEventsExcept uses;
     * otherwise ids such as 4 and 9 give "4,9".
     */
    static String joinEventIds(final AlvoTraEvent[] events) {
        final StringBuilder sb = new StringBuilder();
        String ids = "-2";
        if (events != null && events.length > 0) {
            for (final AlvoTraEvent event : events) {
                sb.append(",").append(event.getSdkEventId());
            }
            // substring(1) drops the comma written before the first id.
            ids = sb.substring(1);
        }
        return ids;
    }

    /**
     * Tags are "AlvoTra:" plus the source, and each level has its own flag set by setLogLevel.
     */
    static void logInfo(final String source, final String message) {
        if (infoEnabled) {
            synchronized (logLock) {
                Log.i("AlvoTra:" + source, message);
            }
        }
    }

    static void logDebug(final String source, final String message) {
        if (debugEnabled) {
            synchronized (logLock) {
                Log.d("AlvoTra:" + source, message);
            }
        }
    }

    static void logError(final String source, final String message) {
        if (errorEnabled) {
            synchronized (logLock) {
                Log.e("AlvoTra:" + source, message);
            }
        }
    }

    static void logWarn(final String source, final String message) {
        if (warnEnabled) {
            synchronized (logLock) {
                Log.w("AlvoTra:" + source, message);
            }
        }
    }

    /**
     * Stored as a decimal string in the "running" row; nothing is saved before init.
     */
    static void saveRunningTime() {
        if (dbHelper != null) {
            dbHelper.updateRow("running", "running_time", "" + System.currentTimeMillis());
        }
    }

    /**
     * Falls back to the current time when there is no database, no stored value or a value that
     * does not parse.
     */
    static long getRunningTime() {
        if (dbHelper != null) {
            final HashMap<String, String> row = dbHelper.readRow("running");
            if (row.containsKey("running_time")) {
                return parseLongOr(row.get("running_time"), System.currentTimeMillis());
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Any failure to parse, including null, returns the default.
     */
    static long parseLongOr(final String s, final long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    /**
     * Updates the cached value and the "running" row together, only once the database helper
     * exists.
     */
    static void saveLastEventTime() {
        if (dbHelper != null) {
            lastEventTime = System.currentTimeMillis();
            dbHelper.updateRow("running", "last_event_time", "" + System.currentTimeMillis());
        }
    }

    /**
     * Reads the database at most once per process when a value is stored; if none is stored it
     * stays -1 and the read is tried again on the next call.
     */
    static long getLastEventTime() {
        if (lastEventTime == -1) {
            if (dbHelper != null) {
                final HashMap<String, String> row = dbHelper.readRow("running");
                if (row.containsKey("last_event_time")) {
                    // An unparseable stored value becomes 0, which also stops further reads.
                    lastEventTime = parseLongOr(row.get("last_event_time"), 0L);
                }
            }
        }
        return lastEventTime;
    }

    /**
     * restoreState reopens the session saved in the "running" store, and SessionManager.endSession
     * clears it; so a session still open here was never closed by the previous run.
     */
    static boolean isPreviousSessionClosed() {
        // Reads SessionManager's current state, which restoreState may have set from the stored
        // "session" value during init.
        return SessionManager.getInstance().getState() == SessionManager.SessionState.close;
    }

    /**
     * Returns true only on the first call; later calls or a call made while one is running return
     * false and change nothing.
     */
    static boolean init(final Context context, final String appToken, final String environment, final String sdkPrefix) {
        if (initialized || initializing) {
            return false;
        }
        // Set before any work so a second call during setup is refused.
        initializing = true;

        DeviceInfo.getInstance().setAppValue(appToken);
        DeviceInfo.getInstance().setTrackerValue(environment);
        DeviceInfo.getInstance().setStoreValue(sdkPrefix);
        // The app, tracker and store values are set first so initBaseInfo runs with them in place.
        DeviceInfo.getInstance().initBaseInfo(context);

        // The helper is created before restoreState and loadAppState, which do nothing without it.
        if (AlvoTraUtil.dbHelper == null) {
            AlvoTraUtil.dbHelper = new DatabaseHelper(context);
        }

        restoreState();
        loadAppState();
        initializing = false;
        initialized = true;

        return true;
    }

    /**
     * Rebuilds in-memory state from three stored rows: attribution ids from "att_data", Config
     * settings from "config", and session data from "running". Keys it does not know are skipped.
     */
    static void restoreState() {
        if (dbHelper != null) {
            // Each recognized key is copied into DeviceInfo or this class; missing keys leave the
            // current values.
            HashMap<String, String> attr = dbHelper.readRow("att_data");
            final Iterator<Map.Entry<String, String>> attrIterator = attr.entrySet().iterator();
            while (attrIterator.hasNext()) {
                final Map.Entry<String, String> entry = attrIterator.next();
                if ("attr_id".equals(entry.getKey())) {
                    DeviceInfo.getInstance().setAttrId(entry.getValue());
                }
                if ("re_attr_id".equals(entry.getKey())) {
                    setReAttrId(entry.getValue());
                }
                if ("engage_id".equals(entry.getKey())) {
                    setEngageId(entry.getValue());
                }
                if ("organic_id".equals(entry.getKey())) {
                    DeviceInfo.getInstance().setOrganicId(entry.getValue());
                }
                if ("referrer".equals(entry.getKey())) {
                    DeviceInfo.getInstance().setReferrer(entry.getValue(),false);
                }
            }
            // Numeric settings that fail to parse keep Config's current value for that setting.
            attr = dbHelper.readRow("config");
            final Iterator<Map.Entry<String, String>> iterator = attr.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, String> entry = iterator.next();
                if ("batch_2g".equals(entry.getKey())) {
                    Config.getInstance().setBatchSize2g(parseEntryInt(entry,
                            Config.getInstance().getBatchSize(Constants.NetworkType.G2)));
                }
                if ("batch_4g".equals(entry.getKey())) {
                    Config.getInstance().setBatchSize3g4g(parseEntryInt(entry,
                            Config.getInstance().getBatchSize(Constants.NetworkType.G4)));
                }
                if ("batch_wifi".equals(entry.getKey())) {
                    Config.getInstance().setBatchSizeWifi(parseEntryInt(entry,
                            Config.getInstance().getBatchSize(Constants.NetworkType.WIFI)));
                }
                if ("window_2g".equals(entry.getKey())) {
                    Config.getInstance().setWindow2g(parseEntryLong(entry,
                            Config.getInstance().getWindow(Constants.NetworkType.G2)));
                }
                if ("window_4g".equals(entry.getKey())) {
                    Config.getInstance().setWindow3g4g(parseEntryLong(entry,
                            Config.getInstance().getWindow(Constants.NetworkType.G4)));
                }
                if ("window_wifi".equals(entry.getKey())) {
                    Config.getInstance().setWindowWifi(parseEntryLong(entry,
                            Config.getInstance().getWindow(Constants.NetworkType.WIFI)));
                }
                if ("keep_tracking".equals(entry.getKey())) {
                    Config.getInstance().setKeepTracking(entry.getValue());
                }
                if ("sleep_second".equals(entry.getKey())) {
                    Config.getInstance().setSleepSecond(parseEntryInt(entry,
                            Config.getInstance().getSleepSecond()));
                }
                if ("event_include".equals(entry.getKey())) {
                    Config.getInstance().setEventInclude(entry.getValue());
                }
                if ("event_exclude".equals(entry.getKey())) {
                    Config.getInstance().setEventExclude(entry.getValue());
                }
                // Any stored value other than "0" counts as sent, matching the "1" written by
                // setInstallEventSent.
                if ("install_event_sent".equals(entry.getKey())) {
                    setInstallEventSent(!"0".equals(entry.getValue()));
                }
                if ("app_event_group_id".equals(entry.getKey())) {
                    DeviceInfo.getInstance().setAppEventGroupId(entry.getValue());
                }
                if ("app_session_window".equals(entry.getKey())) {
                    Config.getInstance().setAppSessionWindow(parseEntryLong(entry,
                            Config.getInstance().getAppSessionWindow()));
                }
                if ("user_id".equals(entry.getKey())) {
                    DeviceInfo.getInstance().setUserIdForce(entry.getValue());
                }
                if ("server_data_count".equals(entry.getKey())) {
                    Config.getInstance().setServerDataCountQuietly(
                            parseEntryInt(entry,Config.getInstance().getServerDataCount()));
                }
                // Only the exact value "1" turns encryption on.
                if ("encrypt".equals(entry.getKey())) {
                    Config.getInstance().setEncrypt("1".equals(entry.getValue()));
                }
                if ("install_time".equals(entry.getKey())) {
                    DeviceInfo.getInstance().setInstallTime(entry.getValue());
                }
            }
            // The stored session is reopened before its last-resume and session times are applied.
            final HashMap<String, String> runningInfo = dbHelper.readRow("running");
            if (runningInfo.containsKey("session")) {
                SessionManager.getInstance().startSession(runningInfo.get("session"));
            }
            if (runningInfo.containsKey("session_last")) {
                SessionManager.getInstance().setLastResume(
                        parseLongOr(runningInfo.get("session_last"), System.currentTimeMillis()));
            }
            if (runningInfo.containsKey("session_time")) {
                SessionManager.getInstance().setSessionTime(
                        parseLongOr(runningInfo.get("session_time"), System.currentTimeMillis()));
            }
        }
        // Runs even when the database helper is missing.
        DeviceInfo.getInstance().incrementInitCount();
    }

    /**
     * A null value throws inside the try, so it yields the default like a bad number.
     */
    private static int parseEntryInt(final Map.Entry<String, String> entry, final int defaultValue) {
        try {
            return Integer.parseInt(entry.getValue().toString());
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    private static long parseEntryLong(final Map.Entry<String, String> entry, final long defaultValue) {
        try {
            return Long.parseLong(entry.getValue().toString());
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    /**
     * Each id takes the server's value when present and stores it in "att_data"; otherwise the
     * current value is kept.
     */
    private static void applyAttribution(final JSONObject response) {
        DeviceInfo.getInstance().setOrganicId(storeStringIfPresent("att_data",
                "organic_id", response, DeviceInfo.getInstance().getOrganicId()));

        // organic_id and attr_id are also copied into DeviceInfo's device values; the engage and
        // re-attr ids are not.
        DeviceInfo.getInstance().setDeviceValue(
                "organic_id", DeviceInfo.getInstance().getOrganicId());

        DeviceInfo.getInstance().setAttrId(storeStringIfPresent("att_data",
                "attr_id", response, DeviceInfo.getInstance().getAttrId()));

        DeviceInfo.getInstance().setDeviceValue(
                "attr_id", DeviceInfo.getInstance().getAttrId());

        // Both reuse their current value as the default, so a reply without the key changes
        // nothing.
        setEngageId(storeStringIfPresent("att_data", "engage_id", response, getEngageId()));
        setReAttrId(storeStringIfPresent("att_data", "re_attr_id", response, getReAttrId()));

    }

    /**
     * Both the in-memory result and the stored row change only when the key has a value and the
     * database helper exists; otherwise defaultValue comes back.
     */
    static String storeStringIfPresent(final String table, final String column,
                                       final JSONObject values, final String defaultValue) {
        String result = defaultValue;
        // Example: values {"attr_id":"7"} with column "attr_id" writes "7" and returns it;
        // {"attr_id":null} returns the default.
        if (hasValue(values, column) && AlvoTraUtil.dbHelper != null) {
            result = optString(values, column, defaultValue);
            AlvoTraUtil.dbHelper.updateRow(table, column, result);
        }
        return result;
    }

    /**
     * Like storeStringIfPresent, but a non-numeric value falls back to defaultValue and that
     * default is what gets stored.
     */
    static int storeIntIfPresent(final String table, final String column,
                                 final JSONObject values, final int defaultValue) {
        int result = defaultValue;
        if (hasValue(values, column) && AlvoTraUtil.dbHelper != null) {
            result = optInt(values, column, defaultValue);
            AlvoTraUtil.dbHelper.updateRow(table, column, Integer.toString(result));
        }
        return result;
    }

    static long storeLongIfPresent(final String table, final String column,
                                   final JSONObject values, final long defaultValue) {
        long result = defaultValue;
        if (hasValue(values, column) && AlvoTraUtil.dbHelper != null) {
            result = optLong(values, column, defaultValue);
            AlvoTraUtil.dbHelper.updateRow(table, column, Long.toString(result));
        }
        return result;
    }

    /**
     * False for a missing key, a JSON null and the literal string "null", since getString turns
     * JSON null into "null".
     */
    private static boolean hasValue(final JSONObject values, final String key) {
        boolean result = false;
        try {
            // getString throws for a missing key, which the catch turns into false.
            if (values.has(key)
                    && values.getString(key) != null
                    && !"null".equals(values.getString(key))) {
                result = true;
            }
        } catch (final JSONException e) {
            // do nothing
        }
        return result;
    }

    /**
     * Returns def whenever hasValue is false, so JSON null never comes back as the text "null".
     */
    private static String optString(JSONObject jsonObject, String column, String def) {
        String result = def;
        if (hasValue(jsonObject,column)) {
            try {
                result = jsonObject.getString(column);
            } catch (final JSONException e) {
                // do nothing
            }

        }
        return result;
    }

    /**
     * Uses "" as the default, which optInt and optLong then fail to parse into their own default.
     */
    static String optString(final JSONObject jsonObject, final String column) {
       return optString(jsonObject, column, "");
    }

    /**
     * Example: "12" gives 12; a missing key, "abc" or "1.5" gives def.
     */
    static int optInt(final JSONObject jsonObject, final String column, final int def) {
        int result = def;
        try {
            result = Integer.parseInt(optString(jsonObject, column));
        } catch (final Exception e) {
             //do nothing
        }
        return result;
    }


    /**
     * Same as optInt but parses a long.
     */
    static long optLong(final JSONObject jsonObject, final String column, final long def) {
        long result = def;
        try {
            result = Long.parseLong(optString(jsonObject, column));
        } catch (final Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * Saves at most one server data entry per reply, chosen in the order server_attr,
     * server_re_attr, server_engage; the first non-blank one wins and also picks the column.
     */
    private static void applyServerAttr(final JSONObject response) {
        if (response != null && dbHelper != null) {
            String column = "server_attr";
            if (response.has("server_attr") || response.has("server_re_attr")
                    || response.has("server_engage")) {
                try {
                    // A present but blank server_attr lets the next key be tried.
                    String jsonString = response.has("server_attr") ? response.getString("server_attr") : "";
                    if (isBlank(jsonString) && response.has("server_re_attr")) {
                        jsonString = response.getString("server_re_attr");
                        column = "server_re_attr";
                    }
                    if (isBlank(jsonString) && response.has("server_engage")) {
                        jsonString = response.getString("server_engage");
                        column = "server_engage";
                    }
                    // Returns when all present keys are blank.
                    if (isBlank(jsonString)) {
                        return;
                    }
                    // DeviceInfo is refreshed only when the insert reports success.
                    if (dbHelper.insertServerData(column, jsonString)) {
                        loadAppState();
                    }
                } catch (final JSONException e) {
                      //NOTHING TO DO
                }
            }
        }
    }

    /**
     * Replaces DeviceInfo's device objects with server data read using Config's server data count.
     */
    private static void loadAppState() {
        if (AlvoTraUtil.dbHelper != null) {
            DeviceInfo.getInstance().setDeviceObjects(AlvoTraUtil.dbHelper.getServerData(
                    Config.getInstance().getServerDataCount()));
        }
    }

    /**
     * False when tracking is off or the name is null or empty. Example: include {a} with exclude
     * {b} tracks only "a"; empty include with exclude {b} tracks everything but "b".
     */
    static boolean shouldTrack(final String eventName) {
        // include list wins over exclude list when both are set
        return Config.getInstance().isTrackingActive()
                && eventName != null && !"".equals(eventName)
                && (Config.getInstance().getEventInclude().size() > 0
                        ? Config.getInstance().getEventInclude().contains(eventName)
                        : Config.getInstance().getEventExclude().size() <= 0
                                || !Config.getInstance().getEventExclude().contains(eventName));
    }

    /**
     * Runs DatabaseHelper.createTables on the writable database; nothing happens before init.
     */
    static void flushDatabase() {
        if (dbHelper != null) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.createTables(db);
        }
    }

    /**
     * Only true is written to the "config" row; setting false changes memory and leaves a stored
     * "1" in place.
     */
    static void setInstallEventSent(final boolean installEventSent) {
        AlvoTraUtil.installEventSent = installEventSent;
        // Without a database helper the flag lives only for this process.
        if (installEventSent && AlvoTraUtil.dbHelper != null) {
            AlvoTraUtil.dbHelper.updateRow("config", "install_event_sent", "1");
        }
    }

    static boolean isInstallEventSent() {
        return installEventSent;
    }

    /**
     * Read without its own lock; sendInstallEvent calls it while holding installEventLock.
     */
    private static boolean isInstallEventSending() {
        return installEventSending;
    }

    /**
     * Takes installEventLock again; Java monitors are re-entrant, so calling it inside
     * sendInstallEvent's synchronized block does not deadlock.
     */
    private static void setInstallEventSending(final boolean installEventSending) {
        synchronized (installEventLock) {
            AlvoTraUtil.installEventSending = installEventSending;
        }
    }

    /**
     * Uses the install time as the event id and the current referrer as the event's refer value.
     */
    private static void createInstallEvent() {
        AlvoTraUtil.installEvent = AlvoTraEvent.installEvent().setSdkEventId(
                DeviceInfo.getInstance().getInstallTime()).setEventRefer(
                    DeviceInfo.getInstance().getReferrer());

    }

    /**
     * Built once and cached, so a referrer set after the first call does not reach this event.
     */
    static AlvoTraEvent getInstallEvent() {
        if (AlvoTraUtil.installEvent == null) {
            createInstallEvent();
        }
        return AlvoTraUtil.installEvent;
    }

    static boolean isOverrideFlag() {
        return overrideFlag;
    }

    static void setOverrideFlag(final boolean overrideFlag) {
        AlvoTraUtil.overrideFlag = overrideFlag;
    }

    private static void setReAttrId(final String reAttrId) {
        AlvoTraUtil.reAttrId = reAttrId;
    }

    static String getReAttrId() {
        return reAttrId;
    }
    /**
     * Returns 0 when no database helper exists.
     */
    static int countEvents(){
       return dbHelper != null ? dbHelper.countRows("d"):0;
    }

    private static void setEngageId(final String engageId) {
        AlvoTraUtil.engageId = engageId;
    }

    static String getEngageId() {
        return engageId;
    }

    /**
     * Refuses names that match any entry in Constants.defaultEventNames ignoring case, so a
     * different capitalization of a listed name is still refused.
     */
    static boolean isEventAllowed(String eventName) {
        for (String event: Constants.defaultEventNames) {
            if (event.equalsIgnoreCase(eventName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An event whose token was refused at creation (see isEventAllowed) carries no token; only
     * events with a non-blank token are worth keeping.
     */
    static boolean isValidEventToken(String eventToken) {
        // A token of only spaces is invalid too, since isBlank trims.
        return !isBlank(eventToken);
    }

}
