/*
 * Fetches the dynamic configuration with a GET and builds a DynamicConfiguration from the body.
 * The raw text first goes through ConfigDecryptUtil.smartDecrypt, then
 * DefaultDynamicConfigurationParser parses it using the data factory from
 * ConfigurationManager.NLConfigurations. A ConfigurationParseException is rethrown as Volley's
 * ParseError, so it reaches the error listener.
 */
package com.norvevex.haloha.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.velrinix.common.volley.toolbox.NLObjRequest;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.data.DynamicConfigurationParser;
import com.velrinix.engine.application.data.impl.DefaultDynamicConfigurationParser;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.toolkit.util.ConfigDecryptUtil;

public class AppconfigRequest extends NLObjRequest<DynamicConfiguration> {

	public AppconfigRequest(String url, RequestFuture<DynamicConfiguration> future) {
		// A RequestFuture acts as both listener and error listener, so a caller can block on
		// future.get() for the parsed result or the failure.
		this(url, future, future);
	}
	
	public AppconfigRequest(String url, Response.Listener<DynamicConfiguration> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected DynamicConfiguration parseData(String szData) throws ParseError {
		
		try {
			return new DefaultDynamicConfigurationParser(ConfigDecryptUtil.smartDecrypt(szData), 
					ConfigurationManager.NLConfigurations.getDataFactory()).parse();
		} catch (DynamicConfigurationParser.ConfigurationParseException e) {
			throw new ParseError(e);
		}
	}
}
