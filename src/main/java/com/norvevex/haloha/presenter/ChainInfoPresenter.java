/*
 * Fetches chain information for the work passed in through the model bundle and hands it to the
 * view. initData must run before start, because start requests at once using the work read from
 * "nl.key.parcelable". The request carries the stored user's haloha_id and the work's wid. With no
 * stored user it returns without sending anything.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.ChainInfoResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class ChainInfoPresenter extends IPresenter<HLView>{

    private Work work;

    @Override
    public void initData(Bundle bundle, Bundle modelData) {
        super.initData(bundle, modelData);
        work = modelData.getParcelable("nl.key.parcelable");
    }

    @Override
    public void start(Bundle bundle, Bundle modelData) {
        super.start(bundle, modelData);
        getChainInfo();
    }

    public void getChainInfo(){
        // User info comes from the shared store, so it must have been saved earlier, as
        // ChangePasswordPresenter does with saveUserInfo.
        UserInfo info = ShareDataManager.getDefault().getUserInfo();
        if(info == null){
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("haloha_id", info.getHaloha_id());
        map.put("workId", work.getWid());

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.chain.info");
        CommonRequest<ChainInfoResponse> r = new CommonRequest<ChainInfoResponse>(url, map, new HLRequestListener<ChainInfoResponse>() {
            @Override
            public void onResponse(ChainInfoResponse response) {
                // Unsuccessful responses are dropped without notice, while transport errors reach
                // the view through onConnectError with their message.
                if(response.isSuccess()){
                    getView().response(response);
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });

        r.setGenericType(ChainInfoResponse.class);

        addRequestQueue(r);
    }
}
