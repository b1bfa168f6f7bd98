/*
 * GET request for a Follows object. CommonParser decodes the body, and a ParserException is
 * rewrapped as Volley's ParseError so the failure goes to the error callback.
 */
package com.norvevex.haloha.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.norvevex.haloha.bean.Follows;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.velrinix.common.parser.CommonParser;
import com.velrinix.common.parser.exception.ParserException;

public class FollowRequest extends HLObjectRequest<Follows> {

	public FollowRequest(String url, HLRequestListener<Follows> listener) {
		// An HLRequestListener implements both Volley listener interfaces, so this one object
		// receives both success and error.
		this(url, listener, listener);
	}
	
	public FollowRequest(String url, Response.Listener<Follows> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Follows parseData(String szData) throws ParseError {

		try {
			return CommonParser.parse(szData, Follows.class);
		} catch (ParserException e) {
			throw new ParseError(e);
		}
	}
}
