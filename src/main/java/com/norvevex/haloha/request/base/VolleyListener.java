/*
 * Combines Volley's success and error callbacks so a single object can be passed for both.
 */
package com.norvevex.haloha.request.base;

import com.android.volley.Response;

public interface VolleyListener<T> extends Response.ErrorListener, Response.Listener<T> {
	
}
