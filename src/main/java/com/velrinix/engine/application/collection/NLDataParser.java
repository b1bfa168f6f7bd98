/*
 * Converts a tree of already parsed JSON objects into the data model, building every node through
 * the injected NLDataFactory so the caller chooses the concrete classes. parseData is the single
 * entry point. JSONParser walks the tree recursively, and any JSONException raised while reading
 * it comes out wrapped in NLParseException.
 */
package com.velrinix.engine.application.collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds data out of an already parsed document with a factory: for JSON an object becomes a
 * dictionary, an array an array, JSON null a null primitive and anything else a primitive.
 */
public abstract class NLDataParser {

    public static class NLParseException extends Exception {

        private static final long serialVersionUID = 8291406551012624164L;

        public NLParseException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Shared with subclasses, so every node of one parse comes from the same factory.
     */
    protected final NLDataFactory mDataFactory;

    protected NLDataParser(NLDataFactory dataFactory) {
        mDataFactory = dataFactory;
    }

    public static NLDataParser newJSONInstance(NLDataFactory dataFactory) {
        return new JSONParser(dataFactory);
    }

    public abstract NLData parseData(Object document) throws NLParseException;

    private static final class JSONParser extends NLDataParser {

        JSONParser(NLDataFactory dataFactory) {
            super(dataFactory);
        }

        @Override
        public NLData parseData(Object document) throws NLParseException {
            try {
                return parse(document);
            } catch (JSONException e) {
                throw new NLParseException(e);
            }
        }

        private NLData parse(Object json) throws JSONException {
            // No text is parsed here: a String document falls to the last branch and becomes a
            // single primitive holding that string.
            if (json instanceof JSONObject) {
                final JSONObject jObject = (JSONObject) json;
                final NLMutableDictionary dictionary = mDataFactory.newDictionary();
                final Iterator<String> keys = jObject.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    // Keys are put in the order JSONObject.keys() returns them. Each value is
                    // converted before it is put, so recursion goes as deep as the nesting.
                    dictionary.put(key, parse(jObject.get(key)));
                }
                return dictionary;
            } else if (json instanceof JSONArray) {
                final JSONArray jArray = (JSONArray) json;
                final NLMutableArray array = mDataFactory.newArray();
                for (int i = 0; i < jArray.length(); i++) {
                    array.add(parse(jArray.get(i)));
                }
                return array;
            }
            // JSONObject.NULL is mapped to a real null, so the primitive holds null rather than
            // the NULL sentinel. Strings, numbers and booleans are wrapped as they are.
            return mDataFactory.newPrimitive(json == JSONObject.NULL ? null : json);
        }
    }
}
