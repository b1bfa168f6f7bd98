package com.norvevex.haloha.application.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velrinix.engine.application.manager.ConfigurationManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * Manager for application information.
 * <p>
 * See createInstance() and getInstance().
 */
public class ApplicationInfoManager {

	/** Location services status: enabled */
	private static final int LOCATION_SERVICES_STATUS_ENABLED = 0;
	
	/** Location services status: passive provider only. */
	private static final int LOCATION_SERVICES_STATUS_PASSIVE_ONLY = 1;
	
	/** Location services status: disabled */
	private static final int LOCATION_SERVICES_STATUS_DISABLED = 2;
	

	/**
	 * Ordered list of application information name / value pairs
	 */
	private final ArrayList<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
	
	/**
	 * HashMap that maps the application information name to the position in mAppInfoList where the value is stored
	 */
	private final HashMap<String, Integer> mAppInfoMap;
	
	/** Application manager instance */
	private static ApplicationInfoManager sAppManager;
	
	private Context context;

	/**
	 * Create the static instance of the ApplicationInfoManager.
	 * 
	 * @param context
	 * @return Application manager instance
	 */
	public static ApplicationInfoManager createInstance(Context context) {
		// Each call replaces the static instance, so values set on the earlier instance are not
		// carried over.
		sAppManager = new ApplicationInfoManager(context);
		return sAppManager;
	}
	/**
	 * Create the static instance on the first call, with the application context, and return it.
	 * 
	 * @param context
	 * @return Application manager instance
	 */
	public static ApplicationInfoManager getInstance(Context context) {
		if (sAppManager == null) {
			createInstance(context.getApplicationContext());
		}
		return sAppManager;
	}

	/**
	 * Private constructor; reads the version information from the package.
	 */
	private ApplicationInfoManager(Context context) {
		this.context = context;
		mAppInfoMap = new HashMap<String, Integer>();

		// Get manifest data
		PackageManager pm = context.getPackageManager();
		try {
			// Adds the version code and then the version name under localized names. If the
			// package lookup fails, the list stays empty.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			addAppInfoToList(ConfigurationManager.NLConfigurations.NLLocalization.getString("nl.ui.infoversion"), String.valueOf(pi.versionCode));
			addAppInfoToList(ConfigurationManager.NLConfigurations.NLLocalization.getString("nl.ui.infobuildnumber"), pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getVersionName(Context context) {
		// Returns "" when the package lookup fails.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public String getVersionNumber(Context context) {
		// Returns the version code as text, or "" when the lookup fails.
		String versionNumber = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionNumber = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionNumber;
	}

	
	/**
	 * return version number
	 * @return
	 */
	public int getVersionNumber() {
		// Uses the context given at construction and returns 0 when the lookup fails.
		int versionNumber = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionNumber = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionNumber;
	}
	
	/* Dynamic information (updates during runtime) */

	/**
	 * Set or update application information value. In case appInfo has not yet been set, it is set. Else, the value of appInfo is updated.
	 * 
	 * @param appInfo
	 *            The Application information structure containing the name / value pair
	 */
	public synchronized void setAppInfo(AppInfo appInfo) {
		if (appInfo != null) {
			// Names with a map entry are updated in place. Any other name is appended and
			// recorded in the map.
			Integer index = mAppInfoMap.get(appInfo.name);
			// An index past the end of the list is treated as absent.
			if (index == null || index >= mAppInfoList.size()) {
				// No appInfo with this name in list yet
				mAppInfoMap.put(appInfo.name, mAppInfoList.size());
				mAppInfoList.add(appInfo);
			} else {
				// Change value of appInfo with this name
				mAppInfoList.get(index).value = appInfo.value;
			}
		}
	}

	/**
	 * Set or update application information values. In case an AppInfo entry has not yet been set, it is set. Else, the value of appInfo is updated.
	 * 
	 * @param appInfoList
	 *            A list the Application information structures
	 */
	public synchronized void setAppInfo(ArrayList<AppInfo> appInfoList) {
		for (AppInfo appInfo : appInfoList) {
			setAppInfo(appInfo);
		}
	}

	/**
	 * Get application information values
	 * 
	 * @return A list of application information values
	 */
	public synchronized ArrayList<AppInfo> getAppInfo() {
		// Returns the backing list itself. The lock covers only this read, not the caller's later
		// use.
		return mAppInfoList;
	}

	/**
	 * Get a string with application information
	 * 
	 * @return A list with application information
	 */
	public synchronized String getAppInfoString() {
		// Writes one "name=value" line per entry, in list order. An empty list gives "".
		StringBuilder infoString = new StringBuilder();
		for (AppInfo appInfo : mAppInfoList) {
			infoString.append(appInfo.name).append("=").append(appInfo.value).append("\n");
		}
		return infoString.toString();
	}

	/**
	 * Get unique device identifier
	 * 
	 * @return Unique device identifier
	 */
	@SuppressLint("NewApi")
	private String getDeviceId(Context context) {
		// Sources are tried in this order: telephony device ID, subscriber ID, hardware serial,
		// Wi-Fi MAC, ANDROID_ID. Returns null if none yields text. Each source has its own try, so
		// an exception such as a missing permission falls through to the next source.
		try {
			Pattern p = Pattern.compile("\\d+");
			Pattern p0 = Pattern.compile("[0]+");

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			if (tm != null) {
				// Try device Id
				String deviceId = tm.getDeviceId();
				// Accepted only if it is all digits and not all zeros: "0012" passes, "0000" is
				// rejected.
				if (!TextUtils.isEmpty(deviceId) && p.matcher(deviceId).matches() && !p0.matcher(deviceId).matches()) {
					return deviceId;
				}

				// Try subscriber id
				String subscriberId = tm.getSubscriberId();
				if (!TextUtils.isEmpty(subscriberId)) {
					return subscriberId;
				}
			}
		} catch (Exception e) {
			// Guarantee on return from this function
		}

		try {
			// Try hardware serial number
			String serialNumber = null;
			if (Build.VERSION.SDK_INT >= 9) {
				// Version 9 or above
				serialNumber = Build.SERIAL;
			} else {
				// Before API 9 the serial is read by reflection. The "unknown" default is
				// non-empty, so it is returned as is.
				final Class<?> clazz = Class.forName("android.os.SystemProperties");
				final Method get = clazz.getMethod("get", String.class, String.class);
				serialNumber = (String) get.invoke(clazz, "ro.serialno", "unknown");
			}
			if (!TextUtils.isEmpty(serialNumber)) {
				return serialNumber;
			}
		} catch (Exception e) {
			// Guarantee on return from this function
		}

		try {
			// Try wifi mac address
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				String mac = wifiManager.getConnectionInfo().getMacAddress();
				if (!TextUtils.isEmpty(mac)) {
					return mac;
				}
			}
		} catch (Exception e) {
			// Guarantee on return from this function
		}

		try {
			// Try android id
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(androidId)) {
				return androidId;
			}
		} catch (Exception e) {
			// Guarantee on return from this function
		}

		return null;
	}

	/**
	 * Obtain mobile operator name (Empty string if not known)
	 * 
	 * @param context
	 * @return Mobile operator name or empty string
	 */
	private String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {

			// Returns whatever the service reports. "" is returned only when there is no telephony
			// service.
			return tm.getNetworkOperatorName();

		}
		return "";
	}

	/**
	 * Get status of location services on the device
	 * 
	 * @param context
	 * @return Location services status (LOCATION_SERVICES_STATUS_ENABLED, LOCATION_SERVICES_STATUS_PASSIVE_ONLY or LOCATION_SERVICES_STATUS_DISABLED)
	 */
	private int getLocationServicesStatus(Context context) {
		LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are listed. [passive] gives PASSIVE_ONLY, [gps, passive] gives
		// ENABLED, and an empty or null list gives DISABLED.
		List<String> providers = locManager.getProviders(true);
		if (providers != null) {
			int numProviders = providers.size();
			if (numProviders > 0) {
				// Check for passive enabled but not for network or gps
				if (numProviders == 1 && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
					return LOCATION_SERVICES_STATUS_PASSIVE_ONLY;
				}
				return LOCATION_SERVICES_STATUS_ENABLED;
			}
		}
		return LOCATION_SERVICES_STATUS_DISABLED;
	}


	/**
	 * Add application information values
	 * 
	 * @param name	Name as defined by the enumeration
	 * @param	value Value as a string
	 */
	private void addAppInfoToList(String name, String value) {
		// The stored index is the position the new entry takes. A repeated name appends again, and
		// the map then points to the newest entry.
		int index = mAppInfoList.size();
		mAppInfoList.add(new AppInfo(name, value));
		mAppInfoMap.put(name, index);
	}

	/**
	 * Application information name/value data class
	 */
	public static class AppInfo {
		private String name;
		private String value;
		public AppInfo(String name, String value) {
			this.name = name;
			this.value = value;
		}
		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
	}
}
