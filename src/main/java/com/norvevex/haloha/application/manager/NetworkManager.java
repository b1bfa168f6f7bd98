/*
 * Answers network-state questions through the system ConnectivityManager and sends a few requests
 * through the shared NLVolley queue: a works.browser request for a work, and push-token
 * registration. Each URL is looked up by key from ConfigurationManager, and requests are queued
 * without waiting for the result. Every onError handler here is empty. registerPushToken and
 * unregisterPushToken both feed managePushToken and differ only in the action value.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class NetworkManager extends BaseManager {
    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
    }

    public static NetworkManager getDefault() {
        return (NetworkManager) NLManagers.getManager("lib.manager.network");
    }

    /**
     * 获取当前活动网络的连接状态
     *
     * @return 已连接或正在连接返回true,否则返回false
     */
    public boolean isNetworkConnected() {
        // A network that is still connecting counts as connected here, while isWifi and isMobile
        // require a finished connection. No active network gives false.
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * 判断当前是否为WiFi连接
     */
    public boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // The network type is matched by its name string, ignoring case.
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getTypeName().equalsIgnoreCase("WIFI"));
    }

    public boolean isMobile() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getTypeName().equalsIgnoreCase("MOBILE"));
    }

    /**
     * A null work is ignored. The response is neither read nor checked.
     */
    public void addBrowser(Work work) {
        if (work == null) {
            return;
        }
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.browser");
        HashMap<String, String> params = new HashMap<>();
        params.put("work_id", work.getWid());
        CommonRequest request = new CommonRequest<WorkResponse>(url, params, new HLRequestListener<WorkResponse>() {
            @Override
            public void onResponse(WorkResponse response) {

            }

            @Override
            public void onError(VolleyError error, String message) {

            }
        });
        request.setGenericType(WorkResponse.class);
        NLVolley.getRequestQueue().add(request);

    }

    /**
     * 调用绑定接口，上传用户的push token
     */
    public void registerPushToken(@NotNull UserInfo userInfo, String pushToken) {
        // The map is built before the empty-token check, so an empty token returns without sending
        // anything. userInfo must not be null, because getHaloha_id is called on it before that
        // check.
        HashMap<String, String> map = new HashMap<>(4);
        map.put("action", "add");
        map.put("regId", pushToken);
        if (DeviceManager.getDefault().isHuawei()) {
            map.put("provider", "hw");
        } else {
            map.put("provider", "mi");
        }
        map.put("haloha_id", userInfo.getHaloha_id());
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        managePushToken(map);
    }

    /**
     * Same parameters as registerPushToken, with the action set to del instead of add.
     */
    public void unregisterPushToken(@NotNull UserInfo userInfo, String pushToken) {
        HashMap<String, String> map = new HashMap<>(4);
        map.put("regId", pushToken);
        map.put("action", "del");
        if (DeviceManager.getDefault().isHuawei()) {
            map.put("provider", "hw");
        } else {
            map.put("provider", "mi");
        }
        map.put("haloha_id", userInfo.getHaloha_id());
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        managePushToken(map);
    }


    /**
     * On a successful response, the utags entry of the returned map, when present, is saved
     * through ShareDataManager.setUserTags. A null data map or a failed response leaves the stored
     * tags unchanged.
     */
    private void managePushToken(HashMap<String, String> params) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.push.bind");
        CommonRequest request = new CommonRequest<NLSResponse<LinkedTreeMap<String, String>>>(url, params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
                if (response.isSuccess()) {
                    LinkedTreeMap<String, String> linkedTreeMap = response.getData();
                    if (linkedTreeMap == null) {
                        return;
                    }
                    if (linkedTreeMap.containsKey("utags")) {
                        ShareDataManager.getDefault().setUserTags(linkedTreeMap.get("utags"));
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String message) {

            }
        });
        request.setGenericType(NLSResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    /**
     * Sends the device token without a user id. Unlike registerPushToken, it has no empty-token
     * check, so an empty token is still sent.
     */
    public void registerAppPushToken(String token) {

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.push.register");
        HashMap<String, String> params = new HashMap<>();

        if (DeviceManager.getDefault().isHuawei()) {
            params.put("provider", "hw");
        } else {
            params.put("provider", "mi");
        }
        params.put("regId", token);

        CommonRequest request = new CommonRequest<NLSResponse<LinkedTreeMap<String, String>>>(url, params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
                if (response.isSuccess()) {
                    LinkedTreeMap<String, String> linkedTreeMap = response.getData();
                    if (linkedTreeMap != null) {
                        linkedTreeMap.containsKey("atags");
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String message) {

            }
        });
        request.setGenericType(NLSResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

}
