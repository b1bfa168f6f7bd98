/*
 * Holds a process-wide singleton that owns a started Volley RequestQueue and an ImageLoader built
 * on it, plus the OkHttpClient that the default queue sends through. One of the init overloads
 * must run before getRequestQueue, getImageLoader or getOkHttpClient, each of which throws
 * otherwise. The default path builds a disk cache in the app cache dir and installs a cookie
 * manager that accepts all cookies. It then creates an OkHttpClient with fixed timeouts, a
 * User-Agent interceptor and, optionally, relaxed TLS checks, wraps it in OkHttpStack and
 * NLVolleyNetwork, and starts the queue. The exception tracker lives in its own static field, so
 * it can be set before or after init.
 */
package com.velrinix.common.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.velrinix.common.volley.toolbox.OkHttpStack;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NLVolley {
    /**
     * Milliseconds, used for OkHttp's connect, read and write timeouts and as the initial timeout
     * of every NLBaseVolleyRequest retry policy.
     */
    public static final int DEFAULT_NETWORK_TIMEOUT = 15000; // 15秒
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 7;

    private static NLVolley sNLVolley;
    private static NLExceptionTracker sExceptionTracker;
    private static OkHttpClient sOkHttpClient;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context   A {@link Context} to use for creating the cache dir.
     * @param userAgent Identifier for the http userAgent.
     * @param trustAllSites true if you want to trust all https sites, false otherwise.
     */
    public static void init(Context context, String userAgent, boolean trustAllSites) {
        // The application context is passed on so the singleton does not keep an Activity alive.
        init(context.getApplicationContext(),
                getDefaultRequestQueue(context.getApplicationContext(), DEFAULT_NETWORK_THREAD_POOL_SIZE, userAgent, trustAllSites));
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context   A {@link Context} to use for creating the cache dir.
     * @param threadPoolSize The maximum number of network dispatcher threads that the queue should manage.
     * @param userAgent Identifier for the http userAgent.
     * @param trustAllSites true if you want to trust all https sites, false otherwise.
     */
    public static void init(Context context, int threadPoolSize, String userAgent, boolean trustAllSites) {
        init(context.getApplicationContext(),
                getDefaultRequestQueue(context.getApplicationContext(), threadPoolSize, userAgent, trustAllSites));
    }

    /**
     * Replaces any earlier singleton; the given queue is used as is, so the caller must have
     * started it.
     */
    public static void init(Context context, RequestQueue requestQueue) {
        sNLVolley = new NLVolley(context, requestQueue);
    }

    public static RequestQueue getRequestQueue() {
        checkInit();
        return sNLVolley.mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        checkInit();
        return sNLVolley.mImageLoader;
    }

    /**
     * Set only by the overloads that build the default queue, so init(Context, RequestQueue) on
     * its own leaves this unset.
     */
    public static OkHttpClient getOkHttpClient() {
        checkInit();
        return sOkHttpClient;
    }

    /**
     * Needs no init, unlike the other getters, so it may return null at any time.
     */
    public static NLExceptionTracker getExceptionTracker() {
        return sExceptionTracker;
    }

    public static void setExceptionTracker(NLExceptionTracker tracker) {
        sExceptionTracker = tracker;
    }

    /**
     * Signals a missing init with a NullPointerException carrying an explanatory message rather
     * than a bare null dereference later.
     */
    private static void checkInit() {
        if(sNLVolley == null) {
            throw new NullPointerException("Must call init().");
        }
    }

    private static RequestQueue getDefaultRequestQueue(Context context, int threadPoolSize, String userAgent, boolean trustAllSites) {
        // Use NLVolley default diskBaseCache & stack as default
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir());
        // Null store means the JDK's in-memory cookie store, so cookies last only for the process.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // Also becomes the process-wide default, so HttpURLConnection code in the app shares these
        // cookies.
        CookieHandler.setDefault(cookieManager);
        sOkHttpClient = newOkHttpClient(cookieManager, userAgent, trustAllSites);
        // Requests flow queue, then NLVolleyNetwork (cache fallback on error), then OkHttpStack,
        // then this client.
        NLVolleyNetwork network = new NLVolleyNetwork(new OkHttpStack(sOkHttpClient));
        RequestQueue requestQueue = new RequestQueue(cache, network, threadPoolSize);
        // Started here, so callers of the default init must not start it again.
        requestQueue.start();
        return requestQueue;
    }

    private static OkHttpClient newOkHttpClient(CookieHandler cookieHandler, String userAgent, boolean trustAllSites) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor(userAgent))
                .cookieJar(new JavaNetCookieJar(cookieHandler));

        // Applied after the other settings because it only adds the hostname verifier and socket
        // factory to the same builder.
        if(trustAllSites) {
            trustAllSites(builder);
        }

        return builder.build();
    }

    private static void trustAllSites(OkHttpClient.Builder builder) {
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            @SuppressLint("BadHostnameVerifier")
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });

        // Leaves both check methods empty and reports no accepted issuers, so any certificate
        // chain passes.
        X509TrustManager TrustAllManager = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkServerTrusted(X509Certificate[] chain, String authType) {

            }
        };
        // The same manager is passed with the factory so OkHttp uses it for certificate checks.
        builder.sslSocketFactory(getTrustAllSSLSocketFactory(TrustAllManager), TrustAllManager);
    }

    private static SSLSocketFactory getTrustAllSSLSocketFactory(X509TrustManager trustManager) {
        TrustManager[] trustManagers = new TrustManager[]{ trustManager };
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class UserAgentInterceptor implements Interceptor {
        /**
         * Falls back to the platform's default agent string when the caller passes null or an
         * empty string.
         */
        private String userAgent = System.getProperty("http.agent");

        public UserAgentInterceptor(String userAgent) {
            if(!TextUtils.isEmpty(userAgent)) {
                this.userAgent = userAgent;
            }
        }

        /**
         * Runs as a network interceptor, so the header replaces any User-Agent already on each
         * outgoing request.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request userAgentRequest = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(userAgentRequest);
        }
    }

    /**
     * The image loader shares the request queue, so image fetches use the same cache, cookies and
     * client.
     */
    private NLVolley(Context context, RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
        LruBitmapCache imageCache = new LruBitmapCache(context);
        mImageLoader = new ImageLoader(mRequestQueue, imageCache);
    }

}
