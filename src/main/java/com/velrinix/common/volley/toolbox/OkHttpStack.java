/*
 * Converts each Volley request into an OkHttp request, runs it on the calling thread and wraps the
 * reply as a Volley HttpResponse. executeRequest derives a per-request client from the shared one,
 * copies the headers in a set order, lets setConnectionParametersForRequest pick the HTTP method
 * and body from Volley's method code, then copies the response headers and hands over the body
 * stream unread.
 */
package com.velrinix.common.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley transport over OkHttp: each Volley request becomes one OkHttp call on the given client
 * (its interceptors and cookie jar apply), with the request's own timeout.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * The shared base client; it is never changed, only used to derive per-request copies.
     */
    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // newBuilder keeps the base client's pool, interceptors and cookie jar and changes only
        // the timeouts; a request with a 2500 ms timeout sets connect, read and write to 2500 ms
        // each.
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Request headers first, so the cache headers Volley adds take precedence.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // header() replaces any earlier value of the same name, so a later header overrides an
            // earlier one.
            builder.header(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        setConnectionParametersForRequest(builder, request);

        Call call = client.newCall(builder.build());
        // A blocking call; an IOException from it propagates to Volley.
        Response response = call.execute();

        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            // A repeated header name stays as separate entries, so every value is kept.
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }

        ResponseBody body = response.body();
        if (body == null) {
            // Without a body the response carries only its status and headers.
            return new HttpResponse(response.code(), headers);
        }
        // Volley reads the stream and closes it, which releases the connection.
        return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
    }

    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // A post body makes it a POST; otherwise it is a GET.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    // The legacy post body is sent with the type from getPostBodyContentType.
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                // POST, PUT and PATCH go through createRequestBody, so a request without a body
                // still sends one.
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE have no builder shortcut, so the method name is given with no
                // body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            default:
                // Any other method code fails here, before a call is made.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * OkHttp needs a body for POST, PUT and PATCH, so a request without one sends an empty body.
     */
    private static RequestBody createRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            // For example, a POST with no parameters gets a zero-length body of the request's
            // content type.
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
