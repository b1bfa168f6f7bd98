package com.velrinix.common.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

public class NLVolleyNetwork extends BasicNetwork {

    private static Boolean sReadCacheOnError;

    public static Boolean isReadCacheOnError() {
        return sReadCacheOnError;
    }

    public static void setReadCacheOnError(Boolean readCacheOnError) {
        sReadCacheOnError = readCacheOnError;
    }

    public NLVolleyNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        if(readCacheOnError(request)) {
            try {
                return super.performRequest(request);
            } catch (VolleyError error) {
                Cache.Entry entry = request.getCacheEntry();
                return new NetworkResponse(entry.data, entry.responseHeaders);
            }
        }
        return super.performRequest(request);
    }

    private boolean readCacheOnError(Request<?> request) {
        if (!request.shouldCache() || request.getCacheEntry() == null) {
            // 1. If disable caching in a request, then this function does nothing
            // 2. If there is no old cached response, then waiting is meaningless
            return false;
        }
        // 1. Use static flag for all requests
        if (sReadCacheOnError != null) {
            return sReadCacheOnError;
        }
        // 2. Override in request level
        if(request instanceof NLVolleyRequestPlugin) {
            return ((NLVolleyRequestPlugin) request).readCacheOnError();
        }
        // 3. Default error handling
        return false;
    }

}
