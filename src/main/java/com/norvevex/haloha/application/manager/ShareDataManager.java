package com.norvevex.haloha.application.manager;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.UserInfo;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.manager.ContentManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Local store of the app: the logged-in user, setting flags and timestamps in the shared settings
 * file, cached objects as serialized content files, and the image files the app writes.
 */
public class ShareDataManager extends BaseSettingsManager {

    private static final String KEY_USER_INFO = "share.data.user.info";
    private static final String KEY_LAST_CHECK_TIME = "share.data.last.check.time";
    private static final String KEY_LAST_BONUS_CHECK_TIME = "share.data.last.bonus.check.time";
    private static final String KEY_DEVICE_SERIAL = "share.data.device.serial";
    private static final String KEY_USER_TAGS = "share.data.user.tags";
    private static final String KEY_APP_TAGS = "share.data.app.tags";
    private static final String KEY_CHAT_MESSAGE = "share.data.message.chat";
    private static final String KEY_COMMENT_MESSAGE = "share.data.message.comment";
    private static final String KEY_FANS_MESSAGE = "share.data.message.fans";
    private static final String KEY_WORK_MESSAGE = "share.data.message.work";
    private static final String KEY_SHOW_CASE_DETAIL = "share.data.show.case.detail";
    private static final String KEY_WATER_MARK = "share.data.water.mark";
    private static final String KEY_GRID_SELF = "share.data.grid.work.list.self";
    private static final String KEY_GRID_OTHER = "share.data.grid.work.list.other";

    /**
     * The stored user, read once and kept; null while nobody is logged in.
     */
    private UserInfo mUserInfo;

    public static ShareDataManager getDefault() {
        return (ShareDataManager) BaseManager.NLManagers.getManager("lib.manager.shareData");
    }

    public synchronized UserInfo getUserInfo() {
        if (mUserInfo == null) {
            String json = getSharedString(KEY_USER_INFO);
            if (!TextUtils.isEmpty(json)) {
                mUserInfo = new Gson().fromJson(json, UserInfo.class);
            }
        }
        return mUserInfo;
    }

    public synchronized void saveUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        putSharedString(KEY_USER_INFO, userInfo == null ? "" : new Gson().toJson(userInfo));
    }

    public synchronized boolean deleteUserInfo() {
        mUserInfo = null;
        return getSharedPreferences().edit().remove(KEY_USER_INFO).commit();
    }

    public boolean hasLogin() {
        return getUserInfo() != null;
    }

    /**
     * The logged-in user's own studio, or null when nobody is logged in or the user has none.
     */
    public StudioInfo getStudioInfo() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null || !userInfo.hasStudio()) {
            return null;
        }
        StudioInfo studioInfo = new StudioInfo();
        studioInfo.setStudioId(userInfo.getStudioId());
        studioInfo.setHaloha_id(userInfo.getHaloha_id());
        return studioInfo;
    }

    /**
     * Time in ms of the last token check.
     */
    public long getLastCheckTime() {
        return getSharedLong(KEY_LAST_CHECK_TIME);
    }

    public void saveLastCheckTime(long time) {
        putSharedLong(KEY_LAST_CHECK_TIME, time);
    }

    /**
     * Day (yyyyMMdd) of the last bonus sync, "" before the first.
     */
    public String getLastBonusCheckTime() {
        return getSharedString(KEY_LAST_BONUS_CHECK_TIME);
    }

    public void setLastBonusCheckTime(String time) {
        putSharedString(KEY_LAST_BONUS_CHECK_TIME, time);
    }

    public String getDeviceSerail() {
        return getSharedString(KEY_DEVICE_SERIAL);
    }

    public void setDeviceSerail(String serial) {
        putSharedString(KEY_DEVICE_SERIAL, serial);
    }

    /**
     * Push user tags ("utags"), "" before the first sync.
     */
    public String getUserTags() {
        return getSharedString(KEY_USER_TAGS);
    }

    public void setUserTags(String tags) {
        putSharedString(KEY_USER_TAGS, tags);
    }

    public void setAppTags(String tags) {
        putSharedString(KEY_APP_TAGS, tags);
    }

    public boolean isChatMessageEnable() {
        return getSharedBoolean(KEY_CHAT_MESSAGE, true);
    }

    public void setChatMessageEnable(boolean enable) {
        putSharedBoolean(KEY_CHAT_MESSAGE, enable);
    }

    public boolean isCommentMessageEnable() {
        return getSharedBoolean(KEY_COMMENT_MESSAGE, true);
    }

    public void setCommnetMessageEnable(boolean enable) {
        putSharedBoolean(KEY_COMMENT_MESSAGE, enable);
    }

    public boolean isFansMessageEnable() {
        return getSharedBoolean(KEY_FANS_MESSAGE, true);
    }

    public void setFansMessageEnable(boolean enable) {
        putSharedBoolean(KEY_FANS_MESSAGE, enable);
    }

    public boolean isWorkMessageEnable() {
        return getSharedBoolean(KEY_WORK_MESSAGE, true);
    }

    public void setWorkMessageEnable(boolean enable) {
        putSharedBoolean(KEY_WORK_MESSAGE, enable);
    }

    /**
     * Whether the work detail showcase has been shown once.
     */
    public boolean isShowCaseDetail() {
        return getSharedBoolean(KEY_SHOW_CASE_DETAIL);
    }

    public void setShowCaseDetail(boolean shown) {
        putSharedBoolean(KEY_SHOW_CASE_DETAIL, shown);
    }

    /**
     * Watermark position, an index 0..4 into the settings choices; 0 (bottom right) by default.
     */
    public int getWaterMarkStatus() {
        return getSharedInt(KEY_WATER_MARK);
    }

    public void saveWaterMarkStatus(int status) {
        putSharedInt(KEY_WATER_MARK, status);
    }

    /**
     * The grid/list choice is kept apart for the user's own lists and for other users' lists.
     */
    public boolean isGridWorkList(boolean isSelf) {
        return getSharedBoolean(isSelf ? KEY_GRID_SELF : KEY_GRID_OTHER);
    }

    public void setWorkListStyle(boolean isGrid, boolean isSelf) {
        putSharedBoolean(isSelf ? KEY_GRID_SELF : KEY_GRID_OTHER, isGrid);
    }

    /**
     * Reads an object saved by saveObjectToNative or savaWorkSigns; null when none is stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T objectFromNative(String key) {
        return (T) ContentManager.getDefault().loadPersistentContentQuietly(key);
    }

    /**
     * Saves a Serializable object (Java serialization); null deletes it.
     */
    public void saveObjectToNative(String key, Object object) {
        ContentManager.getDefault().savePersistentContentQuietly(key, (Serializable) object);
    }

    public void savaWorkSigns(String key, ArrayList<SubmitWorkSign> signs) {
        saveObjectToNative(key, signs);
    }

    /**
     * A new, uniquely named JPEG file in the app's external pictures directory.
     */
    public File createImageFile() throws IOException {
        File dir = getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    /**
     * A new, uniquely named JPEG file in the cache directory, for camera and crop output.
     */
    public File createImageTempFile() throws IOException {
        return File.createTempFile("TMP_" + System.currentTimeMillis() + "_", ".jpg", getApplication().getExternalCacheDir());
    }
}
