/*
 * Holds the app's shared string and integer constants in one class that extends BaseConstants, so
 * other code writes K.NAME instead of repeating literals. The values fall into groups: broadcast
 * action names, page and extra keys, request codes, message keys, bundled asset paths and storage
 * ids, request identifiers under hl.feed, hl.service or hl.app, UI text keys, and manager lookup
 * names. There are no methods or mutable state, so no call order applies. Every String and int
 * field is static final and set from a literal, which makes it a compile-time constant that javac
 * copies into each class reading it.
 */
package com.norvevex.haloha.application;

import com.velrinix.engine.BaseConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Because each field is a compile-time constant, a changed value reaches only those classes that
 * are recompiled against the new one. As a subclass of BaseConstants, K also exposes that class's
 * public static fields. A field here with the same name as one there hides it when read through K.
 */
public class K extends BaseConstants {

    /** 广播： */
    public final static String ACTION_LOGIN_CHANGED = "com.norvevex.haloha.LoginChanged";

    /**
     * Broadcast actions share the prefix com.norvevex.haloha and differ only in their last
     * segment. A receiver matching on ACTION_LOGIN_CHANGED therefore does not get category
     * changes, because the whole string must be equal.
     */
    public static final String ACTION_CATEGORY_CHANGED = "com.norvevex.haloha.CategoryChanged";

    /**
     * Sender and receiver match only on the identical string, so case counts: tokenExpired starts
     * lower case here while the other two action suffixes start upper case.
     */
    public final static String ACTION_TOKEN_EXPIRED = "com.norvevex.haloha.tokenExpired";

    /** 页面参数 */
    public final static String PAGE = "hl.key.page";

    /**
     * PAGE_FROM is PAGE with .from appended, so any code that tests keys with startsWith(PAGE)
     * instead of equality would match both.
     */
    public final static String PAGE_FROM = "hl.key.page.from";

    /**
     * 配置信息
     */
    public static final String MESSAGE_LICENSE = "hl.message.license";

    /**
     * Request codes are plain ints, and each of 1000, 101, 102, 103, 104 and 520 is distinct, so a
     * result or permission callback can branch on the code alone. A new code has to avoid all of
     * these values. MSG_SYNC_BONUS (10001) lies outside this set, so it cannot collide with them
     * in one switch.
     */
    public final static int REQUEST_LOGIN_OR_REGISTER = 1000;

    public static final int REQUEST_PERMISSON_SORAGE = 101;// 读取手机存储权限

    public static final int REQUEST_PERMISSON_PHOTOGRAPH = 102;// 进入拍照页面权限

    public static final int REQUEST_PERMISSON_CAMERA_SCAN = 103;//扫描二维码权限

    /**
     * Holds 104, while REQUEST_PERMISSON_SORAGE holds 101. The two names differ by one letter but
     * are separate codes, so a branch for one never runs for a request made with the other.
     */
    public static final int REQUEST_PERMISSON_STORAGE = 104;

    public static final int REQUEST_PERMISSON_LOCATION = 520;//定位权限

    /**
     * Most message keys start with hl.message, but the account, password and code required keys
     * start with nl.message, and MESSAGE_REQUIRE_STUDIO_NAME has no prefix. A lookup or search by
     * prefix has to cover all three forms.
     */
    public static final String MESSAGE_CODE_SENDED = "hl.message.code.sended";

    public static final String MESSAGE_CODE_SEND_FAILED = "hl.message.code.send.failed";

    /**
     * The value's wording differs from the field name. Lookups compare the string exactly, so the
     * value and any table keyed by it must change together.
     */
    public static final String MESSAGE_PWD_NOT_SAME = "hl.message.diffrent.passowrd";

    public static final String MESSAGE_PHONE_NUMBER_INVALID = "hl.message.number.invalid";

    public static final String MESSAGE_ACCOUNT_REQUIRED = "nl.message.account.required";

    public static final String MESSAGE_PASSWORD_REQUIRED = "nl.message.password.required";

    public static final String MESSAGE_CODE_REQUIRED = "nl.message.code.required";

    public static final String MESSAGE_REQUIRE_STUDIO_NAME = "inputStudioName";

    /**
     * USER_INFO uses the nl.key prefix while PAGE and PAGE_FROM use hl.key, so these extra keys
     * share no single prefix.
     */
    public final static String USER_INFO = "nl.key.user.info";

    /**
     * This is an int message code, not a string key. At 10001 it is larger than every request code
     * above, so both kinds can be handled in one switch without clashing.
     */
    public static final int MSG_SYNC_BONUS = 10001;

    /**
     * Asset paths are relative, with no leading slash. Each pairs by name with a PERSISTENT_ID
     * key: config with _id_config and category with _id_category.
     */
    public final static String ASSET_PATH_CONFIG = "datas/config.json";

    public final static String ASSET_PATH_CATEGORY = "datas/category.json";

    /**
     * Persistent ids start with _id. Category has separate _v2 and _tag variants, and data stored
     * under one of these keys is not found under the others.
     */
    public final static String PERSISTENT_ID_CONFIG = "_id_config";

    public final static String PERSISTENT_ID_CATEGORY = "_id_category";

    public final static String PERSISTENT_ID_CATEGORY_V2 = "_id_category_v2";

    public final static String PERSISTENT_ID_CATEGORY_TAG = "_id_category_tag";

    public final static String PERSISTENT_ID_WORKS_COLLECTION = "_id_collection";

    /**
     * FILE_LIKES reuses the hl. prefix of the UI and message keys although it names a file, so the
     * prefix alone does not tell what kind of key a value is.
     */
    public final static String FILE_LIKES = "hl.file.likes";

    /**
     * The bare word collection is a different string from _id_collection in
     * PERSISTENT_ID_WORKS_COLLECTION, so one cannot stand in for the other.
     */
    public final static String KEY_WORKS_TYPE_COLLECTION = "collection";

    /**
     * The value hl.feed.studio.masterworks.show follows the hl.feed.studio.*.show form of
     * HLID_FEED_STUDIO_DETAIL and HLID_FEED_STUDIO_MENU. It does not follow the
     * hl.service.studio.*mgr form of HLID_FEED_STUDIO_MASTER_WORK.
     */
    public final static String HLID_FEED_MATER_WORK_LIST = "hl.feed.studio.masterworks.show";//作品列表接口
    /**
     * 接口请求
     */
    public static final String HLID_FEED_REGISTER = "hl.service.register";

    public static final String HLID_FEED_SET_TAGS = "hl.service.push.tags";//设置标签并同步

    public static final String HLID_FEED_REGISTER_PUSH = "hl.service.push.register";//注册推送

    public static final String HLID_FEED_PUSH_TOKEN_MANAGE = "hl.service.push.bind";//绑定推送

    public static final String HLID_FEED_SYNC_PUSH = "hl.service.push.sync";//推送同步判断

    public static final String HLID_FEED_CHECKTOKEN = "hl.service.checkToken";//自动token登录

    /**
     * Holds the same string as HLID_SERVICE_LOGIN. Both are equal compile-time constants, so a
     * switch cannot list both as case labels, and a comparison against either matches both.
     */
    public static final String HLID_FEED_LOGIN = "hl.service.login";

    public static final String HLID_FEED_FORGOTPASSWD = "hl.service.forgotpassword";

    public final static String HLID_FEED_CHANGE_PWD = "hl.service.changepasswd";

    public static final String HLID_FEED_GET_CODE = "hl.service.security.code";

    /**
     * hl.service.bind is a prefix of HLID_FEED_BIND_THIRD_PART's hl.service.bindthirdparty, so
     * only an exact comparison tells the two apart.
     */
    public static final String HLID_FEED_BINDPHONE = "hl.service.bind";

    public final static String HLID_FEED_PROFILE = "hl.feed.profile";

    /**
     * HLID_FEED_CATEGORY, HLID_FEED_CATEGORY_V2 and HLID_FEED_CATEGORY_LIST (hl.feed.tabscategory,
     * declared near the end) share a name stem but are three distinct identifiers.
     */
    public static final String HLID_FEED_CATEGORY = "hl.feed.category";

    public static final String HLID_FEED_CATEGORY_V2 = "hl.feed.workscategories";//通用标签V2

    public static final String HLID_FEED_BANNER = "hl.service.banner";
    public static final String HLID_FEED_AD = "hl.service.screenBanner";//闪屏广告

    public static final String HLID_FEED_WORK_LIST = "hl.service.myworks";

    public static final String HLID_FEED_WORK_COLLECTION = "hl.feed.pc.works";

    /**
     * The value is hl.feed.favorites, so by wording it groups with the favorites identifiers below
     * rather than with the collection names around it. Searching by value and searching by name
     * give different groupings.
     */
    public static final String HLID_FEED_COLLECTION_WORK_LIST = "hl.feed.favorites";

    public static final String HLID_FEED_COMMON_WORK_LIST = "hl.feed.works.list";

    public static final String HLID_FEED_RECOMMEND = "hl.feed.recommends";

    public static final String HLID_FEED_SELECTION = "hl.feed.selection";

    public static final String HLID_FEED_HB_RULE = "hl.app.hb.rule";

    public static final String HLID_FEED_ADD_CONTACT = "hl.service.contact";

    public static final String HLID_FEED_INVITE = "hl.service.inviteFriend.share";

    public static final String HLID_FEED_INVITE_FRIENDS = "hl.service.invitation.share";

    /**
     * Holds hl.feed.friends, the same value as HLID_FEED_FRIENDS below. The two are
     * interchangeable wherever the string is compared, and a switch can carry only one of them as
     * a case.
     */
    public static final String HLID_FEED_CONTECT = "hl.feed.friends";

    public static final String HLID_FEED_REMARK_INFO = "hl.service.remarkuser";

    public static final String HLID_FEED_IMAGE = "hl.service.image";

    public static final String HLID_FEED_WORK_DETAIL = "hl.feed.works.detail";

    public static final String HLID_FEED_WORK_BROWSER = "hl.service.works.browser";

    public final static String HLID_FEED_WORK_MANAGE = "hl.service.favcate.manager";

    public static final String HLID_FEED_UPDATE_DES = "hl.service.worksdesc.update";

    /**
     * The two favorites managers differ by target: hl.service.works.favorites for works and
     * hl.service.profile.favorites for the NORMAL variant.
     */
    public static final String HLID_FEED_FAVORITE_MANAGER = "hl.service.works.favorites";

    public static final String HLID_FEED_FAVORITE_MANAGER_NORMAL = "hl.service.profile.favorites";

    public static final String HLID_FEED_FAVORITE_LIST = "hl.service.find.favcate";

    public static final String HLID_FEED_DELETE_WORK = "hl.service.works.delete";

    public final static String HLID_FEED_WORK_DISCOVER = "hl.feed.follow.works";

    public static final String HLID_FEED_PUBLISH_WORKS = "hl.service.publishworks";

    public final static String HLID_FEED_COMMUNITY_LIST = "hl.feed.community.list";

    public static final String HLID_FEED_EVENT_LIST = "hl.feed.event.list";

    public static final String HLID_FEED_SUBMIT_ORDER = "hl.feed.submit.order";

    public static final String HLID_FEED_ORDER_DETAIL = "hl.feed.order.detail";

    public static final String HLID_FEED_USER_LIST = "hl.service.userlist";

    public static final String HLID_FEED_USER_INFO = "hl.service.finduser";

    public static final String HLID_FEED_ORDER_LIST = "hl.feed.order.list";

    public static final String HLID_FEED_WORK_RELATED = "hl.feed.related.works";

    public static final String HLID_FEED_GOOD_LIST = "hl.app.goods.list";

    public final static String HLID_FEED_WORK_GUARD = "hl.feed.work.guard";

    public final static String HLID_FEED_WORK_COIN_RANK_LIST = "hl.feed.work.coin.rank.list";

    public static final String HLID_SERVICE_LOGIN = "hl.service.login";

    /**
     * HLID_SERVICE_LOGIN and HLID_SERVICE_SIGNIN are the only two fields named with HLID_SERVICE_.
     * Every other request identifier uses HLID_FEED_, whatever its value.
     */
    public static final String HLID_SERVICE_SIGNIN = "hl.service.signin";

    public static final String HLID_FEED_CHAIN_INFO = "hl.feed.chain.info";

    /**
     * Rank identifiers come in several forms. Coin, bonus, period and friend ranks use
     * hl.service.hb*, the guard rank uses hl.service.guard.rank, and HLID_FEED_WORK_COIN_RANK_LIST
     * uses hl.feed.work.coin.rank.list.
     */
    public static final String HLID_FEED_COIN_RANK = "hl.service.hbrank";

    public static final String HLID_FEED_COIN_BONUS = "hl.service.hbbonus";

    public static final String HLID_FEED_TIME_RANK = "hl.service.hbperiodrank";

    public static final String HLID_FEED_FRIEND_RANK = "hl.service.hbfriendrank";

    public static final String HLID_FEED_GUARD_COIN_RANK = "hl.service.guard.rank";//守护币排行

    public final static String HLID_FEED_FESTIVAL = "hl.app.holidaysign";

    public final static String HLID_FEED_INVATE_CODE = "hl.service.invite.code";

    public final static String HLID_FEED_UPLOAD_SERIAL = "hl.service.appserial";

    public static final String HLID_FEED_BIND_THIRD_PART = "hl.service.bindthirdparty";

    /**
     * The two notification identifiers differ in their verb, find versus fetch, not just in a
     * suffix.
     */
    public final static String HLID_FEED_NOTIFICATION = "hl.feed.find.notification";

    public final static String HLID_FEED_NOTIFICATION_MESSAGE = "hl.feed.fetch.notification";

    /**
     * Like identifiers split by target: hl.service.profile.likes here, hl.service.works.likes for
     * works, and hl.service.like.users for the users list.
     */
    public final static String HLID_FEED_LIKE_SPOT = "hl.service.profile.likes";

    public final static String HLID_FEED_WORKS_UPLOADED = "hl.service.worksuploaded";

    public final static String HLID_FEED_LIKE_WORK = "hl.service.works.likes";

    public static final String HLID_FEED_LIKE_USERS = "hl.service.like.users";

    public static final String HLID_FEED_FOLLOW = "hl.feed.follow";

    public static final String HLID_FEED_FRIENDS = "hl.feed.friends";

    public static final String HLID_FEED_RELATION = "hl.feed.relation";

    /**
     * HLID_FEED_SEARCH and HLID_FEED_COMMON_SEARCH both hold hl.feed.search, and
     * HLID_FEED_SEARCH_USER appends .user to it. A startsWith check on hl.feed.search accepts all
     * three.
     */
    public final static String HLID_FEED_SEARCH = "hl.feed.search";

    public final static String HLID_FEED_SEARCH_USER = "hl.feed.search.user";

    public final static String HLID_FEED_COMMON_SEARCH = "hl.feed.search";

    public final static String HLID_FEED_FOLLOW_ACTION = "hl.service.user.follow";

    public final static String HLID_FEED_PROFILE_BROWSER = "hl.service.profile.browser";

    public final static String HLID_FEED_PROFILE_SHARE = "hl.service.share.profile";

    public final static String HLID_FEED_ACTIVITY_LIST = "hl.feed.activity.list";

    /**
     * HLID_FEED_SHARE_WORK holds hl.service.share.coin, not a works value. HLID_FEED_SHARE
     * (hl.service.share) is a prefix of every share identifier, including HLID_FEED_PROFILE_SHARE.
     */
    public final static String HLID_FEED_SHARE_WORK = "hl.service.share.coin";

    public final static String HLID_FEED_SHARE_VIDEO = "hl.service.share.video";

    public final static String HLID_FEED_SHARE_STUDIO = "hl.service.share.studio";

    public final static String HLID_FEED_SHARE_COLLECTION = "hl.service.share.workscoll";

    public final static String HLID_FEED_SHARE_SPOTLIGHT = "hl.service.share.spotlight";

    /**
     * Comment identifiers form a works pair (comments, comments.find) and a profile pair
     * (profile.comments, profile.findcomments), with HLID_FEED_COMMENTS_MANAGER on its own. The
     * find values take different forms, so one pattern cannot build both.
     */
    public final static String HLID_FEED_COMMENTS = "hl.service.works.comments";

    public final static String HLID_FEED_COMMENTS_LIST = "hl.service.comments.find";

    public final static String HLID_FEED_COMMENTS_LIST_PROFILE = "hl.service.profile.findcomments";

    public final static String HLID_FEED_COMMENTS_PROFILE = "hl.service.profile.comments";

    public final static String HLID_FEED_COMMENTS_MANAGER = "hl.service.comments.manager";

    public static final String HLID_FEED_UPLOADAVATAR = "hl.service.uploadavatar";

    public final static String HLID_FEED_UPLOAD_STUDIO_AVATAR = "hl.service.upload.resource"; //上传工作室支持文件

    public final static String HLID_FEED_APP_UPGRADE = "hl.service.appversion";

    public static final String HLID_FEED_UPDATE_INFO = "hl.service.userinfoupdate";

    /**
     * The two recharge identifiers share the hl.service.recharge stem and end in hb and list.
     * HLID_FEED_EXCHANGE instead uses hl.service.exchange.hb.
     */
    public static final String HLID_FEED_RECHARGE_HB = "hl.service.recharge.hb";

    public static final String HLID_FEED_SHARE = "hl.service.share";

    public static final String HLID_FEED_RECHARGE_HB_DISCOUNT = "hl.service.recharge.list";

    public static final String HLID_FEED_EXCHANGE = "hl.service.exchange.hb";

    public static final String HLID_FEED_FEEDBACK = "hl.service.feedback";

    public static final String HLID_FEED_USER_STATISTICS = "hl.feed.statistics";

    public static final String HLID_FEED_COLLECTION_MGR = "hl.service.workcollection.manager";

    public static final String HLID_FEED_RECOMMEND_MANAGE_LIST = "hl.service.recom.list";

    public static final String HLID_FEED_RECOMMEND_SAVE = "hl.service.recom.save";

    public static final String HLID_FEED_RECOMMEND_LATEST = "hl.feed.latest";

    public static final String HLID_FEED_RECOMMEND_POPULARITY = "hl.feed.popularity";

    public static final String HLID_FEED_STUDIO_COLLECTION = "hl.service.workcollection.find";

    public static final String HLID_FEED_REPORT = "hl.service.complaint";

    public static final String HLID_FEED_COLLECTION_WORKS_MGR = "hl.service.collection.worksmgr";

    public static final String HLID_FEED_STUDIO_DETAIL = "hl.feed.studio.show";

    public static final String HLID_FEED_STUDIO_MENU = "hl.feed.studio.service.show";

    public static final String HLID_FEED_OTHER_WORK_LIST = "hl.feed.person.workslist";

    public static final String HLID_FEED_SPOTLIGHT_LIST = "hl.feed.spotlights";

    public static final String HLID_FEED_SPOTLIGHT_WORK_LIST = "hl.feed.spotworks";

    public static final String HLID_FEED_STUDIO_CHECK = "hl.service.check.apply";

    public static final String HLID_FEED_STUDIO_APPLY = "hl.service.apply.studio";

    public static final String HLID_FEED_STUDIO_MANAGER = "hl.service.studio.manager";

    public static final String HLID_FEED_SPOTLIGHT_BROWSER = "hl.service.spot.browser";

    public static final String HLID_FEED_MORE_RECOMMEDN = "hl.feed.more.follower";

    public static final String HLID_FEED_MAY_KNOW = "hl.feed.recommend.follower";

    public static final String HLID_FEED_STUDIO_MIEN = "hl.feed.studio.mienshow";

    public static final String HLID_FEED_STUDIO_MASTER_WORK = "hl.service.studio.masterworksmgr";

    public static final String HLID_FEED_STUDIO_SLIDE = "hl.service.studio.slideshowmgr";

    public static final String HLID_FEED_STUDIO_MIEN_MANAGE = "hl.service.studio.miensmgr";

    public static final String HLID_FEED_STUDIO_SERVICE = "hl.service.studio.servicemgr";

    public static final String HLID_FEED_LOVEWORDS = "hl.feed.love.words";

    public static final String HLID_FEED_GUARD_LIST = "hl.feed.guard.list";

    public static final String HLID_FEED_LICENSE = "hl.app.pp";

    public static final String HLID_FEED_LICENSE_STUDIO = "hl.app.apply.studio";

    public static final String HLID_FEED_SPOTLIGHT = "hl.feed.spotlight";

    public static final String HLID_FEED_GUARD_USER_LIST = "hl.feed.guard.user.list";

    public static final String HLID_FEED_UPLOADIMAGE = "hl.service.uploadimage";

    /**
     * From here on, some UI keys are short camelCase words or ui.* strings without hl., mixed
     * among the hl.ui.* keys. No single prefix picks out every UI key.
     */
    public static final String NOTICE_DELETE = "notice.delete";

    public static final String COPY_TO_STUDIO_COLLECTION = "copyToStudioCollection";

    public static final String MOVE_TO_STUDIO_COLLECTION = "moveToStudioCollection";

    public static final String UI_ADD_STUDIO_COLLECTION = "addStudioCollection";

    public static final String UI_UPDATE_STUDIO_COLLECTION = "updateStudioCollection";

    public static final String UI_LABEL_ADD_COLLECTION = "addToCollectionLabel";

    public static final String UI_LABEL_SELF_ONLY = "selfOnly";

    public static final String UI_IMG_SIZE = "slideImageSize";
    
    public final static String UI_SET_COVER = "setCover";

    @NotNull
    public final static String UI_EDIT_SLIDE = "editSlide";

    @NotNull
    public static final String UI_ADD_MASTER_WORK = "addMasterWork";

    @NotNull
    public static final String UI_DELETE_COLLECTION = "deleteWorkCollectionNotice";

    public static final String UI_PLEASE_CHECK = "pleaseCheck";

    public static final String UI_ENTER_STUDIO = "enterStudio";

    public static final String UI_APPLY_STUDIO = "applyStudio";

    @NotNull
    public static final String UI_MY_STUDIO = "myStudio";

    @NotNull
    public static final String UI_STUDIO_MENU = "ui.studio.menu";

    @NotNull
    public static final String UI_MENU = "ui.menu";

    /**
     * ui.work.delete and UI_DELETE_WORK's hl.ui.delete.work are different strings behind similar
     * names, so choose by value.
     */
    public static final String UI_WORK_DELETE = "ui.work.delete";

    public static final String UI_CHANGE_SUTDIO_PORTFOLIO_DES = "ui.portfolio.des";

    public static final String UI_CHANGE_SUTDIO_PORTFOLIO_TITLE = "ui.portfolio.title";

    public static final String UI_CONNECT_ME = "connectme";

    public static final String UI_MASTER_WORK = "ui.master.work";

    public static final String UI_EDIT_PIC = "ui.editPic";

    /**
     * This key starts with message.error, neither ui nor hl.ui, so prefix-based grouping misses
     * it.
     */
    public static final String UI_EDIT_PIC_ERROR = "message.error.editPic";

    public static final String UI_EDIT_DES = "ui.edit.des";

    @NotNull
    public static final String UI_PORTFOLIO = "ui.portfolio";

    @NotNull
    public static final String UI_DEMEANOUR = "ui.demeanour";

    @NotNull
    public static final String UI_NOTICE_MIN_HB = "noticeMinHB";

    public static final String UI_NOTICE_OVERSIZE = "oversize";

    @NotNull
    public static final String UI_LIST = "list";

    public static final String UI_NO_WECHAT = "hl.ui.nowechat";

    @NotNull
    public static final String UI_LATEST_WEEK = "hl.ui.latest.week";

    @NotNull
    public static final String UI_LATEST_MONTH = "hl.ui.latest.month";

    /**
     * The bare word life is distinct from UI_LIFE (hl.ui.life), and one cannot be used where the
     * other is expected.
     */
    public static final String PARAM_LIFE = "life";

    @NotNull
    public static final String UI_INVALID_ACCOUNT = "hl.ui.invalid.account";

    @NotNull
    public static final String UI_STUDIO_NAME = "ui.studio.name";

    @NotNull
    public static final String UI_SEARCH_CONTENT = "ui.search.content";

    /**
     * This is an int among string keys. Any code reading it gets the literal 4 inlined at compile
     * time.
     */
    public static final int WATER_MARK_MAX_STATUS = 4;

    @NotNull
    public static final String UI_LATEST_DAY = "hl.ui.latest.day";

    public static final String NOTICE_PRIVATE_COLLECTION = "privateCollection";

    /**
     * These three keys and UI_MESSAGE_ALERT extend UI_MESSAGE's hl.ui.message, so a prefix match
     * on UI_MESSAGE collects all four.
     */
    public static final String UI_MESSAGE_INPUT_NAME = "hl.ui.message.input.name";
    public static final String UI_MESSAGE_TITLE = "hl.ui.message.title";
    public static final String UI_MESSAGE_DES = "hl.ui.message.des";

    @NotNull
    public static final String UI_QR_DES = "hl.ui.qr.des";




    /**
     * ------------ notice
     */
    public static final String UI_MESSAGE_WORKS = "hl.ui.works.message";

    /**
     * UI_MESSAGE_WORKS and UI_MESSAGE_CHAT put the kind before message (hl.ui.chat.message), the
     * reverse of UI_MESSAGE_ALERT's order. UI_MESSAGE_PUSH has no hl. prefix.
     */
    public static final String UI_MESSAGE_CHAT = "hl.ui.chat.message";

    public static final String UI_MESSAGE_ALERT = "hl.ui.message.alert";

    public static final String UI_MESSAGE_PUSH = "ui.message.push";

    public static final String UI_FOLLOW_MESSAGE = "hl.ui.message.follow";

    public static final String UI_WORK_HINT_TITLE = "hl.ui.works.title";

    public static final String UI_WORK_HINT = "hl.ui.works.hint";

    public static final String UI_MIEN_HINT_TITLE = "hl.ui.mien.title";

    public static final String UI_MIEN_HINT = "hl.ui.mien.hint";

    public static final String UI_MENU_HINT_TITLE = "hl.ui.menu.title";

    public static final String UI_MENU_HINT = "hl.ui.menu.hint";

    /**
     * UI_ERROR's value, hl.ui.nomore, shares no words with its name. Callers get whatever entry is
     * stored under that exact string.
     */
    public static final String UI_ERROR = "hl.ui.nomore";

    /**
     * Most empty-state keys extend hl.ui.empty, the value of UI_EMPTY, so a prefix match on
     * UI_EMPTY catches them. UI_FANS_EMPTY, UI_FOLLOWS_EMPTY, UI_COLLECTION_EMPTY and
     * UI_COMMENT_EMPTY use other forms and are not caught.
     */
    public static final String UI_EMPTY = "hl.ui.empty";

    public static final String UI_EMPTY_COLLECTION = "hl.ui.empty.collection";
    public static final String UI_EMPTY_MESSAGE = "hl.ui.empty.message";

    public static final String UI_EMPTY_CONVERSATION = "hl.ui.empty.conversation";

    public static final String UI_EMPTY_DISCOVERY_RECOMMEND = "hl.ui.empty.discovery.recommend";

    public static final String UI_EMPTY_RANK = "hl.ui.empty.rank";

    public static final String UI_EMPTY_SEARCH = "hl.ui.empty.search";

    public static final String UI_EMPTY_CATEGORY = "hl.ui.empty.category";
    public static final String UI_EMPTY_FEEDBACK = "hl.ui.empty.feedback";

    public static final String UI_EMPTY_OTHER = "hl.ui.empty.other";

    @NotNull
    public static final String UI_NO_RANK = "hl.ui.norank";

    public static final String UI_NO_STUDIO = "hl.ui.nostudio";

    public static final String UI_NO_USER = "hl.ui.nouser";

    /**
     * UI_LOADING and UI_CHECKING are bare words while UI_DEALING is under hl.ui, so these
     * neighbours do not share a namespace.
     */
    public static final String UI_LOADING = "loading";

    public static final String UI_CHECKING = "checking";

    public static final String  UI_DEALING = "hl.ui.dealing";

    public static final String UI_UPDATE_INFO = "hl.ui.change.info";

    /**
     * This field name has no underscore after UI, so a search for UI_UPDATE finds UI_UPDATE_INFO
     * but not this one. UIADD_COMMENT has the same form.
     */
    public static final String UIUPDATE_FAILED = "hl.ui.update.failed";

    public static final String UI_CHANGE_AVATAR = "hl.ui.change.avatar";

    public static final String UI_CHANGE_AVATAR_SUCCESS = "hl.ui.change.avatar.success";

    public static final String UI_CHANGE_AVATAR_FAILED = "hl.ui.change.avatar.failed";

    public static final String UI_COVER_FAILED = "hl.ui.cover.failed";

    public static final String UI_CHANGE_COLLECTION_NAME = "hl.ui.change.collection.name";

    public static final String UI_COMMON_INFO = "hl.ui.commen.info";

    public static final String UI_INTRO = "hl.ui.intro";

    public static final String UI_NICK_NAME = "hl.ui.nickname";

    public static final String UI_GENDER = "hl.ui.gender";

    public static final String UI_H_AGE = "hl.ui.hage";

    public static final String UI_BIRTHDAY = "hl.ui.birthday";

    public static final String UI_REGION = "hl.ui.region";

    public static final String UI_WEAPON = "hl.ui.weapon";

    public static final String UI_LIFE = "hl.ui.life";

    public static final String UI_SPECIALITY = "hl.ui.speciality";

    public static final String UI_SCHOOL = "hl.ui.school";

    public static final String UI_COIN_BONUS_CONTINUOUS = "hl.ui.coin.bonus.continue";

    public static final String UI_NOTICE = "hl.ui.notice";

    public static final String UI_SAVE = "hl.ui.save";

    public static final String UI_INFO = "hl.ui.info";

    public static final String UI_LOGIN = "hl.ui.login";

    public static final String UI_LOGOUT = "hl.ui.logout";

    public static final String UI_OTHER_LOGIN = "hl.ui.other.login";

    public static final String UI_REGISTER = "hl.ui.register";

    public static final String UI_HB_RULE = "hl.ui.hb.rule";

    public static final String UI_CONTACT_HINT = "hl.ui.hint.contact";

    public static final String UI_FEEDBACK_HINT = "hl.ui.hint.feedback";

    public static final String UI_LIGHT_DES = "hl.ui.light.des";

    public static final String UI_CONTACT_COMMON = "hl.ui.common.contact";

    public static final String UI_WEIXIN = "hl.ui.weixin";

    public static final String UI_FANS = "hl.ui.fans";

    public static final String UI_MORE = "hl.ui.more";

    public static final String UI_MY_FANS = "hl.ui.my.fans";

    public static final String UI_FOLLOW = "hl.ui.follow";

    public static final String UI_FOLLOWED = "hl.ui.followed";

    public static final String UI_MY_FOLLOW = "hl.ui.my.follow";

    public static final String UI_MY_FAVORITE = "hl.ui.my.favorite";

    public static final String UI_OTHER_FANS = "hl.ui.other.fans";

    public static final String UI_OTHER_FOLLOW = "hl.ui.other.follow";

    public static final String UI_INTEREST_CATEGORY = "hl.ui.interest.category";

    public static final String UI_WATCH_CATEGORY = "hl.ui.watch.category";

    public static final String UI_ADD_CONTACT = "hl.ui.add.contact";

    public static final String UI_NEW_FRIEND = "hl.ui.new.friend";

    public static final String UI_TRANSFER = "hl.ui.transfer";

    public static final String UI_SET_REMARK = "hl.ui.set.remark";

    public static final String UI_REMARK = "hl.ui.remark";

    public static final String UI_REMARK_DES = "hl.ui.remark.des";

    public static final String UI_ALBUM = "hl.ui.album";

    public static final String UI_CAMERA = "hl.ui.camera";

    public static final String UI_CHOOSE_THUMBNAIL = "hl.ui.choose.thumbnail";

    public static final String UI_CHANGE_PWD_SUCCESS = "hl.ui.change.pwd.success";

    public static final String UI_CANCEL = "hl.ui.cancel";

    /**
     * The value hl.ui.adding.watermark uses different words from the field name. Search by value
     * to find where its text is defined.
     */
    public static final String UI_ADD_WATER_MASK = "hl.ui.adding.watermark";

    public static final String UI_MORE_INTEREST_FANS = "hl.ui.more.interest";

    public static final String UI_MORE_COMMENTS = "hl.ui.more.comments";

    public static final String UI_ALL_FANS = "hl.ui.all.fans";

    public static final String UI_ALL_FOLLOWS = "hl.ui.all.follows";

    public static final String UI_PIC_REPORT = "hl.ui.pic.evidence";

    public static final String UI_FANS_EMPTY = "hl.ui.fans.empty";

    public static final String UI_FOLLOWS_EMPTY = "hl.ui.follows.empty";

    public final static String UI_COLLECTION_EMPTY = "hl.ui.collectionempty";

    public final static String UI_COMMENT_EMPTY = "hl.ui.commentempty";

    public static final String UI_MAY_KNOW = "hl.ui.may.know";

    public static final String UI_ALL = "hl.ui.all";

    public static final String UI_FOLLOW_EACH = "hl.ui.follow.eachother";

    public static final String UI_ERROR_SYSTEM = "hl.ui.error.system";

    public static final String UI_FEEDBACK = "hl.ui.feedback";

    public static final String UI_FEEDBACK_ADDITION = "hl.ui.feedback.addition";

    /**
     * Field names in this family end in SECCESS while their values end in .success, so a text
     * search by one spelling does not find the other.
     */
    public static final String UI_FEEDBACK_SECCESS = "hl.ui.feedback.success";

    public static final String UI_CONTACT_US = "hl.ui.contact.us";

    public static final String UI_CONTACT = "hl.ui.contact";

    public static final String UI_NOTICE_CHOOSE_THUMB = "hl.ui.notice.choose.thumb";

    public static final String UI_NOTICE_DOWNLOAD = "hl.ui.notice.download";

    public static final String UI_DESCRIPTION = "hl.ui.description";

    public static final String UI_SEARCH = "hl.ui.search";

    public static final String UI_ADD_COLLECTION = "hl.ui.add.collection";

    public static final String UI_CREATE_SECCESS = "hl.ui.create.success";

    public static final String UI_ADD_ADDRESS = "hl.ui.add.address";

    public static final String UI_SUBMIT = "hl.ui.submit";

    /**
     * The values, hl.ui.delete.comment and hl.ui.comment.hint, carry the words delete and hint
     * that the field names do not.
     */
    public static final String UI_NOTICE_DETAIL_COMMNET = "hl.ui.delete.comment";

    public static final String UI_NOTICE_COMMNET_HINT = "hl.ui.comment.hint";

    public static final String UIADD_COMMENT = "hl.ui.add.comment";

    public static final String UI_NOTICE_DETAIL_ABLUM = "hl.ui.notice.ablum";

    public static final String UI_NOTICE_DETAIL_CAMERA = "hl.ui.notice.camera";

    public static final String UI_NOTICE_DETAIL_LOCATION = "hl.ui.notice.location";

    public static final String UI_COMMNETS = "hl.ui.comments";

    public static final String UI_REPLAY = "hl.ui.replay";

    public static final String UI_SELECT = "hl.ui.select";//选择

    public static final String UI_SEND = "hl.ui.send";//发送

    public static final String UI_DELETE = "hl.ui.delete";//删除

    @NotNull
    public final static String UI_VIDEO = "hl.ui.video";//视频

    public final static String UI_LONG_IMG = "longimg";//长图

    public final static String UI_MULTIPLE_IMG = "multiplyimg";//多图

    public final static String UI_CHOOSE = "hl.ui.choose";

    public final static String UI_UPLOADING = "hl.ui.uploading";

    public final static String UI_NOTICE_DOWNLOAD_IMG = "hl.ui.notice.download.img";

    /**
     * This key lives under hl.notice, not hl.ui, unlike the upload keys beside it.
     */
    public static final String UI_UPLOAD_FAILED = "hl.notice.upload.failed";

    public static final String UI_CHOOSE_CATEGORY = "hl.ui.choose.category";

    public static final String UI_GET_CODE = "hl.ui.getcode";

    public static final String UI_CONNECT_ERROR = "hl.ui.connect.error";

    /**
     * The bare networkError and UI_CONNECT_ERROR's hl.ui.connect.error are different keys, so each
     * resolves to its own entry.
     */
    public static final String UI_NETWORK_ERROR = "networkError";

    public static final String UI_PHONE = "hl.ui.phone";

    public static final String UI_REPORT = "hl.ui.report";
    public static final String UI_REPORT_HINT = "hl.ui.report.hint";
    public static final String UI_REPORT_SECCESS = "hl.ui.report.success";

    public static final String UI_ABOUT = "hl.ui.about";

    public static final String UI_APP_INFO = "hl.ui.app.info";

    public static final String UI_LICENSE = "hl.ui.license";

    public static final String UI_COIN_BONUS_WORK = "hl.ui.coin.bonus.work";

    public static final String UI_BIRTH_ERROR = "hl.ui.birth.error";

    public static final String UI_WECHAT_SERVICE = "hl.ui.wechat.service";

    public static final String UI_BECOME_USER = "hl.ui.become.user";

    public static final String UI_TITLE = "hl.ui.title";

    public static final String UI_DOWNLOAD = "hl.ui.download";

    public static final String UI_LIGHT_ON = "hl.ui.light.on";

    public static final String UI_LIGHT_OFF = "hl.ui.light.off";

    public static final String UI_MALE = "hl.ui.male";

    public static final String UI_FEMALE = "hl.ui.female";

    public static final String UI_COPY = "hl.ui.copy";

    public static final String UI_SETTING = "hl.ui.setting";

    public static final String UI_FAVORITE = "hl.ui.favorite";

    public static final String UI_LIKE = "hl.ui.like";

    public static final String UI_WORKS = "hl.ui.works";

    public static final String UI_EMAIL_ACCOUNT = "hl.ui.email.account";

    public static final String UI_WECHAT_ACCOUNT = "hl.ui.wechat.account";

    public static final String UI_CHOOSE_WORK = "hl.ui.choose.works";

    public static final String UI_DELETE_WORK = "hl.ui.delete.work";

    public static final String UI_DELETE_FAV_CATE = "hl.ui.delete.fav.cate";

    public static final String UI_VERSION_CODE = "hl.ui.version.code";

    public static final String UI_VERSION_NAME = "hl.ui.version.name";

    /**
     * UI_CHANGE_ACCOUNT and UI_ACCOUNT both hold hl.ui.account, and UI_ACCOUNT_LABEL extends it.
     * The first two always resolve to the same entry, so their texts cannot differ.
     */
    public static final String UI_CHANGE_ACCOUNT = "hl.ui.account";

    public static final String UI_ACCOUNT = "hl.ui.account";

    public static final String UI_ACCOUNT_LABEL = "hl.ui.account.label";

    public static final String UI_TOKEN_EXPIRED = "hl.ui.token.expired";

    public static final String UI_DELETE_FAVORITE = "hl.ui.delete.favorite";

    public static final String UI_RESET_PASSWORD = "hl.ui.reset.password";

    public static final String UI_INVALID_CODE = "hl.ui.invalid.code";

    public static final String UI_CHANGE_PWD = "hl.ui.change.password";

    public static final String UI_SUBMIT_SECCESS = "hl.ui.submit.success";

    public static final String UI_REJECTED = "rejected";

    public static final String UI_CHECK_NEW_VERSION = "hl.ui.check.version";

    public static final String UI_UP_TO_UPDATE = "hl.ui.up.to.update";

    /**
     * Haloha is a word rather than a dotted key, and it is the only UI_ value that starts with a
     * capital letter.
     */
    public static final String UI_HALOHA = "Haloha";

    public static final String UI_MOVE_FROM_PUBLIC_TO_PRIVATE = "hl.ui.move.to.pc";

    public static final String UI_HALOHA_NUMBER = "hl.ui.haloha.number";

    /**
     * Extra keys take three forms: param_ with underscores, nl.key with dots (PARAM_PARCELABLE and
     * its array variant), and the bare works. Sender and receiver must use the same constant, and
     * any hand-typed copy must match exactly.
     */
    public static final String PARAM_MEDIA_LIST = "param_media_list";

    public static final String PARAM_MEDIA_ITEM = "param_media_item";

    public static final String PARAM_PARCELABLE_ARRAY = "nl.key.parcelable.array";

    public static final String PARAM_PARCELABLE = "nl.key.parcelable";

    public static final String PARAM_PARCELABLE_1 = "param_parcelable_1";

    public static final String PARAM_SERIALIZABLE = "param_serializable";

    public static final String PARAM_WORKS = "works";

    @NotNull
    public static final String UI_PERSON_CENTER = "hl.ui.person.center";

    /**
     * The modifiers appear as final static public, an order Java accepts. The field is a
     * compile-time constant like the rest and belongs with the request identifiers.
     */
    final static public String HLID_FEED_CATEGORY_LIST = "hl.feed.tabscategory";

    public static final String UI_FORGET_PWD = "hl.ui.forget.password";

    /**
     * The seven UI_WATER_ position keys, plus UI_WATER_MARK, all start with hl.ui.water, so a
     * prefix match on that string collects eight keys.
     */
    public static final String UI_WATER_BOTTOM_LEFT = "hl.ui.water.bottom.left";

    public static final String UI_WATER_BOTTOM_RIGHT = "hl.ui.water.bottom.right";

    public static final String UI_WATER_TOP_LEFT = "hl.ui.water.top.left";

    public static final String UI_WATER_TOP_RIGHT = "hl.ui.water.top.right";

    public static final String UI_WATER_BOTTOM_CENTER = "hl.ui.water.bottom.center";

    public static final String UI_WATER_CENTER = "hl.ui.water.center";

    public static final String UI_WATER_EMPTY = "hl.ui.water.empty";

    public static final String UI_MESSAGE = "hl.ui.message";

    public static final String UI_GOT_IT = "hl.ui.got.it";

    public static final String UI_COINS_RANK = "hl.ui.coins.rank";

    public static final String UI_COINS_FATEST_RANK = "hl.ui.coins.fatest.rank";

    public static final String UI_COINS_SYNTHESIZE_RANK = "hl.ui.coins.synthesize.rank";

    public static final String UI_COINS_FRIEDD_RANK = "hl.ui.coins.friends.rank";

    public static final String UI_UNBIND = "hl.ui.unbind";

    public static final String UI_UNBIND_SUCCESS = "hl.ui.unbind.success";

    public static final String UI_BROSWER = "hl.ui.broswer";

    public static final String UI_UNBIND_THIRD = "hl.ui.unbind.third";

    public static final String UI_BIND_SUCCESS = "hl.ui.bind.success";

    public static final String UI_BINDED = "hl.ui.binded";

    public static final String UI_THIRD = "hl.ui.third";

    public static final String UI_BIND_ACCOUNT = "hl.ui.bind.account";

    public static final String UI_SIGNATURE = "hl.ui.signature";

    /**
     * These keys are lowercase strings separated by underscores, except
     * SHARE_ELEMENT_HOME_TO_FOLLOW, which uses colons. A shared transition needs the same string
     * on both sides.
     */
    public static final String FRAG_TAG_ART_DETAIL = "frag_tag_art_detail";

    public static final String WEB_URL = "web_url";

    /**
     * The two currency keys differ only by the upper-case _CN suffix, so a case-sensitive lookup
     * treats rmb_unit_cn as a third, different key.
     */
    public static final String UI_UNIT_RMB = "rmb_unit";

    public static final String UI_UNIT_RMB_CN = "rmb_unit_CN";

    /**
     * Manager names all start with lib.manager and each value is different. Their tails mix
     * camelCase (shareData, typeFace) and dots (config.version, local.work), and they are compared
     * exactly as written.
     */
    public static final String MANAGER_ALERT_MANAGER = "lib.manager.alert";

    public static final String MANAGER_AUTHENTICATION = "lib.manager.authentication";

    public static final String MANAGER_ADDRESS = "lib.manager.address";

    public static final String MANAGER_COLLECTION = "lib.manager.collection";

    public static final String MANAGER_CONFIGS_VERSION = "lib.manager.config.version";

    public static final String MANAGER_COMMON = "lib.manager.common";

    public static final String MANAGER_DISPLAY = "lib.manager.display";

    public static final String MANAGER_LIKE = "lib.manager.like";

    public static final String MANAGER_LOCAL_WORK = "lib.manager.local.work";

    public static final String MANAGER_NETWORK = "lib.manager.network";

    public static final String MANAGER_SHARE_DATA = "lib.manager.shareData";

    public static final String MANAGER_TYPEFACE = "lib.manager.typeFace";

    public static final String MANAGER_UPGRADE = "lib.manager.upgrade";

    public static final String MANAGER_UPLOAD = "lib.manager.upload";

    /**
     * These are bare camelCase words, in the same form as COPY_TO_STUDIO_COLLECTION and
     * MOVE_TO_STUDIO_COLLECTION declared earlier.
     */
    public static final String MESSAGE_COPY_SUCCESS = "copySuccess";

    public static final String MESSAGE_MOVE_SUCCESS = "moveSuccess";

    public static final String UI_CAMERA_ERROR = "hl.ui.camera.error";

    /**
     * Holds work_id_local. Comparisons see only this value, whatever the field name says.
     */
    public static final String WORK_ID_FAILED = "work_id_local";

    public static final String UI_BIND_PHONE = "hl.ui.bind.phone";

    public static final String UI_BIND_EMAIL = "hl.ui.bind.email";

    public static final String PARAM_FIRST_LAUNCH = "param_first_launch";

    public static final String UI_WATER_MARK = "hl.ui.water.mark";

    public static final String UI_COMPLETED = "completed";

    public static final String ACTIONBAR_TITLE = "actionbar_title";

    public static final String PARAM_EXTRA_TITLE = "param_extra_title";

    public static final String SHARE_DES = "share_des";

    public static final String SHARE_ELEMENT_HOME_TO_FOLLOW = "home:toolbar:follow";

    public static final String SHARE_TITLE = "share_title";

    public static final String UI_UNFOLLOW = "hl.ui.unfollow";

    public static final String UI_EMAIL = "hl.ui.email";

    /**
     * UI_COIN_UNIT extends this key's hl.ui.hcoin with .unit, so a prefix match on UI_H_COIN also
     * catches the unit key.
     */
    public static final String UI_H_COIN = "hl.ui.hcoin";

    public static final String UI_COIN_UNIT = "hl.ui.hcoin.unit";

    public static final String UI_TEN_THOUSAND = "hl.ui.ten.thousand";

    // 头像
    public static final String UI_AVATAR = "hl.ui.avatar";

    public static final String UI_EDIT = "hl.ui.edit";

    public static final String UI_WEIBO = "hl.ui.weibo";

    public static final String UI_OK = "hl.ui.ok";

    public static final String UI_SHARE = "hl.ui.share";

    public static final String UI_COMMENT_MESSAGE = "hl.ui.comment.message";

    public static final String UI_CHAT = "hl.ui.chat";

    public static final String UI_MAY_INTEREST = "hl.ui.mayinterest";

    public static final String UI_NOTICE_UNSTORY = "hl.ui.notice.unstory";

    public static final String UI_STUDIO = "ui.studio";

    public static final String UI_PIC = "hl.ui.pic";

    public final static String UI_COPYED = "hl.ui.copyed";

    public final static String UI_COPY_DES = "hl.ui.copy.work.des";

    public static final String UI_CAREER = "hl.ui.career";

    @NotNull
    public static final String UI_SPOT_LIGHT = "hl.ui.spot.light";

    public static final String UI_SECRET = "hl.ui.secret";

    @NotNull
    public static final String UI_COIN_RANDOM = "hl.ui.coin.random";
    /**
     * The value hl.ui.hb.rank.outside uses different words from the field name, and
     * UI_NOW_LOCATION below is simply hl.ui.location, so search these by value.
     */
    @NotNull
    public static final String UI_OUT_OF_RANK = "hl.ui.hb.rank.outside";
    @NotNull
    public static final String UI_NOW_LOCATION = "hl.ui.location";
    @NotNull
    public static final String UI_CHANGE_COVER = "hl.ui.change.cover";
}
