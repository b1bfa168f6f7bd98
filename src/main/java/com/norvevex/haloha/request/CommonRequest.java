/*
 * Generic request whose reply Gson decodes into whatever class setGenericType supplied. The POST
 * constructor sends the given map as form parameters; the GET constructor sends none.
 * setGenericType must be called before the response is parsed.
 */
package com.norvevex.haloha.request;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.google.gson.Gson;

import java.util.Map;

public class CommonRequest<T> extends HLObjectRequest<T> {

	private Map<String, ?> params;
	
	private Class<?> genericType;
	
	public CommonRequest(String url, Map<String, ?> params, HLRequestListener<T> listener) {
		super(Method.POST, url, listener, listener);
		this.params = params;
	}

	public void setGenericType(Class<?> clz) {
		genericType = clz;
	}
	
	public CommonRequest(String url, HLRequestListener<T> listener) {
		super(Method.GET, url, listener, listener);
	}

	@Override
	protected T parseData(String szData) throws ParseError {
		// The cast is unchecked, so genericType has to be the class that T stands for.
		return (T) new Gson().fromJson(szData, genericType);
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return (Map<String, String>) params;
	}
}
