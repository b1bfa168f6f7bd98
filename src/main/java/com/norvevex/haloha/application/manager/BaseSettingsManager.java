/*
 * Gives subclass managers typed read and write access to one private SharedPreferences file, plus
 * a helper that broadcasts an Intent carrying only an action. The preferences handle is opened in
 * onCreate and also lazily by getSharedPreferences, so every getter and putter goes through that
 * accessor and still works if called before onCreate has run. Writes use commit(), which blocks
 * until the value is stored and returns whether it succeeded.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrinix.engine.application.BaseManager;

/**
 * <p/>
 * 基于 SharedPreferences 的简单设置存取，并可发送广播
 */
public abstract class BaseSettingsManager extends BaseManager {
    /**
     * Name of the preferences file; as a private constant of the base class it is the same file
     * for every subclass, so keys from different managers share one namespace.
     */
    private static final String FILE = "_fly_simple_settings";

    private SharedPreferences mSharedPreferences = null;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        mSharedPreferences = application.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Opens the file on first use when onCreate has not yet set the handle, so all accessors below
     * see the same instance afterwards.
     */
    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * The one-argument getters fall back to "", false, 0 and 0L when the key is absent.
     */
    public String getSharedString(String key) {
        return getSharedString(key, "");
    }

    public String getSharedString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public boolean putSharedString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }

    public boolean getSharedBoolean(String key) {
        return getSharedBoolean(key, false);
    }

    public boolean getSharedBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public boolean putSharedBoolean(String key, boolean value) {
        return getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public int getSharedInt(String key) {
        return getSharedInt(key, 0);
    }

    public int getSharedInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public boolean putSharedInt(String key, int value) {
        return getSharedPreferences().edit().putInt(key, value).commit();
    }

    public long getSharedLong(String key) {
        return getSharedLong(key, 0L);
    }

    public long getSharedLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public boolean putSharedLong(String key, long value) {
        return getSharedPreferences().edit().putLong(key, value).commit();
    }

    /**
     * Deletes the key whatever type its stored value has; the commit result is discarded.
     */
    public void removeShareBoolean(String key) {
        getSharedPreferences().edit().remove(key).commit();
    }

    public void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        getApplication().sendBroadcast(intent);
    }
}
