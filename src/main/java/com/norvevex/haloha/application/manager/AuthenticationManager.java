/*
 * Decides whether content may be played and tracks the login and logout state of the app.
 * onPostCreate reads the device id, three subscription levels and the authentication mode from
 * configuration. checkPermission then combines those values with the granted permission bits and
 * the authenticated flag. Being logged in means the user info stored by ShareDataManager holds a
 * non-empty token, and HLAccess.logOut deletes that info. logoutAsync cancels any pending logout
 * and schedules a timeout that ends it with a FINISHED notice, while a superseded LogoutTask is
 * marked dirty so its late result is ignored. The three listener sets are created on first
 * registration and guarded by the instance lock.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;

import com.norvevex.haloha.bean.UserInfo;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.toolkit.assist.task.Task;
import com.velrinix.toolkit.assist.task.TaskContext;
import com.velrinix.toolkit.assist.task.TaskError;
import com.velrinix.toolkit.util.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class AuthenticationManager extends BaseSettingsManager {

	public static final int CHECK_PERMISSION_RESULT_SUCCESS = 0;
	public static final int CHECK_PERMISSION_RESULT_FAILED = 1;
	public static final int CHECK_PERMISSION_RESULT_FAILED_LOGIN_REQUESTED = 2;
	public static final int CHECK_PERMISSION_RESULT_FAILED_UPGRADE_REQUESTED = 3;

	public static final int SUBSCRIPTION_LEVEL_NONE = -1;
	public static final int SUBSCRIPTION_LEVEL_FREE = 0;
	public static final int SUBSCRIPTION_LEVEL_PREMIUM = 1;

	public static final int AUTHENTICATION_MODE_NONE = -1;
	public static final int AUTHENTICATION_MODE_LOGIN = 0;
	public static final int AUTHENTICATION_MODE_UPGRADE = 1;

	/**
	 * These are bit flags that can be combined: 1 | 4 = 5 asks for both live radio and on-demand
	 * video.
	 */
	public static final int PERMISSION_LIVE_RADIO = 1;
	public static final int PERMISSION_LIVE_VIDEO = 2;
	public static final int PERMISSION_ON_DEMAND_VIDEO = 4;

	public static final int LOGIN_STATE_PROGRESSING = 1;
	public static final int LOGIN_STATE_SUCCESS = 2;
	public static final int LOGIN_STATE_FAILED = 3;
	public static final int LOGIN_STATE_CANCELED = 4;

	public static final int LOGIN_ERROR_NONE = 0;
	public static final int LOGIN_ERROR_UNKNOWN = 1;
	public static final int LOGIN_ERROR_MAX_LINKS_REACHED = 2;

	public static final int LOGOUT_STATE_PROGRESSING = 1;
	public static final int LOGOUT_STATE_FINISHED = 2;

	public static final int FLAG_KEEP_TOKEN = 1;
	private static final int MAXIMUM_SAVED_USERNAMES = 15;
	/**
	 * Delay in milliseconds before a started logout is forced to finish.
	 */
	private static final long LOGOUT_TIMEOUT = 3500;

	private int mSubscriptionLevel_LiveRadio;
	private int mSubscriptionLevel_LiveVideo;
	private int mSubscriptionLevel_OnDemandVideo;
	private int mAuthenticationMode;
	/**
	 * Bitmask of granted PERMISSION_ flags, which checkPermission tests against the requested
	 * ones.
	 */
	private int mPermission;
	private boolean mAuthenticated;
	private String mDeviceIdentity;
	private String mToken;
	private Set<OnLoginListener> mOnLoginListeners;
	private Set<OnLogoutListener> mOnLogoutListeners;
	private Set<OnAuthenticationChangedListener> mOnAuthenticationChangedListeners;
	/**
	 * A non-null task means a logout is in progress, as isLogoutProgressing reports.
	 */
	private LogoutTask mLogoutTask;
	private boolean mIsLinking;
	
	/**
	 * Posted by logoutAsync. When it fires, the logout ends and listeners are notified.
	 */
	private final Runnable mLogoutTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			cleanupLogout(true);
		}
	};

	public static AuthenticationManager getDefault() {
		return (AuthenticationManager) BaseManager.NLManagers.getManager("lib.manager.authentication");
	}

	@Override
	protected void onCreate(Application app) {
		super.onCreate(app);
	}

	@Override
	protected void onPostCreate(Application app) {
		super.onPostCreate(app);
		mDeviceIdentity = DeviceUtil.getDeviceId(app);
		mSubscriptionLevel_LiveRadio = getSubscriptionLevel("subscription_level_live_radio");
		mSubscriptionLevel_LiveVideo = getSubscriptionLevel("subscription_level_live_video");
		mSubscriptionLevel_OnDemandVideo = getSubscriptionLevel("subscription_level_on_demand_video");
		mAuthenticationMode = AUTHENTICATION_MODE_NONE;
		mToken = null;
		// The literal is the receiver, so a missing param compares as false instead of throwing.
		// Any value other than login or upgrade, in any letter case, leaves the mode at NONE.
		if ("login".equalsIgnoreCase(ConfigurationManager.NLConfigurations.getParam("authentication_mode"))) {
			mAuthenticationMode = AUTHENTICATION_MODE_LOGIN;
		} else if ("upgrade".equalsIgnoreCase(ConfigurationManager.NLConfigurations.getParam("authentication_mode"))) {
			mAuthenticationMode = AUTHENTICATION_MODE_UPGRADE;
		}
	}

	public boolean isLoginRequested() {
		return mAuthenticationMode == AUTHENTICATION_MODE_LOGIN;
	}

	public boolean isUpgradeRequested() {
		return mAuthenticationMode == AUTHENTICATION_MODE_UPGRADE;
	}

	public synchronized boolean isAuthenticated() {
		return mAuthenticated;
	}

	/**
	 * Free content succeeds first. In login mode a request succeeds if any of its bits is granted:
	 * asking for 5 with mPermission 4 succeeds. Otherwise the result is FAILED when authenticated
	 * and LOGIN_REQUESTED when not. Upgrade mode and NONE mode both return UPGRADE_REQUESTED.
	 */
	public synchronized int checkPermission(int permission, boolean preLive) {
		if (checkFree(permission, preLive)) {
			return CHECK_PERMISSION_RESULT_SUCCESS;
		} else if (mAuthenticationMode == AUTHENTICATION_MODE_LOGIN) {
			if ((permission & mPermission) == 0) {
				return mAuthenticated ? CHECK_PERMISSION_RESULT_FAILED : CHECK_PERMISSION_RESULT_FAILED_LOGIN_REQUESTED;
			}
			return CHECK_PERMISSION_RESULT_SUCCESS;
		} else {
			return CHECK_PERMISSION_RESULT_FAILED_UPGRADE_REQUESTED;
		}
	}

	public synchronized String getToken() {
		// The token is read fresh from the stored user info on each call, not from mToken.
		UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
		
		return userInfo == null ? null : userInfo.getToken();
	}
	
	private  boolean hasLogined() {
		// A null or empty token both count as not logged in.
		return !TextUtils.isEmpty(getToken());
	}
	
	private boolean isLinking() {
		return mIsLinking;
	}
	
	private void setIsLinking(boolean linking) {
		mIsLinking = linking;
	}

	public void registerOnLoginListener(OnLoginListener listener) {
		if (listener != null) {
			synchronized (this) {
				// The set is created lazily under the lock. LinkedHashSet keeps registration order
				// and ignores a listener registered twice.
				if (mOnLoginListeners == null) {
					mOnLoginListeners = new LinkedHashSet<OnLoginListener>();
				}
				mOnLoginListeners.add(listener);
			}
		}
	}

	public void unregisterOnLoginListener(OnLoginListener listener) {
		if (listener != null) {
			synchronized (this) {
				if (mOnLoginListeners != null) {
					mOnLoginListeners.remove(listener);
				}

			}
		}
	}

	public void registerOnLogoutListener(OnLogoutListener listener) {
		if (listener != null) {
			synchronized (this) {
				if (mOnLogoutListeners == null) {
					mOnLogoutListeners = new LinkedHashSet<OnLogoutListener>();
				}
				mOnLogoutListeners.add(listener);
			}
		}
	}

	public void unregisterOnLogoutListener(OnLogoutListener listener) {
		if (listener != null) {
			synchronized (this) {
				if (mOnLogoutListeners != null) {
					mOnLogoutListeners.remove(listener);
				}
			}
		}
	}

	public void registerOnAuthenticationChangedListener(OnAuthenticationChangedListener listener) {
		if (listener != null) {
			synchronized (this) {
				if (mOnAuthenticationChangedListeners == null) {
					mOnAuthenticationChangedListeners = new LinkedHashSet<OnAuthenticationChangedListener>();
				}
				mOnAuthenticationChangedListeners.add(listener);
			}
		}
	}

	public void unregisterOnAuthenticationChangedListener(OnAuthenticationChangedListener listener) {
		if (listener != null) {
			synchronized (this) {
				if (mOnAuthenticationChangedListeners != null) {
					mOnAuthenticationChangedListeners.remove(listener);
				}
			}
		}
	}

	public boolean isLogoutProgressing() {
		return mLogoutTask != null;
	}

	/**
	 * cleanupLogout(false) drops any pending timeout and marks a running task dirty without
	 * notifying anyone. A fresh timeout is then posted, and after 3500 ms it calls
	 * cleanupLogout(true), which sends FINISHED.
	 */
	public void logoutAsync() {
		cleanupLogout(false);
		getHandler().postDelayed(mLogoutTimeoutRunnable, LOGOUT_TIMEOUT);
	}

	public boolean logoutSync(String token) throws Resources.NotFoundException, ParserException {
		// The result depends only on the token: null or "" gives true, and any other string gives
		// false.
		return token == null || token.length() == 0;
	}

	void notifyLoginStateChanged(int state, int error) {
		// Listeners are called while the lock is held. They must not register or unregister from
		// inside the callback, because changing a LinkedHashSet while it is being iterated throws
		// ConcurrentModificationException.
		synchronized (this) {
			if (mOnLoginListeners != null) {
				for (OnLoginListener listener : mOnLoginListeners) {
					listener.onLoginStateChanged(state, error);
				}
			}
		}
	}

	void notifyLogoutStateChanged(int state) {
		synchronized (this) {
			if (mOnLogoutListeners != null) {
				for (OnLogoutListener listener : mOnLogoutListeners) {
					listener.onLogoutStateChanged(state);
				}
			}
		}
	}

	void cleanupLogout(boolean notifyListeners) {
		// Removing the timeout first means a pending runnable cannot send a second FINISHED after
		// this cleanup.
		getHandler().removeCallbacks(mLogoutTimeoutRunnable);
		if (mLogoutTask != null) {
			// The dirty flag makes the old task's onPostExecute skip its own cleanup, so a
			// superseded task cannot end a later logout.
			mLogoutTask.dirty = true;
			mLogoutTask = null;
		}

		if (notifyListeners) {
			notifyLogoutStateChanged(LOGOUT_STATE_FINISHED);
		}
	}

	/**
	 * A requested flag whose level is PREMIUM returns false at once. Otherwise each requested flag
	 * must be FREE to keep the result true, and preLive overrides a false. For example, permission
	 * 3 with radio FREE and video NONE gives true after radio and false after video, so the result
	 * is false unless preLive is set. Permission 0 always returns true.
	 */
	private boolean checkFree(int permission, boolean preLive) {
		boolean aforeFreesKey = true;
		if ((permission & PERMISSION_LIVE_RADIO) != 0) {
			if (mSubscriptionLevel_LiveRadio == SUBSCRIPTION_LEVEL_PREMIUM) {
				return false;
			}
			aforeFreesKey = (mSubscriptionLevel_LiveRadio == SUBSCRIPTION_LEVEL_FREE);
		}
		if ((permission & PERMISSION_LIVE_VIDEO) != 0) {
			if (mSubscriptionLevel_LiveVideo == SUBSCRIPTION_LEVEL_PREMIUM) {
				return false;
			}
			if (aforeFreesKey) {
				aforeFreesKey = (mSubscriptionLevel_LiveVideo == SUBSCRIPTION_LEVEL_FREE);
			}
		}
		if ((permission & PERMISSION_ON_DEMAND_VIDEO) != 0) {
			if (mSubscriptionLevel_OnDemandVideo == SUBSCRIPTION_LEVEL_PREMIUM) {
				return false;
			}
			if (aforeFreesKey) {
				aforeFreesKey = (mSubscriptionLevel_OnDemandVideo == SUBSCRIPTION_LEVEL_FREE);
			}
		}
		return preLive || aforeFreesKey;

	}

	/**
	 * After trimming, "free" or "0" gives FREE and "premium" or "1" gives PREMIUM, with the words
	 * matched in any case. A missing, blank or other value gives NONE: " Premium " maps to PREMIUM
	 * and "2" maps to NONE.
	 */
	private static int getSubscriptionLevel(String key) {
		String value = ConfigurationManager.NLConfigurations.getParam(key);
		if (value != null) {
			value = value.trim();
			if (value.length() != 0) {
				if (value.equalsIgnoreCase("free") || value.equals("0")) {
					return SUBSCRIPTION_LEVEL_FREE;
				} else if (value.equalsIgnoreCase("premium") || value.equals("1")) {
					return SUBSCRIPTION_LEVEL_PREMIUM;
				}
			}
		}
		return SUBSCRIPTION_LEVEL_NONE;
	}

	private static String generateDeviceTime() {
		// 'Z' is a quoted literal, so the time zone comes from setTimeZone(GMT) and not from a
		// pattern letter.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss'Z'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(new Date());
	}

	public interface OnLoginListener {

		void onLoginStateChanged(int state, int error);

	}

	public interface OnLogoutListener {

		void onLogoutStateChanged(int state);

	}

	public interface OnAuthenticationChangedListener {

		void onAuthenticationChanged(int authenticationMode, int permission, boolean authenticated);

	}

	/**
	 * Reports PROGRESSING before running, calls logoutSync in the background, and treats an error
	 * as a false result. Unless it has been marked dirty, it ends the logout when done.
	 */
	private static class LogoutTask extends Task<Boolean> {

		final String token;
		boolean dirty;

		public LogoutTask(String token) {
			super(new TaskContext());
			this.token = token;
		}

		@Override
		protected boolean onPreExecute(boolean fromCache) {
			getDefault().notifyLogoutStateChanged(LOGOUT_STATE_PROGRESSING);
			return true;
		}

		@Override
		protected Boolean doInBackground() throws Resources.NotFoundException, ParserException {
			return getDefault().logoutSync(token);
		}

		@Override
		protected void onError(TaskError error, boolean fromCache) {
			// An error is routed to onPostExecute so the logout is still cleaned up and listeners
			// still hear FINISHED.
			onPostExecute(Boolean.FALSE, fromCache);
		}

		@Override
		protected void onPostExecute(Boolean result, boolean fromCache) {
			if (!dirty) {
				getDefault().cleanupLogout(true);
			}
		}
	}
	
	public static final class HLAccess {
		
		public static boolean hasLogined() {
			return getDefault().hasLogined();
		}
		
		public static boolean logOut() {
			return getDefault().logOut();
		}
		
		/**
		 * This only sets the linking flag; the stored login token is not touched.
		 */
		public static void setLoginStataus(boolean status) {
			getDefault().setIsLinking(status);
		}
		
		public static boolean isLinking() {
			return getDefault().isLinking();
		}
	}
	
	private boolean logOut() {
		// This deletes the stored user info directly. It does not use the logout task, the timeout
		// or the logout listeners.
		return ShareDataManager.getDefault().deleteUserInfo();
	}
	
	
}
