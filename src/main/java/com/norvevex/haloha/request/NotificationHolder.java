/*
 * Builds the request that fetches notifications for the signed-in user. newRequest reads the
 * current UserInfo, looks up the URL under a fixed configuration key and sends the user's
 * haloha_id as the only POST parameter. Every request it builds uses the listener given at
 * construction.
 */
package com.norvevex.haloha.request;

import com.android.volley.Request;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NotificationResponse;
import com.velrinix.common.volley.toolbox.NLVolleyHolder;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class NotificationHolder extends NLVolleyHolder {

    private HLRequestListener<NotificationResponse> listener;
    
    public NotificationHolder(HLRequestListener<NotificationResponse> listener) {
        this.listener = listener;
    }

    @Override
    public Request<?> newRequest() {
    	UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // With no user there is nothing to fetch, so null is returned instead of a request.
        if(userInfo == null) return null;

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.fetch.notification");
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("haloha_id", userInfo.getHaloha_id());
        CommonRequest<NotificationResponse> request = new CommonRequest<NotificationResponse>(url, params, listener);
        // Without this, CommonRequest would have no target class for Gson decoding.
        request.setGenericType(NotificationResponse.class);
        return request;
    }
}
