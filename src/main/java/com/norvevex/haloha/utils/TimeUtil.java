/*
 * Turns a Unix timestamp in seconds into a short display string. The format depends on which
 * calendar bucket the moment falls into: after 23:59 today, today, yesterday, earlier this year,
 * or before. Both methods walk the same boundaries on one Calendar, moving it earlier step by
 * step. They differ only in that getChatTimeStr appends HH:mm to every result after the first
 * case. Year, month, day and yesterday labels come from string resources through HLApplication's
 * context, and formats use the default locale and time zone.
 */
package com.norvevex.haloha.utils;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.HLApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * Private constructor: the class is only a holder for static methods.
     */
    private TimeUtil() {
    }

    /**
     * Zero yields an empty string; any other value is taken as seconds and multiplied by 1000 for
     * Calendar. Each later check compares the moment with endCal after moving endCal to an earlier
     * boundary, so the checks must run in this order.
     */
    public static String getTimeStr(long time) {
        if (time == 0) {
            return "";
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(time * 1000);
        Date date = startCal.getTime();
        Calendar endCal = Calendar.getInstance();
        // Seconds and milliseconds keep the current clock's values, so this boundary lies inside
        // today's 23:59 minute. Later moments get the full year-month-day string.
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        if (endCal.before(startCal)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy" +
                HLApplication.getContext().getResources().getString(R.string.time_year) +
                "MM" + HLApplication.getContext().getResources().getString(R.string.time_month) +
                "dd" + HLApplication.getContext().getResources().getString(R.string.time_day));
            return df.format(date);
        }
        // Midnight starting today. With now at 15 Mar 10:00, a time of 15 Mar 08:30 passes this
        // check and shows "08:30".
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        if (endCal.before(startCal)) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            return df.format(date);
        }
        // Midnight starting yesterday. With now at 15 Mar, a time of 14 Mar 20:00 lands here and
        // becomes the yesterday label with no clock time.
        endCal.add(Calendar.DATE, -1);
        if (endCal.before(startCal)) {
            return HLApplication.getContext().getResources().getString(R.string.time_yesterday);
        }
        // The year is taken from today's date, so this boundary is always the start of the
        // current year.
        endCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        // Worked case: on 1 January, yesterday's midnight is 31 December of the prior year. After
        // the year reset, DATE 1 and MONTH 0 give 1 January 00:00 of this year.
        endCal.set(Calendar.DATE, 1);
        endCal.set(Calendar.MONTH, 0);
        if (endCal.before(startCal)) {
            // Month and day without zero padding, e.g. 5 March prints as "3", month label, "5",
            // day label.
            SimpleDateFormat df = new SimpleDateFormat("M" + HLApplication.getContext().getResources().getString(R.string.time_month) +
                "d" + HLApplication.getContext().getResources().getString(R.string.time_day));
            return df.format(date);
        }
        // Anything from before the current year falls through to the full, zero-padded date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy" +
            HLApplication.getContext().getResources().getString(R.string.time_year) +
            "MM" + HLApplication.getContext().getResources().getString(R.string.time_month) +
            "dd" + HLApplication.getContext().getResources().getString(R.string.time_day));
        return df.format(date);
    }

    /**
     * Same boundaries as getTimeStr, but yesterday and older results include the clock time. For
     * example, 14 Mar 20:00 seen on 15 Mar gives the yesterday label, a space, then "20:00".
     */
    public static String getChatTimeStr(long time) {
        if (time == 0) {
            return "";
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(time * 1000);
        Date date = startCal.getTime();
        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        // Times later than 23:59 today get the full date with no clock time.
        if (endCal.before(startCal)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy" +
                HLApplication.getContext().getResources().getString(R.string.time_year) +
                "MM" + HLApplication.getContext().getResources().getString(R.string.time_month) +
                "dd" + HLApplication.getContext().getResources().getString(R.string.time_day));
            return df.format(date);
        }
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        if (endCal.before(startCal)) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            return df.format(date);
        }
        endCal.add(Calendar.DATE, -1);
        if (endCal.before(startCal)) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            return HLApplication.getContext().getResources().getString(R.string.time_yesterday) + " " +
                df.format(date);
        }
        // Same reset as in getTimeStr: the boundary becomes 1 January 00:00 of the current year.
        endCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        endCal.set(Calendar.DATE, 1);
        endCal.set(Calendar.MONTH, 0);
        if (endCal.before(startCal)) {
            SimpleDateFormat df = new SimpleDateFormat("M" + HLApplication.getContext().getResources().getString(R.string.time_month) +
                "d" + HLApplication.getContext().getResources().getString(R.string.time_day) + " HH:mm");
            return df.format(date);
        }
        // Moments before this year show the full zero-padded date followed by a space and HH:mm.
        SimpleDateFormat df = new SimpleDateFormat("yyyy" +
            HLApplication.getContext().getResources().getString(R.string.time_year) +
            "MM" + HLApplication.getContext().getResources().getString(R.string.time_month) +
            "dd" + HLApplication.getContext().getResources().getString(R.string.time_day) + " HH:mm");
        return df.format(date);
    }
}
