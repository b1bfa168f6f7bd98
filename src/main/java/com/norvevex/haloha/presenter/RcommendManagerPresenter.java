/*
 * Loads the signed-in user's recommended-works list when started and saves a new list of work ids.
 * Both requests need a signed-in user from ShareDataManager and return silently when there is
 * none. The list reaches RecommendManagerView.response, and a successful save triggers onAdded. An
 * empty id list is rejected locally with a message before any request is made.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.HLApplication;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CoinRankResponse;
import com.norvevex.haloha.response.RecommendWorkListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class RcommendManagerPresenter extends IPresenter<RecommendManagerView>{
    private Work work;

    @Override
    public void start(Bundle saveState, Bundle viewPresenter) {
        super.start(saveState, viewPresenter);
        // The bundle is read without a null check, so start needs a non-null bundle.
        this.work = (Work) viewPresenter.getParcelable("nl.key.parcelable");
        getRecommendList();
    }

    public void getRecommendList(){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.recom.list");
        HashMap<String, String> maps = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null) return;
        maps.put("haloha_id", userInfo.getHaloha_id());
        CommonRequest gsonRequest = new CommonRequest<RecommendWorkListResponse>(url, maps, new HLRequestListener<RecommendWorkListResponse>() {
            @Override
            public void onResponse(RecommendWorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response);
                } else {
                    // The raw response code is passed to onConnectError without localization.
                    getView().onConnectError(response.getCode());
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                // A network error only hides the loading indicator; no message reaches the view.
                getView().hideLoading();
            }
        });
        gsonRequest.setGenericType(RecommendWorkListResponse.class);
        addRequestQueue(gsonRequest);
    }

    /**
     * An empty or null wids is rejected with a localized message before any request is made.
     */
    public void submitRecommendList(String wids){
        if(TextUtils.isEmpty(wids)){
            getView().onConnectError(HLApplication.getContext().getString(R.string.soure_not_null));
            return;
        }

        HashMap<String, String> maps = new HashMap<>();
        // submitRecommendList and saveRecommendList both send type "2" and then follow the same
        // path through manageRecommend.
        maps.put("type", "2");

        manageRecommend(wids, maps);
    }

    public void saveRecommendList(String wids){
        if(TextUtils.isEmpty(wids)){
            getView().onConnectError(HLApplication.getContext().getString(R.string.soure_not_null));
            return;
        }

        HashMap<String, String> maps = new HashMap<>();
        maps.put("type", "2");

        manageRecommend(wids, maps);
    }

    /**
     * Adds the viewer id and wids to the caller's map and posts it to the save endpoint. The reply
     * is parsed as a CoinRankResponse, and only its success flag is read.
     */
    private void manageRecommend(String wids,HashMap<String, String> maps){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.recom.save");
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null) return;
        maps.put("haloha_id", userInfo.getHaloha_id());
        maps.put("wids", wids);
        CommonRequest gsonRequest = new CommonRequest<CoinRankResponse>(url, maps, new HLRequestListener<CoinRankResponse>() {
            @Override
            public void onResponse(CoinRankResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // A failed reply gives no callback, only the hidden loading indicator.
                    getView().onAdded();
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().hideLoading();
            }
        });
        gsonRequest.setGenericType(CoinRankResponse.class);
        addRequestQueue(gsonRequest);
    }
}
