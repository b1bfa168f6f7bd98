/*
 * Static entry point for a tracking SDK. The init overloads all go through startInit, which
 * refuses repeated setup and runs EventFlusher.init on a background thread. The other methods set
 * process-wide flags held by AlvoTraUtil (tracking enabled, eco override, log level), store user
 * data in the DeviceInfo singleton, register the attribution listener, and build or send
 * AlvoTraEvent objects. Init is meant to be called once before events are sent, and every later
 * init call is refused with a warning.
 */
package com.alvotra.android;

import android.content.Context;
import android.support.annotation.Keep;

public final class AlvoTra {
    private AlvoTra(){}
    /**
     * Set as soon as the init thread is started, not when EventFlusher.init finishes, so it
     * records that init was requested rather than completed.
     */
    private static boolean initialized = false;
    private static boolean initializing = false;

    /**
     * Exactly one of appId and trackerToken is non-null, depending on which public overload
     * called; the customParam of the public overloads arrives here as key.
     */
    private static void startInit(final Context context, final String appId, final String trackerToken, final String key) {
        if (initialized || initializing) {
            AlvoTraUtil.logWarn("init", "Can not init multiple times");
            return;
        }
        initializing = true;
        // Init runs on its own thread, so this method returns before EventFlusher.init has run and
        // the caller's thread is not held up by it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventFlusher.init(context, appId, trackerToken, key);
            }
        }).start();

        initializing = false;
        initialized = true;
    }

    public static void init(Context context, String appId) {
        startInit(context, appId, null, null);
    }

    public static void init(Context context, String appId, String customParam) {
        startInit(context, appId, null, customParam);
    }

    public static void initByTracker(Context context, String trackerToken) {
        startInit(context, null, trackerToken, null);
    }

    public static void initByTracker(Context context, String trackerToken, String customParam) {
        startInit(context, null, trackerToken, customParam);
    }

    /**
     * The flush timer starts only when tracking changes from disabled to enabled, so repeated
     * calls do not start more timers.
     */
    public static void enableTracking(Context context) {
        if (!AlvoTraUtil.isEnabled()) {
            AlvoTraUtil.setEnabled(true);
            EventFlusher.startFlushTimer(context);
        }
    }

    /**
     * Only clears the flag; the send paths in AlvoTraEvent check it and drop events while it is
     * false.
     */
    public static void disableTracking() {
        if (AlvoTraUtil.isEnabled()) {
            AlvoTraUtil.setEnabled(false);
        }
    }

    public static void setLogLevel(LogLevel logLevel) {
        AlvoTraUtil.setLogLevel(logLevel);
    }

    /**
     * Kept in a static field of AlvoTraResponse, so each call replaces the previous listener.
     */
    public static void setOnAttributionListener(AlvoTraAttributionListener attributionListener) {
        AlvoTraResponse.attributionListener = attributionListener;
    }

    /**
     * Passes effective=false, so the token must pass isEventAllowed; otherwise the returned event
     * has no token and no defaults.
     */
    public static AlvoTraEvent createEvent(String eventToken) {
        return new AlvoTraEvent(eventToken, false);
    }

    public static void sendEvent(String eventToken) {
        AlvoTraEvent event = new AlvoTraEvent(eventToken, false);
        sendEvent(event);
    }

    public static void sendEvent(AlvoTraEvent event) {
        event.send();
    }

    /**
     * With the flag on, AlvoTraEvent.send stores the event through storeEvent instead of
     * dispatching it at once.
     */
    public static void enableEco() {
        AlvoTraUtil.setOverrideFlag(true);//设置为true表示eco模式开启
    }

    public static void diableEco() {
        AlvoTraUtil.setOverrideFlag(false);//设置为false表示eco模式关闭
    }

    public static boolean isEcoEnable() {

        return AlvoTraUtil.isOverrideFlag();//返回true表示eco模式开启
    }

    public static void setUser(String userId) {
        DeviceInfo.getInstance().setUserId(userId);
    }

    public static void setPrivateKey(String key) {
        DeviceInfo.getInstance().setCustomParam(key);
    }

    @Keep public enum LogLevel {
        ALVOTRA_LOG_LEVEL_DEBUG,
        ALVOTRA_LOG_LEVEL_WARN,
        ALVOTRA_LOG_LEVEL_INFO,
        ALVOTRA_LOG_LEVEL_ERROR,
        ALVOTRA_LOG_LEVEL_NONE
    }

    /**
     * Each constant pairs an ISO 4217 code with a display sign; AlvoTraEvent.setCurrency records
     * only the code.
     */
    @Keep public enum Currency{
        USD("USD", "$"),
        EUR("EUR", "€"),
        ARS( "ARS", "AR$"),
        AUD("AUD", "$A"),
        BSD("BSD", "B$"),
        BBD("BBD", "Bds$"),
        BMD("BMD", "Bd.$"),
        BGN("BGN" , "лв"),
        BRL("BRL", "R$"),
        GBP("GBP", "£"),
        BND("BND", "BND$"),
        CAD("CAD", "CAN$"),
        KYD("KYD", "Cl$"),
        CLP("CLP", "C$"),
        CNY("CNY", "¥"),
        COP("COP", "COL$"),
        HRK("HRK", "kn"),
        CZK("CZK", "Kč"),
        DKK("DKK", "kr"),
        DOP("DOP", "RD$"),
        XCD("XCD", "XCD$"),
        EGP("EGP", "EGP£"),
        EEK("EEK", "kr"),
        FJD("FJD", "$F"),
        GYD("GYD", "GYD$"),
        HKD("HKD", "HK$"),
        HUF("HUF", "Ft"),
        INR("INR", "Rs"),
        IDR("IDR", "Rp"),
        IRR("IRR", "IRR﷼"),
        ILS("ILS", "₪"),
        JMD("JMD", "J$"),
        JPY("JPY", "JPY¥"),
        KZT("KZT", "лв"),
        KRW("KRW", "₩"),
        LVL("LVL", "Ls"),
        LTL("LTL", "Lt"),
        MYR("MYR", "RM"),
        MXN("MXN", "MXN$"),
        MZN("MZN", "MT"),
        ANG("ANG", "ƒ"),
        NZD("NZD", "NZ$"),
        NOK("NOK", "kr"),
        OMR("OMR", "OMR﷼"),
        PKR("PKR", "₨"),
        PAB("PAB", "B/."),
        PEN("PEN", "S/."),
        PHP("PHP", "Php"),
        PLN("PLN", "zł"),
        QAR("QAR", "QAR﷼"),
        RON("RON", "lei"),
        RUB("RUB", "руб."),
        SAR("SAR", "SAR﷼"),
        RSD("RSD", "Дин."),
        SGD("SGD", "S$"),
        ZAR("ZAR" , "R"),
        SEK("SEK", "kr"),
        CHF("CHF", "CHF"),
        SYP("SYP", "SYP£"),
        TWD("TWD", "NT$"),
        THB("THB", "THB"),
        TTD("TTD", "TT$"),
        TRY("TRY", "TL"),
        UAH("UAH", "₴"),
        AED("AED", "د.إ"),
        VEF("VEF", "Bs"),
        VND("VND", "₫"),
        YER("YER", "YER﷼");

        public final String code;
        public final String sign;

        Currency(String code, String sign) {
            this.code = code;
            this.sign = sign;
        }
    }
}
