/*
 * Requests localization text and wraps the raw response string, without parsing it, in a
 * SimpleLocalizationProvider.
 */
package com.norvevex.haloha.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.velrinix.common.volley.toolbox.NLObjRequest;
import com.velrinix.engine.application.manager.ConfigurationManager;

public class LocalizationRequest extends NLObjRequest<ConfigurationManager.LocalizationProvider> {

	public LocalizationRequest(String url, RequestFuture<ConfigurationManager.LocalizationProvider> future) {
		// The future serves as both callbacks, so a caller can wait on it for the provider.
		this(url, future, future);
	}
	
	public LocalizationRequest(String url, Response.Listener<ConfigurationManager.LocalizationProvider> listener,
			Response.ErrorListener errorListener) {
		// This NLObjRequest constructor takes no method argument, so the HTTP method is whatever
		// that base constructor chooses.
		super(url, listener, errorListener);
	}

	@Override
	protected ConfigurationManager.LocalizationProvider parseData(String szData) throws ParseError {
		
		return new ConfigurationManager.LocalizationProvider.SimpleLocalizationProvider(szData);
	}
}
