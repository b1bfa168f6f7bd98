package com.velrinix.toolkit.util;

/**
 * Lenient parsing of configuration values.
 */
public class ParseUtil {

    private ParseUtil() {
    }

    /**
     * "true" or "false", in any case and with blanks around; anything else gives def.
     */
    public static boolean parseBoolean(String value, boolean def) {
        if (value != null) {
            final String trimmed = value.trim();
            if ("true".equalsIgnoreCase(trimmed)) {
                return true;
            } else if ("false".equalsIgnoreCase(trimmed)) {
                return false;
            }
        }
        return def;
    }
}
