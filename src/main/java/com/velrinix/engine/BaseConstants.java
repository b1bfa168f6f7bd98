/*
 * Holds string identifiers shared across the engine: manager ids that BaseApplication passes to
 * bindManager as registry keys, a group of dotted ids with an hl. prefix, and action and extra
 * names under one package-style prefix. The class is abstract and holds only static constants, so
 * code reads them through static imports rather than through instances.
 */
package com.velrinix.engine;

public abstract class BaseConstants {

    // managers
    public static final String MANAGER_APPLICATION = "lib.manager.application";
    public static final String MANAGER_CONTENT = "lib.manager.content";
    public static final String MANAGER_LAUNCH = "lib.manager.launch";
    public static final String MANAGER_DATE = "lib.manager.date";
    public static final String MANAGER_LOG = "lib.manager.log";
    public static final String MANAGER_CONFIGURATION = "lib.manager.configuration";
    public static final String MANAGER_DEVICE = "lib.manager.device";
    public static final String MANAGER_MEDIA = "lib.manager.media";
    public static final String MANAGER_LOCALE = "lib.manager.locale";
    public static final String MANAGER_ADVERTISEMENT = "lib.manager.advertisement";
    public static final String MANAGER_MENU = "lib.manager.menu";

    /**
     * The hl. ids are plain strings; nothing in this class looks them up or checks them.
     */
    public static final String HLID_APP_CONFIG = "hl.app.config";
    public static final String HLID_APP_INFO = "hl.app.info";
    public static final String HLID_APP_SETTINGS = "hl.app.settings";
    public static final String HLID_APP_GREETING = "hl.app.greeting";
    public static final String HLID_APP_FAQ = "hl.app.faq";
    public static final String HLID_APP_TOS = "hl.app.tos";
    public static final String HLID_PLAYER_STRATEGY = "hl.player.strategy";
    public static final String HLID_FEED_MENU = "hl.feed.menu";
    public static final String HLID_FEED_TESTINGS = "hl.feed.testings";
    public static final String HLID_FEED_LOCALIZATION = "hl.feed.localization";

    public static final String HLID_SERVICE_APP = "hl.service.app";
    public static final String HLID_SERVICE_APP_SECURE = "hl.service.app.secure";
    public static final String HLID_SERVICE_GAA = "hl.service.gaa";
    public static final String HLID_SERVICE_INTERVAL = "hl.service.interval";
    public static final String HLID_SERVICE_QOS = "hl.service.qos";
    public static final String HLID_SERVICE_MENU_AD = "hl.service.menu.ad";
    /**
     * Holds the same string as the constant above, so either name addresses the same entry.
     */
    public static final String HLID_SERVICE_MENU_ADVERTISEMENT = "hl.service.menu.ad";
    public static final String HLID_SERVICE_SHARE_APP = "hl.service.app.share";
    public static final String HLID_SERVICE_DOUBLECLICK = "hl.service.doubleclick";

    /**
     * Only the string values are defined here; the action and extra names share the
     * com.velrinix.framework.intent prefix.
     */
    public static final String ACTION_LAUNCH = "com.velrinix.framework.intent.action.LAUNCH";
    public static final String EXTRA_MENU = "com.velrinix.framework.intent.extra.MENU";
    public static final String EXTRA_PAGE = "com.velrinix.framework.intent.extra.PAGE";
    public static final String EXTRA_LAUNCH_TARGET = "com.velrinix.framework.intent.extra.LAUNCH_TARGET";
    public static final String EXTRA_LAUNCH_TARGET_STATE = "com.velrinix.framework.intent.extra.LAUNCH_TARGET_STATE";
    public static final String EXTRA_PENDING_INTENT = "com.velrinix.framework.intent.extra.PENDING_INTENT";

}
