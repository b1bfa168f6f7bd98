/*
 * Generic request that decodes the body to text, hands it to the subclass's parseData, and caches
 * the result with entries from HttpHeaderParser. It keeps the last response's status, headers and
 * not-modified flag, which the getters return.
 */
package com.velrinix.common.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public abstract class NLObjRequest<T> extends NLBaseVolleyRequest<T> {

    private int mStatusCode;
    private Map<String, String> mResponseHeaders;
    private boolean mNotModified;

    public NLObjRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public NLObjRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * The response fields are recorded before parsing, so they are available even when parseData
     * throws.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        mStatusCode     = response.statusCode;
        mResponseHeaders = response.headers;
        mNotModified    = response.notModified;

        try {
            return Response.success(parseData(toString(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (ParseError e) {
            // A ParseError becomes an error response, which reaches deliverError and the exception
            // tracker.
            return Response.error(e);
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }

    public boolean isNotModified() {
        return mNotModified;
    }

    /**
     * Called off the main thread with the BOM-stripped body text; throw ParseError to fail the
     * request.
     */
    protected abstract T parseData(String data) throws ParseError;
}
