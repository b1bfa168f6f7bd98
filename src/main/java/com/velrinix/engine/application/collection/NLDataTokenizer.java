package com.velrinix.engine.application.collection;

/**
 * Splits a path query into its steps: "a.b[2].c" gives the key "a", the key "b", the index 2 and
 * the key "c". A query may start with an index ("[0].name"). Keys are the text between '.', '['
 * and ']'; an empty key, an index that is not a number or an unclosed bracket is a syntax error.
 */
public class NLDataTokenizer {

    public static class NLSyntaxException extends Exception {

        private static final long serialVersionUID = -5310964322738466016L;

        public NLSyntaxException(String message) {
            super(message);
        }
    }

    private final String mQuery;
    private int mPosition;

    public NLDataTokenizer(String query) {
        mQuery = query;
    }

    public boolean hasNext() {
        return mPosition < mQuery.length();
    }

    /**
     * @return The next step: a String key or an Integer index.
     */
    public Object next() throws NLSyntaxException {
        final String query = mQuery;
        final int length = query.length();

        if (mPosition > 0 && query.charAt(mPosition) == '.') {
            mPosition++;
            if (mPosition >= length || query.charAt(mPosition) == '[') {
                throw error("key expected");
            }
        } else if (mPosition > 0 && query.charAt(mPosition) != '[') {
            throw error("'.' expected");
        }

        if (query.charAt(mPosition) == '[') {
            final int end = query.indexOf(']', mPosition);
            if (end == -1) {
                throw error("']' expected");
            }
            final String index = query.substring(mPosition + 1, end).trim();
            try {
                final Integer value = Integer.valueOf(index);
                mPosition = end + 1;
                return value;
            } catch (NumberFormatException e) {
                throw error("index expected");
            }
        }

        final int start = mPosition;
        while (mPosition < length) {
            final char c = query.charAt(mPosition);
            if (c == '.' || c == '[') {
                break;
            } else if (c == ']') {
                throw error("unexpected ']'");
            }
            mPosition++;
        }
        if (mPosition == start) {
            throw error("key expected");
        }
        return query.substring(start, mPosition);
    }

    private NLSyntaxException error(String message) {
        return new NLSyntaxException(message + " at " + mPosition + " in \"" + mQuery + "\"");
    }
}
