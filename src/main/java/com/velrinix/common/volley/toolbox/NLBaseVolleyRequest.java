/*
 * Base Volley request that gives every request the shared timeout, delivers results to an optional
 * listener, and reports delivered errors to NLVolley's exception tracker when one is set. It
 * form-encodes the getParams and getPostParams maps into the body. It also offers a static helper
 * that decodes a response with its declared charset and strips a leading UTF-8 BOM, for subclasses
 * to parse. Its readCacheOnError flag starts false and is read by NLVolleyNetwork only when that
 * class's static flag is null.
 */
package com.velrinix.common.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.velrinix.common.volley.NLExceptionTracker;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.common.volley.NLVolleyRequestPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public abstract class NLBaseVolleyRequest<T> extends Request<T> implements NLVolleyRequestPlugin {

    private static final String CHARSETNAME_UTF8 = "UTF-8";
    private static final String UTF8_BOM = "\uFEFF"; // U+FEFF = %xEF %xBB %xBF

    private final Response.Listener<T> mListener;
    private boolean mReadCacheOnError;

    public NLBaseVolleyRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Keeps Volley's initial socket timeout equal to the 15 s OkHttp timeouts, with Volley's
        // default retry count and backoff.
        setRetryPolicy(new DefaultRetryPolicy(
                NLVolley.DEFAULT_NETWORK_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mReadCacheOnError = false;
        mListener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed; the parsed result is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The error listener is called first; tracking happens afterwards, so a tracker failure
        // cannot stop normal error delivery.
        super.deliverError(error);
        NLExceptionTracker tracker = NLVolley.getExceptionTracker();
        if(tracker != null) {
            NetworkResponse networkResponse = error.networkResponse;
            // Status is 0 when the error carries no response, for example a timeout before any
            // reply.
            int code = networkResponse != null ? networkResponse.statusCode : 0;
            tracker.networkingException(getUrl(), error, code);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // A null or empty map returns null, so no body is sent.
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        Map<String, String> postParams = getPostParams();
        // Same rule for the older post-params path that Volley still calls.
        if (postParams != null && postParams.size() > 0) {
            return encodeParameters(postParams, getPostParamsEncoding());
        }
        return null;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order; {a="1 2", b="x"}
     * gives "a=1+2&b=x". The map must be non-empty because entry 0 is read directly, which both
     * callers guarantee.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            Map.Entry[] entries = new Map.Entry[params.size()];
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            entries = entrySet.toArray(entries);

            encodedParams.append(URLEncoder.encode((String) entries[0].getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode((String) entries[0].getValue(), paramsEncoding));
            for (int i = 1; i < entries.length; ++i) {
                encodedParams.append('&');
                encodedParams.append(URLEncoder.encode((String) entries[i].getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode((String) entries[i].getValue(), paramsEncoding));
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name becomes an unchecked exception, so it surfaces from getBody
            // rather than as AuthFailureError.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Must be set before the request reaches a network thread, because NLVolleyNetwork reads it
     * when it performs the request.
     */
    public void setReadCacheOnError(boolean enable) {
        mReadCacheOnError = enable;
    }

    @Override
    public boolean readCacheOnError() {
        return mReadCacheOnError;
    }

    /**
     * The charset comes from the Content-Type header, defaulting to UTF-8. If the JVM rejects that
     * name, the bytes are decoded with the platform default charset instead.
     */
    public static String toString(NetworkResponse response) {
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers, CHARSETNAME_UTF8);
            return removeUTF8BOM(new String(response.data, charset), charset);
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    /**
     * Only an exact, case-insensitive "UTF-8" triggers stripping; a header naming "utf8" keeps the
     * BOM character in the text.
     */
    private static String removeUTF8BOM(String content, String charset) {
        if (CHARSETNAME_UTF8.equalsIgnoreCase(charset) && content.startsWith(UTF8_BOM)) {
            return content.substring(1);
        }
        return content;
    }
}
