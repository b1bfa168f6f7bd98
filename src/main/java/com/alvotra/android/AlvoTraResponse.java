/*
 * Wraps one server reply. A JSON string is parsed into a body, and its "status_code" is mapped to
 * a ResponseStatus. An OK reply at once applies remote config and hands any "deep_link" to the
 * shared attribution listener. Callers then read fields with getField and check the outcome with
 * isOk or getStatus. A reply built from a status alone skips all parsing and side effects.
 */
package com.alvotra.android;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

class AlvoTraResponse {
    /**
     * Static, so one listener set here gets deep links from every response parsed afterwards;
     * while it is null, links are dropped.
     */
    static AlvoTraAttributionListener attributionListener;
    private ResponseStatus status = ResponseStatus.UNKNOWN;
    /**
     * Starts as an empty object, so getField has a body to read after a parse failure or with the
     * status-only constructor.
     */
    private JSONObject body = new JSONObject();

    AlvoTraResponse(ResponseStatus status) {
        this.status = status;
    }

    /**
     * If the string is not valid JSON, the body stays the empty default, status stays UNKNOWN, and
     * only a warning is logged.
     */
    AlvoTraResponse(final String responseCache) {
        try {
            body = new JSONObject(responseCache);
            status = ResponseStatus.fromCode(AlvoTraUtil.optString(body, "status_code"));
            applyStatus();

        } catch (JSONException e) {
            AlvoTraUtil.logWarn("init AlvoTraResponse", e.getMessage());
        }
    }

    /**
     * Only OK has side effects; every other status leaves config and listener untouched.
     */
    private void applyStatus() {
        switch (status) {
            case OK:
                AlvoTraUtil.applyRemoteConfig(body);
                dispatchDeepLink();
                break;

        }
    }

    /**
     * A Uri parse failure and an exception thrown by the listener itself are both swallowed here,
     * so neither reaches the constructor.
     */
    private void dispatchDeepLink() {
        if (attributionListener == null) {
            return;
        }
        if ("".equals(AlvoTraUtil.optString(body, "deep_link"))) {
            return;
        }
        try {
            Uri uri = Uri.parse(AlvoTraUtil.optString(body, "deep_link"));
            attributionListener.onAttributionListener(uri);
        } catch (Exception e) {
            // ignore
        }
    }

    public String getField(String key) {
        return AlvoTraUtil.optString(body, key);
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public boolean isOk() {
        return ResponseStatus.OK == status;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    enum ResponseStatus {
        UNKNOWN("unknown"),
        OK("1"),
        INSTALL_EVENT_SENT("2"),
        UNACCEPTED("0"),
        ERROR("-1"),
        CONNECT_ERROR("-2"),
        UNINIT("-3"),
        ERROR_SEND("-4"),
        INSTALL_EVENT_SENDING("-5"),
        INIT_IS_NOT_OVER("-6"),
        REFRESH_DB("5"),
        CHANGE_PERIOD("3");

        public final String code;

        ResponseStatus(String code) {
            this.code = code;
        }


        /**
         * Matches the exact code string, e.g. "-4" gives ERROR_SEND; "unknown" and any unmatched
         * string both give UNKNOWN.
         */
        public static ResponseStatus fromCode(String findCode) {
            ResponseStatus status;
            if (findCode.equals(OK.code)) {
                status = OK;
            } else if (findCode.equals(UNACCEPTED.code)) {
                status = UNACCEPTED;
            } else if (findCode.equals(INSTALL_EVENT_SENT.code)) {
                status = INSTALL_EVENT_SENT;
            } else if (findCode.equals(ERROR.code)) {
                status = ERROR;
            } else if (findCode.equals(ERROR_SEND.code)) {
                status = ERROR_SEND;
            } else if (findCode.equals(CONNECT_ERROR.code)) {
                status = CONNECT_ERROR;
            } else if (findCode.equals(UNINIT.code)) {
                status = UNINIT;
            } else if (findCode.equals(INSTALL_EVENT_SENDING.code)) {
                status = INSTALL_EVENT_SENDING;
            } else if (findCode.equals(REFRESH_DB.code)) {
                status = REFRESH_DB;
            } else if (findCode.equals(INIT_IS_NOT_OVER.code)) {
                status = INIT_IS_NOT_OVER;
            } else if (findCode.equals(CHANGE_PERIOD.code)) {
                status = CHANGE_PERIOD;
            } else if (findCode.equals(UNKNOWN.code)) {
                status = UNKNOWN;
            } else {
                status = UNKNOWN;
            }
            return status;
        }
    }
}
