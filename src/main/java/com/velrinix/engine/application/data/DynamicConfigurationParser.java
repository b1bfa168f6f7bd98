/*
 * Contract for a source that builds a DynamicConfiguration, with failures wrapped in
 * ConfigurationParseException.
 */
package com.velrinix.engine.application.data;

public interface DynamicConfigurationParser {

    class ConfigurationParseException extends Exception {

        private static final long serialVersionUID = -1542265735437417465L;

        public ConfigurationParseException(Throwable cause) {
            super(cause);
        }
    }

    DynamicConfiguration parse() throws ConfigurationParseException;
}
