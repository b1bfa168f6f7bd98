/*
 * Keeps two time-zone and locale pairs, one for parsing text into dates and one for formatting
 * dates for display, and builds parse, format and convert helpers on them. Parsing falls back to
 * mTimeZone and mLocale when a caller passes null, and formatting falls back to mTimeZone_Format
 * and mLocale_Format. The zones are read from the dynamic configuration after creation and again
 * on every configuration change. Registered listeners are told whenever either zone actually
 * changes. SimpleDateFormat instances are cached per thread in DateFormatHolder, and NLDates
 * forwards static calls to the instance returned by getDefault.
 */
package com.velrinix.engine.application.manager;

import android.app.Application;

import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.data.DynamicConfiguration;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 本管理器是整个应用的日期时间等处理的一些管理器，需要注意的是<br>
 * 在应用中，请使用本类内NLDates 类进行解析、格式化、转化新日期，而不要独自创建和处理时。
 *
 */
public class DateManager extends BaseManager {

    /**
     * 表示空日期的常量值。
     */
    public static final Date EMPTY = new Date(0);

    /**
     * Returns the instance registered under the key lib.manager.date, cast to this class; every
     * static NLDates call reaches the instance methods through here.
     */
    public static DateManager getDefault() {
        return (DateManager) NLManagers.getManager("lib.manager.date");
    }

    /**
     * 解析时间使用的语系。
     * 默认使用美国Us的语系。
     */
    private volatile Locale mLocale = Locale.US;

    /**
     * 显示时间使用的本地和语系，此对象是UI显示方面的。
     * 默认使用美国Us的语系。
     */
    private volatile Locale mLocale_Format = Locale.US;
    /**
     * 时区，即解析时间使用的时区。配置未设定时使用美国东部<span>-->US/Eastern</span>
     */
    private volatile TimeZone mTimeZone = TimeZone.getDefault();
    /**
     * 时区，此时区是UI显示当前区域的。
     * 配置未设定时与解析时区相同。
     */
    private volatile TimeZone mTimeZone_Format = TimeZone.getDefault();

    /**
     * 设定默认的一般使用时区，即美国东部<span>-->US/Eastern</span>
     */
    private static final String DEFAULT_TIME_ZONE = "US/Eastern";


    /**
     * 设定本地参数，说明配置和数值是使用本地设备而非参数。
     */
    private static final String USE_LOCAL = "USE_LOCAL";
    /**
     * Compared case-insensitively, like USE_LOCAL; either value selects the device default zone.
     */
    private static final String USE_DEFAULT = "default";

    /**
     * 一分钟的毫秒数目
     */
    private static final long ONE_MINUTE = 60 * 1000;
    /**
     * 一小时的毫秒数目
     */
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    /**
     * 一天的毫秒数目
     */
    private static final long ONE_DAY = 24 * ONE_HOUR;
    /**
     * 一周的毫秒数目
     */
    private static final long ONE_WEEK = 7 * ONE_DAY;

    /**
     * 一年的毫秒数目
     */
    private static final long ONE_YEAR = 365 * ONE_DAY;

    /**
     * Created lazily on the first registration and guarded by the monitor of this manager;
     * LinkedHashSet keeps registration order and ignores a listener added twice.
     */
    private Set<OnTimeZoneChangedListener> mOnTimeZoneChangedListeners;

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);

        // Applies the current configuration once before subscribing, so the zones are set even if
        // no change event ever arrives; until then both zone fields hold the device default zone.
        onConfigurationChanged(ConfigurationManager.getDefault());// 初始化一次.

        // 并监听动态配置的改变。
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(
                new ConfigurationManager.OnDynamicConfigurationChangedListener() {

                    @Override
                    public void onDynamicConfigurationChanged(ConfigurationManager configuraionManager,
                                                              DynamicConfiguration dc, boolean force) {
                        // Every change event re-reads both zone parameters; the dc and force
                        // arguments are not used.
                        onConfigurationChanged(configuraionManager);
                    }

                });
    }

    /**
     * 获取动态配置中的时区信息，并更新解析和显示时区。
     */
    protected void onConfigurationChanged(ConfigurationManager configuraionManager) {
        // 时区
        String oTimeZone = configuraionManager.getParam("timezone");
        // May be null; below, null means the display zone follows the parse zone.
        String oNewTimeZOne = configuraionManager.getParam("timezone_format");

        // A missing timezone parameter falls back to US/Eastern rather than to the device zone.
        if (oTimeZone == null) {
            oTimeZone = DEFAULT_TIME_ZONE;
        }

        TimeZone newTimeZone;
        if (USE_LOCAL.equalsIgnoreCase(oTimeZone) || USE_DEFAULT.equalsIgnoreCase(oTimeZone)) {
            newTimeZone = TimeZone.getDefault();
        } else {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown
            // value yields GMT without any error.
            newTimeZone = TimeZone.getTimeZone(oTimeZone);
        }

        TimeZone newTimeZone_Format;
        if (oNewTimeZOne != null) {
            if (USE_LOCAL.equalsIgnoreCase(oNewTimeZOne) || USE_DEFAULT.equalsIgnoreCase(oNewTimeZOne)) {
                newTimeZone_Format = TimeZone.getDefault();
            } else {
                newTimeZone_Format = TimeZone.getTimeZone(oNewTimeZOne);
            }
        } else {
            // Example: timezone=Asia/Tokyo with no timezone_format gives Asia/Tokyo for both
            // parsing and display.
            newTimeZone_Format = newTimeZone;
        }

        // Old values are captured before assignment so the notification can compare them and skip
        // listeners when nothing changed.
        final TimeZone oldTimeZone = this.mTimeZone;
        final TimeZone oldTimeZone_Format = this.mTimeZone_Format;
        this.mTimeZone = newTimeZone;
        this.mTimeZone_Format = newTimeZone_Format;

        notifyOnTimeZoneChanged(oldTimeZone, newTimeZone, oldTimeZone_Format, newTimeZone_Format);// 刷新状态。
    }

    /**
     * 设定语言版本。
     *
     * @param locale
     */
    public void setLocale(Locale locale) {
        // A null argument selects the device default locale, not Locale.US.
        mLocale = locale == null ? Locale.getDefault() : locale;
    }

    /**
     * 设定显示用的语言版本。
     *
     * @param locale
     */
    public void setLocale_Format(Locale locale) {
        this.mLocale_Format = locale == null ? Locale.getDefault() : locale;
    }

    /**
     * 设定时区。
     *
     * @param timeZone
     */
    public void setTimeZone(TimeZone timeZone) {

        // Only the parse zone changes here, so the display zone is passed as both old and new and
        // always compares equal in notifyOnTimeZoneChanged.
        TimeZone ltZone = this.mTimeZone;
        TimeZone ltZone_Format = this.mTimeZone_Format;
        this.mTimeZone = timeZone != null ? timeZone : TimeZone.getDefault();

        notifyOnTimeZoneChanged(ltZone, this.mTimeZone, ltZone_Format, ltZone_Format);
    }

    /**
     * 设定显示时区。
     *
     * @param timeZone
     */
    public void setTimeZone_Format(TimeZone timeZone) {

        // The parse zone is passed as both old and new, so only a change of the display zone can
        // reach listeners.
        TimeZone ltZone_L = this.mTimeZone;
        TimeZone ltZone_Format_L = this.mTimeZone_Format;
        this.mTimeZone_Format = timeZone != null ? timeZone : TimeZone.getDefault();

        notifyOnTimeZoneChanged(ltZone_L, ltZone_L, ltZone_Format_L, this.mTimeZone_Format);
    }

    /**
     * 获取当前的语系设定。
     *
     * @return locale
     */
    public Locale getLocale() {
        return this.mLocale;
    }

    /**
     * 获取UI显示时间和格式的语系。
     *
     * @return
     */
    public Locale getLocale_Format() {
        return this.mLocale_Format;
    }

    /**
     * 获取当前时区设定。此时区用于解析时间。
     *
     * @return timeZone
     */
    public TimeZone getTimeZone() {
        return this.mTimeZone;
    }

    /**
     * 获取当前时间UI显示的时区。
     *
     * @return
     */
    public TimeZone getTimeZone_Format() {
        return this.mTimeZone_Format;
    }

    /**
     * Returns null instead of throwing for empty input, an empty pattern or text that does not
     * match; null oZone or oLocale selects the parse settings. An illegal pattern makes
     * SimpleDateFormat throw IllegalArgumentException, which propagates. DateFormat.parse(String)
     * ignores text after a matched prefix.
     */
    public final Date parse(String oValue, String oPars, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
        if (oValue == null || oValue.length() == 0) {
            return null;
        }

        DateFormat oFt = getDateParser(oPars, oZone, oLocale);
        if (oFt == null) {
            return null;
        }

        try {
            return oFt.parse(oValue);
        } catch (ParseException eOParse) {
            return null;
        }
    }

    /**
     * Tries the patterns in array order and returns the first successful parse. A value holding
     * only a day fails a pattern that also expects hours, then matches a later day-only pattern; a
     * day-only pattern listed first would also accept a value with a time and drop the time.
     */
    public final Date parse(String oValue, String[] aoPars, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
        if (aoPars == null || aoPars.length == 0 || oValue == null || oValue.length() == 0) {
            return null;
        }

        for (String iPar : aoPars) {
            Date oDate = parse(oValue, iPar, oZone, oLocale);
            if (oDate != null) {
                return oDate;
            }
        }

        return null;
    }

    /**
     * Returns null for a null date, an empty pattern or the EMPTY instance itself. EMPTY is
     * compared by identity, so a different Date(0) is still formatted. A null zone selects the
     * display zone, and a null locale selects the display locale for both the formatter and the
     * case conversion.
     */
    public final String format(Date oDate, String oPar, TimeZone oZone, Locale oLocale, Mode eMode) {
        if (oDate == null || oDate == EMPTY || oPar == null || oPar.length() == 0) {
            return null;
        }

        if (eMode == null) {
            eMode = Mode.NORMAL; // 缺省使用一般格式
        }

        if (oLocale == null) {
            oLocale = getLocale_Format();
        }

        // Case conversion runs after formatting, so UPPER_CASE also upper-cases month and day
        // names produced by patterns such as MMM.
        return eMode.format(getDateFormatter(oPar, oZone, oLocale).format(oDate), oLocale);
    }

    /**
     * Parses with the parse zone and locale, then formats with the display zone and locale. If the
     * two zones differ, the clock time shifts by their offset difference even when both patterns
     * are the same. Unparseable input yields null.
     */
    public final String convert(String oValue, String oFrom, String oTo) throws IllegalArgumentException {
        return format(parse(oValue, oFrom, null, null), oTo, null, null, null);
    }

    public final String convert(String oValue, String[] aoFrom, String oTo) throws IllegalArgumentException {
        return format(parse(oValue, aoFrom, null, null), oTo, null, null, null);
    }

    /**
     * Uses the display zone but the JVM default locale, since no locale is passed.
     */
    public final Calendar getCalendar() {
        return Calendar.getInstance(getTimeZone_Format());
    }

    /**
     * Keeps year and day of year and drops hour, minute, second and millisecond. The calendar is
     * changed in place and also returned, and null passes straight through.
     */
    public final Calendar clearTime(Calendar oCal) {
        if (oCal != null) {
            // The fields are read before clear() because clear() resets them all.
            int liY = oCal.get(Calendar.YEAR);
            int liM = oCal.get(Calendar.MONTH);
            int liD = oCal.get(Calendar.DAY_OF_YEAR);

            oCal.clear(); // 清除所有字段
            oCal.set(Calendar.YEAR, liY);
            oCal.set(Calendar.MONTH, liM);
            oCal.set(Calendar.DAY_OF_YEAR, liD); // 只保留日期
        }

        return oCal;
    }

    // ------------------- 扩展实现 ------------------------------------------

    public final DateFormat getDateParser(String oPar, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
        // An empty pattern yields null rather than an exception.
        if (oPar == null || oPar.length() == 0) {
            return null;
        }

        // Null zone and locale fall back to the parse settings here, unlike getDateFormatter,
        // which falls back to the display settings.
        if (oZone == null) {
            oZone = getTimeZone();
        }
        if (oLocale == null) {
            oLocale = getLocale();
        }

        // The returned object is cached for the calling thread and must not be handed to another
        // thread. Changing its zone or pattern also changes it for later callers on this thread
        // that use the same key.
        return DateFormatHolder.getFormat(oPar, oZone, oLocale);
    }

    public final DateFormat getDateFormatter(String oPar, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
        if (oPar == null || oPar.length() == 0) {
            return null;
        }

        if (oZone == null) {
            oZone = getTimeZone_Format();
        }
        if (oLocale == null) {
            oLocale = getLocale_Format();
        }

        return DateFormatHolder.getFormat(oPar, oZone, oLocale);
    }

    // ------------------- 事件监听 -----------------------------------------------------


    /**
     * 注册时区变化的监听器。
     */
    public void registerOnTimeZoneChangedListener(OnTimeZoneChangedListener oListener) {
        // Null listeners are ignored.
        if (oListener != null) {
            synchronized (this) {
                if (mOnTimeZoneChangedListeners == null) {
                    mOnTimeZoneChangedListeners = new LinkedHashSet<OnTimeZoneChangedListener>();
                }

                mOnTimeZoneChangedListeners.add(oListener);
            }
        }
    }

    /**
     * 移除时区变化的监听器。
     */
    public void unregisterOnTimeZoneChangedListener(OnTimeZoneChangedListener oListener) {
        if (oListener != null) {
            synchronized (this) {
                if (mOnTimeZoneChangedListeners != null) {
                    mOnTimeZoneChangedListeners.remove(oListener);
                }
            }
        }
    }

    /**
     * 通知时区改变。
     */
    private void notifyOnTimeZoneChanged(TimeZone oldTimeZone, TimeZone newTimeZone, TimeZone oldTimeZone_Format,
                                         TimeZone newTimeZone_Format) {
        // Skips notification only when both the parse zone and the display zone are unchanged. The
        // comparison uses equals, so an equal but distinct zone object does not notify.
        if (isSame(oldTimeZone, newTimeZone) && isSame(oldTimeZone_Format, newTimeZone_Format)) {
            return;
        }

        Object[] alistener = null;
        // The set is copied to an array under the lock and the listeners run outside it. A
        // listener may therefore register or unregister during the callback without affecting the
        // current round.
        synchronized (this) {// 在锁内复制监听器列表。
            Set<OnTimeZoneChangedListener> asListener = mOnTimeZoneChangedListeners;
            if (asListener != null && asListener.size() > 0) {
                alistener = asListener.toArray();
            }
        }

        if (alistener != null) {
            for (Object li : alistener) {
                ((OnTimeZoneChangedListener) li).onTimeZoneChanged(this, newTimeZone, newTimeZone_Format);
            }
        }
    }

    /**
     * 监听时区是否变化的监听器。
     */
    public interface OnTimeZoneChangedListener {
        /**
         * 当解析时区或显示时区变化时的通知。
         *
         * @param localeManager   发出通知的管理器
         * @param timeZone        新的解析时区
         * @param timeZone_Format 新的显示时区
         */
        public void onTimeZoneChanged(DateManager localeManager, TimeZone timeZone, TimeZone timeZone_Format);
    }


    /**
     * 判断两个时区是否一样。
     */
    private boolean isSame(TimeZone o1, TimeZone o2) {
        // Two nulls count as the same; identical references short-circuit before equals is called.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * Case conversion applied to a formatted date string.
     */
    public static enum Mode {
        NORMAL {
            @Override
            public String format(String dateString, Locale ui_locale) {
                return dateString;
            }
        },
        /**
         * Case mapping uses the supplied locale, so results follow that language's rules rather
         * than the JVM default locale.
         */
        UPPER_CASE {
            @Override
            public String format(String dateString, Locale ui_locale) {
                return dateString != null ? dateString.toUpperCase(ui_locale) : null;
            }

        },
        LOWER_CASE {
            @Override
            public String format(String dateString, Locale ui_locale) {
                return dateString != null ? dateString.toLowerCase(ui_locale) : null;
            }

        };

        public abstract String format(String dateString, Locale ui_locale);
    }

    /**
     * Static shortcuts to the default {@link DateManager}.
     */
    public static final class NLDates {
        /**
         * Same instance as DateManager.EMPTY, so the identity check in format also matches it.
         */
        public static final Date EMPTY = DateManager.EMPTY;

        private NLDates() {

        }

        public static Date parse(String oValue, String oPar) throws IllegalArgumentException {
            return parse(oValue, oPar, null, null);
        }

        public static Date parse(String oValue, String oPar, TimeZone oZone) throws IllegalArgumentException {
            return parse(oValue, oPar, oZone, null);
        }

        public static Date parse(String oValue, String[] aoPars) throws IllegalArgumentException {
            return parse(oValue, aoPars, null, null);
        }

        public static Date parse(String oValue, String[] aoPars, TimeZone oZone) throws IllegalArgumentException {
            return parse(oValue, aoPars, oZone, null);
        }

        public static Date parse(String oValue, String oPar, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
            return getDefault().parse(oValue, oPar, oZone, oLocale);
        }

        public static Date parse(String oValue, String[] aoPars, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
            return getDefault().parse(oValue, aoPars, oZone, oLocale);
        }

        public static String format(Date oDate, String oPar) {
            return format(oDate, oPar, null, null, null);
        }

        public static String format(Date oDate, String oPar, Mode eMode) {
            return format(oDate, oPar, null, null, eMode);
        }

        public static String format(Date oDate, String oPar, TimeZone oZone) {
            return format(oDate, oPar, oZone, null, null);
        }

        public static String format(Date oDate, String oPar, TimeZone oZone, Mode eMode) {
            return format(oDate, oPar, oZone, null, eMode);
        }

        public static String format(Date oDate, String oPar, Locale oLocale) {
            return format(oDate, oPar, null, oLocale, null);
        }

        public static String format(Date oDate, String oPar, Locale oLocale, Mode eMode) {
            return format(oDate, oPar, null, oLocale, eMode);
        }

        public static String format(Date oDate, String oPar, TimeZone oZone, Locale oLocale) {
            return format(oDate, oPar, oZone, oLocale, null);
        }

        public static String format(Date oDate, String oPar, TimeZone oZone, Locale oLocale, Mode eMode) {
            return getDefault().format(oDate, oPar, oZone, oLocale, eMode);
        }

        public static String convert(String oValue, String oFrom, String oTo) throws IllegalArgumentException {
            return getDefault().convert(oValue, oFrom, oTo);
        }

        public static String convert(String oValue, String[] aoFrom, String oTo) throws IllegalArgumentException {
            return getDefault().convert(oValue, aoFrom, oTo);
        }

        public static Calendar getCalendar() {
            return getDefault().getCalendar();
        }

        public static Calendar clearTime(Calendar oCal) {
            return getDefault().clearTime(oCal);
        }

        /**
         * Analytical date.
         *
         * @param pattern the time format to use.
         */
        public static DateFormat getDateParser(String pattern) throws IllegalArgumentException {
            return getDateParser(pattern, null, null);
        }

        public static DateFormat getDateParser(String oPar, TimeZone oZone) throws IllegalArgumentException {
            return getDateParser(oPar, oZone, null);
        }

        public static DateFormat getDateParser(String oPar, Locale oLocale) throws IllegalArgumentException {
            return getDateParser(oPar, null, oLocale);
        }

        public static DateFormat getDateParser(String oPar, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
            return getDefault().getDateParser(oPar, oZone, oLocale);
        }

        /**
         * Date formatters; without a locale they use {@link Locale#US}.
         */

        public static DateFormat getDateFormatter(String oPar) throws IllegalArgumentException {
            // Locale.US is passed explicitly, which bypasses the display-locale fallback; only the
            // zone falls back to the display zone.
            return getDateFormatter(oPar, null, Locale.US);
        }

        public static DateFormat getDateFormatter(String oPar, TimeZone oZone) throws IllegalArgumentException {
            return getDateFormatter(oPar, oZone, Locale.US);
        }

        public static DateFormat getDateFormatter(String oPar, Locale oLocale) throws IllegalArgumentException {
            // A null oLocale here still reaches the manager and falls back to the display locale,
            // unlike the single-argument overloads.
            return getDateFormatter(oPar, null, oLocale);
        }

        public static DateFormat getDateFormatter(String oPar, TimeZone oZone, Locale oLocale) throws IllegalArgumentException {
            return getDefault().getDateFormatter(oPar, oZone, oLocale);
        }

        /**
         * Nested classes may call these private instance methods directly.
         */
        public static String getTimeLine(long n2Time) {
            return getDefault().getTimeLine(n2Time);
        }

        public static String getHalohaAge(long n2Time) {
            return getDefault().getHalohaAge(n2Time);
        }
    }

    static final class DateFormatHolder {
        /**
         * Each thread holds its own map because SimpleDateFormat is not thread-safe. The soft
         * reference lets the garbage collector drop the whole cache under memory pressure, after
         * which it is rebuilt empty.
         */
        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREAD_LOCAL = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>();

        static SimpleDateFormat getFormat(String pattern, TimeZone timeZone, Locale oLocale) {
            Map<String, SimpleDateFormat> oFormats;

            SoftReference<Map<String, SimpleDateFormat>> softReference = THREAD_LOCAL.get();
            oFormats = softReference != null ? softReference.get() : null;

            // Runs on a thread's first call, or after the collector cleared the soft reference.
            if (oFormats == null) {
                oFormats = new HashMap<String, SimpleDateFormat>();
                THREAD_LOCAL.set(new SoftReference<Map<String, SimpleDateFormat>>(oFormats));
            }

            // timeZone must not be null; both callers substitute a default first. The key joins
            // pattern, zone ID and locale with '|', so the same pattern in two zones gets separate
            // instances, for example HH:mm|UTC|en_US.
            String oPattern = pattern + '|' + timeZone.getID() + '|' + oLocale;
            SimpleDateFormat simpleDateFormat = oFormats.get(oPattern);
            if (simpleDateFormat == null) {
                simpleDateFormat = new SimpleDateFormat(pattern, oLocale);
                simpleDateFormat.setTimeZone(timeZone);
                oFormats.put(oPattern, simpleDateFormat);
            }

            return simpleDateFormat;
        }
    }

    /**
     * Returns a relative description of the given time, such as minutes, hours
     * or days ago, or a formatted date for older times.
     */

    private String getTimeLine(long n2Time) {
        // Calendar fields are compared in the JVM default zone, not in the manager's zones, while
        // the older-date branches format with the display zone.
        Calendar oDate = Calendar.getInstance();
        oDate.setTimeInMillis(n2Time);
        Calendar sysCurrent = Calendar.getInstance();
        // Milliseconds between now and n2Time; on the same day, a future time gives a negative
        // value, which falls under the first check.
        long v2Sub = sysCurrent.getTime().getTime() - n2Time;

        if (sysCurrent.get(Calendar.YEAR) == oDate.get(Calendar.YEAR)) {
            // Same year
            if (sysCurrent.get(Calendar.MONTH) == oDate.get(Calendar.MONTH)
                    && sysCurrent.get(Calendar.DATE) == oDate.get(Calendar.DATE)) {
                // day
                if (v2Sub < ONE_MINUTE)
                    return ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.justnow");
                // Integer division truncates: 150,000 ms gives 2, followed by the hl.ui.min
                // string.
                if (v2Sub < ONE_HOUR)
                    return (v2Sub / ONE_MINUTE) + ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.min");
                // Same day but an hour or more ago: 7,200,000 ms divides to 2, followed by the
                // hl.ui.hour string.
                return (v2Sub / ONE_HOUR) + ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hour");
            } else if (sysCurrent.get(Calendar.MONTH) == oDate.get(Calendar.MONTH)) {
                // month
                long lv = sysCurrent.get(Calendar.DAY_OF_YEAR) - oDate.get(Calendar.DAY_OF_YEAR);
                // Same month but a different date: a difference below 2 gives the hl.ui.yesterday
                // string, and 3 gives 3 followed by hl.ui.day.ago.
                if (lv < 2) {
                    return ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.yesterday");
                }
                return lv + ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.day.ago");
            } else {
                // Other months of the same year show month, day and time without the year, in the
                // display zone and display locale.
                return NLDates.format(new Date(n2Time), "MM-dd HH:mm");
            }
        } else {
            // Any other year, including a future one, gets a two-digit year.
            return NLDates.format(new Date(n2Time), "yy-MM-dd HH:mm");
        }
    }

    private String getHalohaAge(long lDate) {
        // Zero counts as no time set and yields an empty string.
        if (lDate == 0) {
            return ""; // 未设定时间。
        }

        Calendar oDate = Calendar.getInstance();
        oDate.setTimeInMillis(lDate);
        Calendar sysCurrent = Calendar.getInstance();
        long v2Sub = sysCurrent.getTime().getTime() - lDate;

        long nYears = 0;
        long nDay = 0;
        // Under 365 days only whole days count, rounded down but at least 1: 36 hours gives 1, and
        // 10 hours also gives 1.
        if (v2Sub < ONE_YEAR) {
            // day
            nDay = v2Sub / ONE_DAY;
            if (nDay == 0) {
                nDay++; // 不足一天按1天计
            }
        } else {
            // Years are 365-day units with no leap days: 400 days gives 1 year and 35 days.
            nYears = v2Sub / ONE_YEAR;
            nDay = (v2Sub - nYears * ONE_YEAR) / ONE_DAY;
        }

        // Under a year only days are shown; otherwise years, then the leftover days, each followed
        // by its localized string.
        if (nYears <= 0) {
            return nDay + ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.day");
        }
        return nYears + ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.year") + nDay
                + ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.day");
    }

}
