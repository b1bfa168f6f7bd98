/*
 * Loads a paged activity feed and passes each accepted page to the view. start calls refresh,
 * which clears the held response and asks for page 1; loadNextPage asks for the page after the one
 * recorded in the last accepted response. Each request takes its URL and page size from
 * configuration. Its callback hides the loading state, then keeps and shows a successful response
 * only when isRightData accepts it against the held one.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.ActivityListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class ActivityListPresenter extends IPresenter<HLView> {

    private ActivityListResponse mResponse;

    @Override
    public void start(Bundle bundle, Bundle modelData) {
        super.start(bundle, modelData);

        refresh();
    }

    public void getActivityList(int page){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.activity.list");
        String parm = ConfigurationManager.NLConfigurations.getParam("hl.feed.activity.list", "pageSize");
        HashMap<String, String> map = new HashMap<>();
        map.put("pn", String.valueOf(page));
        // Page size falls back to 15 when configuration gives no pageSize, so page 1 is sent as
        // pn=1, ps=15.
        map.put("ps", TextUtils.isEmpty(parm)?"15": parm);

        CommonRequest<ActivityListResponse> r = new CommonRequest<ActivityListResponse>(url, map, new HLRequestListener<ActivityListResponse>() {
            @Override
            public void onResponse(ActivityListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    if(isRightData(mResponse, response)) {
                        mResponse = response;
                        getView().response(mResponse);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().hideLoading();
            }
        });

        r.setGenericType(ActivityListResponse.class);

        addRequestQueue(r);
    }

    public void refresh(){
        mResponse = null;
        getActivityList(1);
    }

    public void loadNextPage(){
        // With no accepted response (before the first reply or right after refresh) this asks for
        // page 1; after a page whose current is 3 it asks for 4.
        getActivityList(mResponse != null ? mResponse.getPaging().getCurrent() + 1 : 1);
    }
}
