/*
 * Hands out SimpleDateFormat objects cached per thread, keyed by pattern, time zone id and locale.
 * A formatter is built and cached on the first request for each key.
 */
package com.velrinix.common.parser.factory;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateFormatProviderImpl implements DateFormatProvider {
    // Per-thread cache of formatters, since SimpleDateFormat is not thread-safe
    private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREAD_LOCAL = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>();

    @Override
    public DateFormat getFormatter(String pattern, TimeZone timeZone, Locale locale) {
        Map<String, SimpleDateFormat> dateFormatMap = null;
        // The map sits behind a SoftReference, so the collector may clear it under memory
        // pressure; the null check below then starts a new empty map.
        final SoftReference<Map<String, SimpleDateFormat>> threadSoftReference = THREAD_LOCAL.get();
        if (threadSoftReference != null) {
            dateFormatMap = threadSoftReference.get();
        }
        if (dateFormatMap == null) {
            dateFormatMap = new HashMap<String, SimpleDateFormat>();
            THREAD_LOCAL.set(new SoftReference<Map<String, SimpleDateFormat>>(dateFormatMap));
        }
        // For example, "yyyy-MM-dd", zone "UTC" and Locale.US give the key "yyyy-MM-dd|UTC|en_US".
        // A null timeZone throws NullPointerException here.
        final String key = pattern + "|" + timeZone.getID() + "|" + locale;
        SimpleDateFormat dateFormat = dateFormatMap.get(key);
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(pattern, locale);
            dateFormat.setTimeZone(timeZone);
            dateFormatMap.put(key, dateFormat);
        }
        // Later calls on this thread with the same key get this same object back, so settings a
        // caller changes on it persist.
        return dateFormat;
    }
}
