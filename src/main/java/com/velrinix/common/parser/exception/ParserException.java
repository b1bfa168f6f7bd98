/*
 * Checked exception for parser failures; its four constructors pass message and cause straight to
 * Exception, so callers must declare or catch it.
 */
package com.velrinix.common.parser.exception;

public class ParserException extends Exception {
    private static final long serialVersionUID = -3451891568732139439L;

    public ParserException() {
        super();
    }

    public ParserException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ParserException(final String message) {
        super(message);
    }

    public ParserException(final Throwable cause) {
        super(cause);
    }
}
