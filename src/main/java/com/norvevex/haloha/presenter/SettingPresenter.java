/*
 * Synchronises push-notification tags between the device and the server. start fetches the current
 * tags, stores them in ShareDataManager and shows them through the view. setPushTags sends the
 * tags the view holds, chosen by a bit mask, and stores whatever tags the server returns. Both
 * requests carry the user id, the offline push token and the push provider when available, and any
 * request error goes to the view's onConnectError.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.utils.PushUtil;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.TIMOfflinePushToken;

import java.util.HashMap;

public class SettingPresenter extends IPresenter<SettingView> {

    @Override
    public void start(Bundle savedInstanceState, Bundle extras) {
        super.start(savedInstanceState, extras);
        getPushTags();
    }

    /**
     * Fetch request; it sends support "3", the same value setPushTags uses when both tag kinds are
     * selected.
     */
    public void getPushTags(){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.push.sync");
        HashMap<String, String> params = new HashMap();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // haloha_id and regId are added only when a logged-in user and an offline push token
        // exist, so the request may carry neither.
        if(userInfo != null){
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        TIMOfflinePushToken token = PushUtil.getInstance().getOfflinePushToken();
        if(token != null) {
            params.put("regId", token.getToken());
        }
        // The provider is "hw" on Huawei devices and "mi" on every other device.
        if(DeviceManager.getDefault().isHuawei()){
            params.put("provider", "hw");
        }else{
            params.put("provider", "mi");
        }
        params.put("support","3");
        CommonRequest commonRequest  = new CommonRequest<NLSResponse<LinkedTreeMap<String,String>>>(url, params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>(){
            @Override
            public void onError(VolleyError error,String message) {
                getView().onConnectError(message);
            }

            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
                // Unsuccessful responses are ignored here; only request errors reach the view.
                if(response.isSuccess()){

                    LinkedTreeMap<String, String> data = response.getData();

                    // utags and atags are handled separately, so the view's onResponse can run
                    // twice, once per key present. A key the server omits leaves the stored value
                    // unchanged.
                    if(data.containsKey("utags")){
                        getView().onResponse(data.get("utags"));
                        ShareDataManager.getDefault().setUserTags(data.get("utags"));
                    }

                    if(data.containsKey("atags")){
                        ShareDataManager.getDefault().setAppTags(data.get("atags"));
                        getView().onResponse(data.get("atags"));
                    }
                }
            }
        });
        commonRequest.setGenericType(NLSResponse.class);

        addRequestQueue(commonRequest);
    }


    /**
     * These three wrappers pick the support mask: 1 sends user tags, 2 sends app tags and 3 sends
     * both.
     */
    public void setUserTags(){
        setPushTags(1);
    }

    public void getAppTags(){
        setPushTags(2);
    }

    public void getAppAndUserTags(){
        setPushTags(3);
    }
    /**
     * Sends tags to the server. support is a bit mask: bit 0x01 adds the view's utags and bit 0x02
     * adds its atags.
     */
    public void setPushTags(int support){

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.push.tags");
        HashMap<String, String> params = new HashMap();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null){
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        params.put("support",String.valueOf(support));
        TIMOfflinePushToken token = PushUtil.getInstance().getOfflinePushToken();
        if(token != null) {
            params.put("regId", token.getToken());
        }

        if(DeviceManager.getDefault().isHuawei()){
            params.put("provider", "hw");
        }else{
            params.put("provider", "mi");
        }

        // Example: support 2 gives 2 & 0x01 = 0, so utags is skipped, and 2 & 0x02 = 2, so atags
        // is sent.
        if((support & 0x01) == 0x01){
            params.put("utags",getView().getuTags());
        }

        if((support & 0x02) == 0x02){
            params.put("atags",getView().getaTags());
        }

        CommonRequest commonRequest  = new CommonRequest<NLSResponse<LinkedTreeMap<String,String>>>(url, params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>(){
            @Override
            public void onError(VolleyError error,String message) {
                getView().onConnectError(message);
            }

            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
                // The server's reply is stored in ShareDataManager but, unlike in getPushTags, is
                // not passed to the view.
                if(response.isSuccess()){

                    LinkedTreeMap<String, String> data = response.getData();

                    if(data.containsKey("utags")){
                        ShareDataManager.getDefault().setUserTags(data.get("utags"));
                    }

                    if(data.containsKey("atags")){
                        ShareDataManager.getDefault().setAppTags(data.get("atags"));
                    }
                }
            }
        });

        commonRequest.setGenericType(NLSResponse.class);

        addRequestQueue(commonRequest);
    }
}
