/*
 * Looks up a DateFormat for a pattern, time zone and locale.
 */
package com.velrinix.common.parser.factory;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public interface DateFormatProvider {
    public DateFormat getFormatter(String pattern, TimeZone timeZone, Locale locale);
}
