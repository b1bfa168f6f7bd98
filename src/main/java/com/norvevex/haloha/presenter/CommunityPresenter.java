/*
 * Loads a paged community list of users and a goods list, follows or unfollows users, and submits
 * recharge orders, sending each result to an HLView. start and refresh request page 1 of both
 * lists. getNextPage continues only the community list, counting from the last accepted page in
 * mResponse. Community pages must pass isRightData before they replace mResponse. Follow, goods
 * and order replies are forwarded without keeping any state. The community list and orders need a
 * signed-in user. The goods list does not, and a follow request is sent even without one.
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
import com.norvevex.haloha.response.GoodListResponse;
import com.norvevex.haloha.response.OrderInfoResponse;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CommunityPresenter extends IPresenter<HLView> {

    /**
     * Holds community pages only. Goods pages are forwarded without being stored.
     */
    private UserInfoListResponse mResponse;

    @Override
    public void initData(Bundle savedInstanceState, Bundle data) {
        super.initData(savedInstanceState, data);
    }

    @Override
    public void start(Bundle savedInstanceState, Bundle data) {
        super.start(savedInstanceState, data);
        
        // Runs on every start, even when mResponse already holds a page.
        getCommunityList(1);

        getGoodList(1);
    }

    public void refresh() {
        // Cleared so that the page-1 request starts a new sequence and getNextPage counts from it
        // again.
        mResponse = null;

        getCommunityList(1);

        getGoodList(1);
    }

    public void getCommunityList(final int pn) {

        String url = ConfigurationManager.NLConfigurations.getUrl
                ("hl.feed.community.list");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // With no signed-in user, no request is made and loading is not hidden here.
        if(userInfo == null){
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());

        String pageSize = ConfigurationManager.NLConfigurations.getParam
                ("hl.feed.community.list", "pageSize");
        // Falls back to 15 items when the configured page size is missing or empty.
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }

        params.put("pn", String.valueOf(pn));
        params.put("ps", pageSize);

        CommonRequest<UserInfoListResponse> request = new CommonRequest<>(url, params,
                new HLRequestListener<UserInfoListResponse>() {
                    @Override
                    public void onResponse(UserInfoListResponse data) {
                        getView().hideLoading();
                        // A failed reply is dropped silently. Only network errors reach
                        // onConnectError.
                        if (!data.isSuccess()) {
                            return;
                        }

                        // Pages that isRightData rejects leave mResponse and the view untouched.
                        if (!isRightData(mResponse, data)) {
                            return;
                        }

                        mResponse = data;

                        getView().response(mResponse);
                    }

                    @Override
                    public void onError(VolleyError error, String exceptionName) {
                        getView().onConnectError(exceptionName);
                    }
                });
        request.setGenericType(UserInfoListResponse.class);
        addRequestQueue(request);
    }

    public void unFollow(UserInfo info) {
        followAction("del", info);
    }

    public void follow(UserInfo info) {
        followAction("add", info);
    }

    public void followAction(final String action, UserInfo info) {
        HashMap<String, String> params = new HashMap<>();

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // With no signed-in user the request is still sent, only without haloha_id.
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }

        params.put("follow_id", info.getHaloha_id());

        String url = ConfigurationManager.NLConfigurations.getUrl
                ("hl.service.user.follow");

        // action is "add" when called from follow and "del" when called from unFollow.
        params.put("action", action);

        CommonRequest<UserInfoResponse> request = new CommonRequest<>(url, params,
                new HLRequestListener<UserInfoResponse>() {
                    @Override
                    public void onResponse(UserInfoResponse data) {
                        // Unsuccessful replies produce no callback and no message.
                        if(data.isSuccess()){
                            getView().response(data);
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String exceptionName) {
                        getView().onConnectError(exceptionName);
                    }
                });
        request.setGenericType(UserInfoResponse.class);

        addRequestQueue(request);

    }


    public void submitOrder(String currency, String money, final String payChannel) {

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null){
            return ;
        }

        // The loading indicator shown here is hidden in both callbacks.
        getView().showLoading("");

        String url = ConfigurationManager.NLConfigurations.getUrl
                ("hl.service.recharge.hb");
        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("pay_channel", payChannel);
        // from_channel is always "1" for this call.
        params.put("from_channel", "1");
        // currency and money are passed through as the caller's strings, as hcoin and amount.
        params.put("hcoin", currency);
        params.put("amount", money);

        CommonRequest<OrderInfoResponse> request = new CommonRequest<>(url, params,
                new HLRequestListener<OrderInfoResponse>() {
                    @Override
                    public void onResponse(OrderInfoResponse data) {
                        getView().hideLoading();
                        if (data.isSuccess()) {
                            // payChannel is captured so the view knows which payment channel the
                            // order belongs to.
                            getView().onResponse(data, payChannel);
                        } else {
                            // The server's error code is shown as localized text.
                            getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(data.getCode()));
                        }

                    }

                    @Override
                    public void onError(VolleyError error, String exceptionName) {
                        // A network error only hides loading and shows no message.
                        getView().hideLoading();
                    }
                });
        request.setGenericType(OrderInfoResponse.class);

        addRequestQueue(request);
    }


    /**
     * Needs no signed-in user and stores no page. Every call within this class asks for page 1.
     */
    public void getGoodList(final int pn) {

        String url = ConfigurationManager.NLConfigurations.getUrl
                ("hl.app.goods.list");

        HashMap<String, String> params = new HashMap<>();

        String pageSize = ConfigurationManager.NLConfigurations.getParam
                ("hl.app.goods.list", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }

        params.put("pn", String.valueOf(pn));
        params.put("ps", pageSize);

        JSONObject jsonObject = new JSONObject();


        CommonRequest<GoodListResponse> request = new CommonRequest<>(url, params,
                new HLRequestListener<GoodListResponse>() {
                    @Override
                    public void onResponse(GoodListResponse data) {
                        getView().hideLoading();
                        // Failed goods replies are ignored, although loading is still hidden.
                        if (data.isSuccess()) {
                            getView().response(data);
                        }

                    }

                    @Override
                    public void onError(VolleyError error, String exceptionName) {
                        getView().onConnectError(exceptionName);
                    }
                });
        request.setGenericType(GoodListResponse.class);

        addRequestQueue(request);
    }

    public void getNextPage() {
        // Example: with community page 2 held, page 3 is requested. The goods list is not
        // advanced.
        int current = mResponse != null ? mResponse.getPaging().getCurrent() + 1 : 1;
        getCommunityList(current);
    }
}
