/*
 * POSTs the supplied map as form parameters and uses Gson to decode the JSON reply into a
 * UserInfoResponse.
 */
package com.norvevex.haloha.request;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.UserInfoResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class UserInfoRequest extends HLObjectRequest<UserInfoResponse> {

	private HashMap<String, String> params;
	
	public UserInfoRequest(String url, HashMap<String, String> params, HLRequestListener<UserInfoResponse> listener) {
		super(Method.POST, url, listener, listener);
		// The map is kept by reference rather than copied, so later changes to it before Volley
		// calls getParams are included in the request.
		this.params = params;
	}

	@Override
	protected UserInfoResponse parseData(String szData) throws ParseError {
		return new Gson().fromJson(szData, UserInfoResponse.class);
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

}
