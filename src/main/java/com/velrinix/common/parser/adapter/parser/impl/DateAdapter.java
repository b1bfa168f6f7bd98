/*
 * Parses a string into a Date of the node's type, either as epoch milliseconds or through a date
 * pattern and time zone. Defaults come from the constructor, a Format annotation may override
 * them, and the formatter comes from a provider that subclasses can replace.
 */
package com.velrinix.common.parser.adapter.parser.impl;

import android.text.TextUtils;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseStringAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.DateFormatProvider;
import com.velrinix.common.parser.factory.DateFormatProviderImpl;
import com.velrinix.common.parser.factory.TypeAdapterFactory;
import com.velrinix.common.parser.reflect.Format;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateAdapter extends BaseStringAdapter<Date> {
    /**
     * Pattern value that switches parsing to a plain millisecond count instead of a date format.
     */
    public static final String S_FORMAT_STRING_LONG_TIME = "SSS";
    private static final DateFormatProvider S_DATE_FORMAT_PROVIDER = new DateFormatProviderImpl();

    private final String defaultPattern;
    private final String defaultTimeZone;

    public DateAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories, String defaultPattern, String defaultTimeZone) {
        super(instanceCreators, typeAdapterFactories);

        this.defaultPattern = defaultPattern;
        this.defaultTimeZone = defaultTimeZone;
    }

    @Override
    protected Date parse(String value, Node node) throws ParserException {
        String pattern = defaultPattern;
        String timeZone = defaultTimeZone;

        Format formatAnnotation = node.getAnnotation(Format.class);

        if (formatAnnotation != null) {
            // An empty annotation pattern keeps the default; the millisecond check below runs only
            // when an annotation is present, so a default pattern of SSS without an annotation
            // goes through the formatter instead.
            pattern = TextUtils.isEmpty(formatAnnotation.pattern()) ? pattern : formatAnnotation.pattern();
            if (S_FORMAT_STRING_LONG_TIME.equals(pattern)) {
                try {
                    // The node's type is created through the instance creators and its time set
                    // from the long, so a value of 1500 gives 1500 ms after the epoch; a
                    // non-numeric value becomes a ParserException.
                    Date date = (Date) newInstance(node.type(), value);
                    date.setTime(Long.parseLong(value));
                    return date;
                } catch (NumberFormatException e) {
                    throw new ParserException("An error occurs during parsing the node \"" + node + "\" with the value \"" + value + "\" as long time. please check the method \"longTime()\" of the annotation \"@Format\"");
                }
            } else {
                timeZone = TextUtils.isEmpty(formatAnnotation.timeZone()) ? timeZone : formatAnnotation.timeZone();
            }
        }

        // The time zone is checked before the pattern, so a bad zone is reported even when the
        // pattern is also empty.
        TimeZone t = TimeZone.getTimeZone(timeZone);

        // unknown IDs fall back to "GMT"
        if (!timeZone.equals("GMT") && t.getID().equals("GMT")) {
            throw new ParserException("An error occurs during parsing the node \"" + node + "\", The timeZone\"" + timeZone + "\" is NOT valid.");
        }

        if (TextUtils.isEmpty(pattern)) {
            throw new ParserException("An error occurs during parsing the node \"" + node + "\", The format pattern is empty.");
        }

        // The locale is fixed to US, so month and day names in the text must be English whatever
        // the device locale.
        DateFormat dateFormat = getDateFormatProvider().getFormatter(pattern, t, Locale.US);
        try {
            Date date = dateFormat.parse(value);
            if (date == null) {
                return null;
            }
            // The parsed time is copied into a fresh instance of the node's type, so the returned
            // object's class comes from the instance creators rather than from the formatter.
            Date result = (Date) newInstance(node.type(), value);
            result.setTime(date.getTime());
            return result;

        } catch (ParseException e) {
            throw new ParserException("An error occurs during parsing the node \"" + node + "\", can not parse the date \"" + value + "\" with the pattern \"" + pattern + "\"", e);
        }
    }

    protected DateFormatProvider getDateFormatProvider() {
        return S_DATE_FORMAT_PROVIDER;
    }
}
