/*
 * Callback contract for reporting a failed network request, its exception and HTTP status code.
 */
package com.velrinix.common.volley;

public interface NLExceptionTracker {
    void networkingException(String url, Exception exception, int statusCode);
}
