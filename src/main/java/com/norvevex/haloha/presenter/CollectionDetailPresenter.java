/*
 * Fetches the user's works four at a time from the configured feed and hands each page to a
 * CollectionDetailView. start loads the first page, and each later getWorks call asks for the next
 * one, because pn advances only after a successful answer. refresh sets pn back to 1 before
 * loading.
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
import com.norvevex.haloha.response.WorkListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionDetailPresenter extends IPresenter<CollectionDetailView> {

    /**
     * Next page to request. It starts at 1 and grows by one per successful response, so a failed
     * request is retried at the same page.
     */
    private int             pn = 1;

    private ArrayList<Work> workCollections;


    @Override
    public void start(Bundle saveBundle, Bundle arguments) {
        super.start(saveBundle, arguments);
        getWorks();
    }


    public void refresh() {
        pn = 1;
        getWorks();
    }


    public void getWorks() {
        String url = NLConfigurations.getUrl("hl.feed.pc.works");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null)return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("ps", String.valueOf(4));
        params.put("pn", String.valueOf(pn));
        CommonRequest<WorkListResponse> request = new CommonRequest<>(url, params, new
                HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    pn++;
                    // Each page replaces workCollections rather than adding to it.
                    getView().onResponse(workCollections = (ArrayList<Work>) response.getData());
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().hideLoading();
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

}
