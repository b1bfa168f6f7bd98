/*
 * Fetches a Friends object with a GET. CommonParser decodes the text, and a ParserException is
 * turned into Volley's ParseError so the error listener is called.
 */
package com.norvevex.haloha.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.norvevex.haloha.bean.Friends;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.velrinix.common.parser.CommonParser;
import com.velrinix.common.parser.exception.ParserException;

public class FriendsRequest extends HLObjectRequest<Friends> {

	public FriendsRequest(String url, HLRequestListener<Friends> listener) {
		// The same HLRequestListener is passed for success and error, since it implements both
		// callbacks.
		this(url, listener, listener);
	}
	
	public FriendsRequest(String url, Response.Listener<Friends> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Friends parseData(String szData) throws ParseError {

		try {
			return CommonParser.parse(szData, Friends.class);
		} catch (ParserException e) {
			throw new ParseError(e);
		}
	}
}
