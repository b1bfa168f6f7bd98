/*
 * Base class for the app's object requests that adds a process-wide header set. The static map is
 * filled through the static setters. Whenever the map is non-empty, each request sends a copy of
 * it in place of the parent's headers; when it is empty, super.getHeaders() is used.
 */
package com.norvevex.haloha.request.base;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.velrinix.common.volley.toolbox.NLObjRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class HLObjectRequest<T> extends NLObjRequest<T> {

	private static Map<String, String> mHeadsMap = new HashMap<String, String>();
	
	public HLObjectRequest(String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
	
	public HLObjectRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		
		synchronized (HLObjectRequest.class) {
			// The copy is made under the class lock, the same monitor the static synchronized
			// setters hold, so no concurrent put or clear can change the map while it is read.
			if (mHeadsMap.size() > 0) return new HashMap<String, String>(mHeadsMap);
		}
		return super.getHeaders();
	}
	
	public static synchronized void settHeader(String key, String value) {
		mHeadsMap.put(key, value);
	}
	
	public static synchronized void setHeader(Map<String, String> map) {
		mHeadsMap.putAll(map);
	}
	
	/**
	 * After clearing, later requests fall back to the parent's headers.
	 */
	public static synchronized void cleanRequestHeader() {
		if (mHeadsMap != null) mHeadsMap.clear();
	} 
	
}
