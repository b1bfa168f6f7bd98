/*
 * Keeps the newest version reported by the server and tells listeners when a check ends. onCreate
 * registers for configuration changes, and each change that arrives before a successful check
 * starts checkVersion. checkVersion queues a request. Its response either stores the version and
 * download URL and notifies a copy of the callback list, or sends onError to every callback.
 * hasNewVersion compares the stored version with the installed one, and showSettingBadge also
 * requires that the settings were not opened.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.internal.LinkedTreeMap;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the newest app version ({"newVer", "downloadUrl"}) once the configuration
 * is loaded and whenever the settings ask, and keeps the "new version" badge state.
 */
public class UpgradeManager extends BaseManager {

    /**
     * Kept free of duplicates by addCheckVersionCallback; both success and error notifications
     * walk a copy of it.
     */
    private final List<CheckVersionCallback> mCallbacks = new ArrayList<>();

    private String mNewVer;
    private String mDownloadUrl;
    private boolean mSettingClicked;
    /**
     * Set only by a successful response, so a failed or still-running check lets the next
     * configuration change send another request.
     */
    private boolean mChecked;

    public static UpgradeManager getDefault() {
        return (UpgradeManager) NLManagers.getManager("lib.manager.upgrade");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(new ConfigurationManager.OnDynamicConfigurationChangedListener() {
            @Override
            public void onDynamicConfigurationChanged(ConfigurationManager configurationManager, DynamicConfiguration dynamicConfiguration, boolean changed) {
                // Until a check succeeds, every configuration change starts a new request, even if
                // one is already in flight.
                if (!mChecked) {
                    checkVersion();
                }
            }
        });
    }

    /**
     * True when the server names a version newer than the installed one.
     */
    public boolean hasNewVersion() {
        // Example: server "1.10" and installed "1.9" give compareVersion 1, so the result is true.
        // An empty or null mNewVer returns false without comparing.
        return !TextUtils.isEmpty(mNewVer)
                && compareVersion(mNewVer, ApplicationInfoManager.getInstance(getApplication()).getVersionName(getApplication())) > 0;
    }

    public String getNewVer() {
        return mNewVer;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void addCheckVersionCallback(CheckVersionCallback callback) {
        // contains uses equals, so registering the same callback twice still notifies it once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCheckVersionCallback(CheckVersionCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Set once the user has opened the settings, which hides the badge.
     */
    public void setSettingClicked(boolean clicked) {
        mSettingClicked = clicked;
    }

    public boolean showSettingBadge() {
        return hasNewVersion() && !mSettingClicked;
    }

    /**
     * Asks the server; the result reaches the callbacks registered at the time it arrives.
     */
    public void checkVersion() {
        CommonRequest<NLSResponse<LinkedTreeMap<String, String>>> request = new CommonRequest<>(
                ConfigurationManager.NLConfigurations.getUrl("hl.service.appversion"),
                new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
                    @Override
                    public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
                        // A failed response or one without data leaves mNewVer and mDownloadUrl at
                        // their previous values and only reports an error.
                        if (response.isSuccess() && response.getData() != null) {
                            mChecked = true;
                            // A key missing from the data map gives null.
                            mNewVer = response.getData().get("newVer");
                            mDownloadUrl = response.getData().get("downloadUrl");
                            // Iterating a copy lets a callback remove itself from mCallbacks
                            // during onComplete without a ConcurrentModificationException.
                            for (CheckVersionCallback callback : new ArrayList<>(mCallbacks)) {
                                callback.onComplete();
                            }
                        } else {
                            notifyError();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String msg) {
                        notifyError();
                    }
                });
        request.setGenericType(NLSResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    /**
     * Uses a copy of the list for the same reason as the success path.
     */
    private void notifyError() {
        for (CheckVersionCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onError();
        }
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. "1.10" is newer than "1.9"; a part
     * that is not a number compares as text.
     */
    private static int compareVersion(String v1, String v2) {
        // split takes a regular expression, hence the escaped dot.
        String[] a = v1.split("\\.");
        // A null installed version becomes [""]. The empty part is not a number, so it compares as
        // text: for "2.0" against null, "2".compareTo("") is 1, meaning newer.
        String[] b = (v2 == null ? "" : v2).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as "0", so "1.0" and "1" compare equal.
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int result;
            try {
                // Numeric parts compare by value: "10" against "9" gives 1, where a text
                // comparison would give a negative result.
                result = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // Example: "1a" against "2" compares '1' with '2' and gives -1.
                result = x.compareTo(y);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public interface CheckVersionCallback {

        void onComplete();

        void onError();
    }
}
