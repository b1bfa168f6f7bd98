/*
 * Lets one object act as both Volley listeners; every Volley error is passed to onError with an
 * empty message.
 */
package com.norvevex.haloha.request.base;

import com.android.volley.VolleyError;

public abstract class HLRequestListener<T> implements VolleyListener<T>, HLRequestErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
		
		onError(error, "");
	}
}
