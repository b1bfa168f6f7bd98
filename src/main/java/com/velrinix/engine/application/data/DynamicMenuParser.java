/*
 * Contract for a source that builds a DynamicMenu, with failures wrapped in MenuParseException.
 */
package com.velrinix.engine.application.data;

public interface DynamicMenuParser {

    class MenuParseException extends Exception {

        private static final long serialVersionUID = 4046826440153935790L;

        public MenuParseException(Throwable cause) {
            super(cause);
        }
    }

    DynamicMenu parse() throws MenuParseException;
}
