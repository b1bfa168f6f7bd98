/*
 * Delivers the decoded response body as a String with no further parsing. It records the status,
 * headers and not-modified flag of that response for the getters, which return 0, null and false
 * until a response has been parsed.
 */
package com.velrinix.common.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class NLStringRequest extends NLBaseVolleyRequest<String> {

    private int mStatusCode;
    private Map<String, String> mResponseHeaders;
    private boolean mNotModified;

    public NLStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public NLStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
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
     * With no parse step this never returns an error response; the cache entry still follows the
     * server's cache headers.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        mStatusCode     = response.statusCode;
        mResponseHeaders = response.headers;
        mNotModified    = response.notModified;

        return Response.success(toString(response), HttpHeaderParser.parseCacheHeaders(response));
    }
}
