/*
 * Fetches the signed-in user's friend or fan list from the friends feed and hands it to a
 * ContectView. start records a type from the bundle. getFriendList sends relation 1 when the type
 * is "fans" and 2 otherwise, together with page parameters, and keeps the last accepted page in
 * mResponse so getNextPage can ask for the following one. getContectList calls the same endpoint
 * with only the user id and forwards the reply without touching paging state. Every request is
 * skipped when no user is signed in.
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
import com.norvevex.haloha.response.FriendListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class ContactPresenter extends IPresenter<ContectView> {

    private FriendListResponse mResponse;
    /**
     * Stays null when start gets no bundle or no "type" entry, and null selects relation 2.
     */
    private String type;

    @Override
    public void start(Bundle savedInstanceState, Bundle data) {
        super.start(savedInstanceState, data);
        if (data != null) {
            type = data.getString("type");
        }
    }


    public void getContectList() {

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.friends");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null){
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());
        // Sends no r, pn or ps, and leaves mResponse alone, so it does not affect paging.
        CommonRequest request = new CommonRequest<>(url, params, new HLRequestListener<FriendListResponse>() {
            @Override
            public void onResponse(FriendListResponse data) {
                getView().hideLoading();
                if (data.isSuccess()) {
                    getView().response(data);
                }

            }

            @Override
            public void onError(VolleyError error, String exceptionName) {
                getView().onConnectError(exceptionName);

            }
        });
        request.setGenericType(FriendListResponse.class);

        addRequestQueue(request);

    }


    public void getFriendList() {

        getFriendList(1);
    }

    public void getFriendList(final int pn) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.friends");
        // relation: 1 for fans, 2 otherwise
        int r = 2;
        // TextUtils.equals accepts a null type, and that case keeps r at 2.
        if (TextUtils.equals("fans", type)) {
            r = 1;
        }
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null){
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("r", String.valueOf(r));
        params.put("pn", String.valueOf(pn));

        String pageSize = ConfigurationManager.NLConfigurations.getParam
                ("hl.feed.friends", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }

        params.put("ps", pageSize);
        CommonRequest request = new CommonRequest<>(url, params, new HLRequestListener<FriendListResponse>() {
            @Override
            public void onResponse(FriendListResponse data) {
                getView().hideLoading();
                if (data.isSuccess()) {
                    // Pages that are failed or that isRightData rejects are dropped without a
                    // message.
                    if(isRightData(mResponse, data)){
                        mResponse=data;
                        getView().response(mResponse);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String exceptionName) {
                getView().onConnectError(exceptionName);

            }
        });

        request.setGenericType(FriendListResponse.class);

        addRequestQueue(request);
    }

    public void getNextPage() {
        // Example: with page 2 held, page 3 is requested. With nothing held, page 1 is requested.
        int current = mResponse != null ? mResponse.getPaging().getCurrent() + 1 : 1;
        getFriendList(current);
    }

    public void refresh() {
        // Cleared so that the page-1 reply starts a new sequence.
        mResponse = null;
        getFriendList(1);
    }
}
