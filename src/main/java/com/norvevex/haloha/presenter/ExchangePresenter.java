/*
 * Drives an exchange screen. On start it reads an optional "type" from the data bundle and loads
 * the current user's statistics, and exchangeHB submits an exchange order for that user. Both
 * requests read the cached user and do nothing when none is cached. Results go to the HLView, and
 * network errors are reported through onConnectError.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.OrderInfoResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public class ExchangePresenter extends IPresenter<HLView> {
    private String type;

    @Override
    public void start(Bundle bundle, Bundle data) {
        super.start(bundle, data);
        if(data != null){
            type = data.getString("type");
        }
        getUserStatistics();
    }

    /**
     * Fetches the user's statistics from the "hl.feed.statistics" endpoint. Only a successful
     * response reaches the view, and a failure code produces no view call.
     */
    public void getUserStatistics(){
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.statistics");
        CommonRequest<UserInfoResponse> request =
                new CommonRequest<UserInfoResponse>(url,
                        params, new HLRequestListener<UserInfoResponse>() {
                    @Override
                    public void onResponse(UserInfoResponse response) {
                        if(response.isSuccess()){
                            getView().response(response);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, String error) {
                        getView().onConnectError(error);
                    }
                });
        request.setGenericType(UserInfoResponse.class);
        addRequestQueue(request);
    }

    /**
     * Sends accountNum as HCurrency, confirmNum as HDrill and selectType as wallet, along with the
     * user's haloha_id.
     */
    public void exchangeHB(String accountNum, String confirmNum, String selectType){
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("HCurrency", accountNum);
        params.put("HDrill", confirmNum);
        params.put("wallet", selectType);
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.exchange.hb");
        CommonRequest<OrderInfoResponse> request =
                new CommonRequest<OrderInfoResponse>(url,
                        params, new HLRequestListener<OrderInfoResponse>() {
                    @Override
                    public void onResponse(OrderInfoResponse response) {
                        // The response is handed to the view with the tag "1" whether or not it
                        // succeeded, so checking isSuccess is left to the view.
                        getView().onResponse(response, "1");
                    }

                    @Override
                    public void onError(VolleyError volleyError, String error) {
                        getView().onConnectError(error);
                    }
                });
        request.setGenericType(OrderInfoResponse.class);
        addRequestQueue(request);
    }
}
