/*
 * Pages through a list of users from the follower feed endpoint and lets the user follow or
 * unfollow any of them, reporting to a MoreInterestView. Page numbers start at 1. mResponse keeps
 * the last accepted page so getNextPage can ask for the one after it, and refresh clears it and
 * reloads page 1. Follow and unfollow share followAction, which sends "add" or "del" to the user
 * follow service and passes a successful reply to onPersonStatus.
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
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class MoreInterestPresenter extends IPresenter<MoreInterestView> {


    /**
     * Last page accepted by isRightData; its paging current value drives getNextPage.
     */
    private UserInfoListResponse mResponse;

    @Override
    public void start(Bundle enterBundle, Bundle initBundle) {
        super.start(enterBundle, initBundle);
    }

    public void getFriendList() {
        getFriendList(1);
    }

    /**
     * Sends the stored user's id with the page number as "pn" and the size as "ps". The size comes
     * from this action's configuration and defaults to "15". A reply is shown only when the
     * base-class isRightData check accepts it against mResponse.
     */
    public void getFriendList(int nextPage) {
        String action = "hl.feed.more.follower";
        String url = ConfigurationManager.NLConfigurations.getUrl(action);
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("pn", String.valueOf(nextPage));
        String pageSize = ConfigurationManager.NLConfigurations.getParam(action, "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("ps", pageSize);
        CommonRequest<UserInfoListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<UserInfoListResponse>() {
            @Override
            public void onResponse(UserInfoListResponse response) {

                getView().hideLoading();
                if (response.isSuccess()) {
                    if (isRightData(mResponse, response)) {
                        mResponse = response;
                        getView().response(response);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(UserInfoListResponse.class);
        addRequestQueue(request);
    }

    /**
     * Example: after page 3 was accepted, current is 3 and page 4 is requested; before any page
     * has arrived, page 1 is requested.
     */
    public void getNextPage() {
        int nextPage = 1;
        if (mResponse != null) {
            nextPage = mResponse.getPaging().getCurrent() + 1;
        }
        getFriendList(nextPage);
    }

    public void unFollow(UserInfo userInfo) {
        followAction("del", userInfo);
    }

    public void follow(UserInfo userInfo) {
        followAction("add", userInfo);
    }

    /**
     * The caller's own haloha_id is added only when a user is stored, but the request is sent
     * either way. userInfo is the target user and must be non-null. Replies that are not a success
     * are dropped without telling the view.
     */
    public void followAction(String action, UserInfo userInfo) {
        HashMap<String, String> params = new HashMap<>();
        UserInfo myUserInfo = ShareDataManager.getDefault().getUserInfo();
        if (myUserInfo != null) {
            params.put("haloha_id", myUserInfo.getHaloha_id());
        }
        params.put("follow_id", userInfo.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.user.follow");
        params.put("action", action);
        CommonRequest<UserInfoResponse> request = new CommonRequest<>(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                if (response.isSuccess()) {
                    getView().onPersonStatus(response);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(UserInfoResponse.class);
        addRequestQueue(request);
    }

    public void refresh() {
        mResponse = null;
        getFriendList(1);
    }
}
