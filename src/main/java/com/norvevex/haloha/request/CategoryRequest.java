/*
 * GET request whose response body Gson maps directly onto a CategoryResponse, with no decryption
 * step.
 */
package com.norvevex.haloha.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.response.CategoryResponse;
import com.google.gson.Gson;

public class CategoryRequest extends HLObjectRequest<CategoryResponse> {

	public CategoryRequest(String url, RequestFuture<CategoryResponse> future) {
		// Passing the future twice lets it receive both success and failure, so callers can wait
		// on it synchronously.
		this(url, future, future);
	}
	
	public CategoryRequest(String url, Response.Listener<CategoryResponse> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected CategoryResponse parseData(String szData) throws ParseError {

		return new Gson().fromJson(szData, CategoryResponse.class);
	}
}
