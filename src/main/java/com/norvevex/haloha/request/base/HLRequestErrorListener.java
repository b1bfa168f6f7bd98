package com.norvevex.haloha.request.base;

import com.android.volley.VolleyError;

/**
 * Error callback that also carries a readable message, which may be empty.
 */
public interface HLRequestErrorListener {

	/**
	 * Callback method that an error has been occurred with the
	 * provided error and optional user-readable message.
	 */
	public void onError(VolleyError error, String realMessage);
	
}
