/*
 * Per-request switch for serving the cached entry when the network fails.
 */
package com.velrinix.common.volley;

public interface NLVolleyRequestPlugin {
    boolean readCacheOnError();
}
