/*
 * Sends a remark, a display name plus a description, that the logged-in user sets for another
 * user, and reports the result to a SetRemarkView. start must run first, because it stores the
 * other user from the launch extras and updateRemark reads that user's id.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

public class SetRemarkPresenter extends IPresenter<SetRemarkView> {

    private UserInfo fUserInfo;

    @Override
    public void start(Bundle savedInstanceState, Bundle extras) {
        super.start(savedInstanceState, extras);
        // The other user arrives as a parcelable under "nl.key.parcelable"; updateRemark needs it
        // for the fid parameter.
        this.fUserInfo = extras.getParcelable("nl.key.parcelable");
    }


    public void updateRemark(String name,String content){
        // Null, empty or whitespace-only input is sent as "(empty)". For example, "   " trims to
        // "" and becomes "(empty)"; any other text is sent untrimmed.
        name = TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())?"(empty)":name;
        content = TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())?"(empty)":content;
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Without a logged-in user nothing is sent and the view gets no callback.
        if (userInfo == null) return;
        HashMap<String, String> params = new HashMap();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("fid", fUserInfo.getHaloha_id());
        params.put("rname", name);
        params.put("rdesc", content);
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.remarkuser");

        CommonRequest commonRequest  = new CommonRequest<NLSResponse<LinkedTreeMap<String,String>>>(url, params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>(){
            @Override
            public void onError(VolleyError error,String message) {
                // Request failed.
                getView().hideLoading();
                getView().onConnectError(message);
            }

            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
                // A successful response goes to remarkSuccess; any other is reported as an error.
                getView().hideLoading();
                if(response.isSuccess()){
                    getView().remarkSuccess(response);
                } else {
                    // The response code is turned into a localized message before it reaches the
                    // view.
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }
        });

        commonRequest.setGenericType(NLSResponse.class);

        addRequestQueue(commonRequest);
    }
}
