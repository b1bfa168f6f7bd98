/*
 * Turns the response body into an instance of the given IParsableObject class through
 * CommonParser. Any ParserException is rethrown as a Volley ParseError, so NLObjRequest reports it
 * as a failed request rather than a success.
 */
package com.velrinix.common.volley.toolbox;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.velrinix.common.parser.CommonParser;
import com.velrinix.common.parser.exception.ParserException;

public class NLParsableObjRequest<T extends CommonParser.IParsableObject> extends NLObjRequest<T> {
    /**
     * Target type handed to CommonParser on every parse; it is fixed when the request is built.
     */
    private final Class<T> mClazz;

    public NLParsableObjRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    public NLParsableObjRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mClazz = clazz;
    }

    @Override
    protected T parseData(String data) throws ParseError {
        try {
            return CommonParser.parse(data, mClazz);
        } catch (ParserException e) {
            throw new ParseError(e);
        }
    }
}
