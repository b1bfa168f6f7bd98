/*
 * Backs the recharge screen. On start it fetches the coin discount list; submitOrder creates a
 * recharge order for a chosen pay channel, and applyForStudio sends an application check. Each of
 * the three requests reads the signed-in user from ShareDataManager and does nothing when there is
 * none. Results reach the matching RechargeView.onResponse overload. Server failure codes from the
 * order and discount requests are turned into localized text before going to onConnectError.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.AuthorityInfoResponse;
import com.norvevex.haloha.response.HcoinDiscountResponse;
import com.norvevex.haloha.response.OrderInfoResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class RechargePresenter extends IPresenter<RechargeView> {
    @Override
    public void initData(Bundle saveState, Bundle viewPresenter) {
        super.initData(saveState, viewPresenter);
    }

    @Override
    public void start(Bundle saveState, Bundle viewPresenter) {
        super.start(saveState, viewPresenter);
        getHCoinDiscount();
    }


    /**
     * 创建订单
     * @param hcoin 金额;
     * @param amount 订单金额;
     */
    public void submitOrder(String hcoin, String amount, final String payChannel){
        // showLoading comes after the user check, so an early return leaves no loading indicator
        // up; both callbacks hide it.
        final UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null) return;
        getView().showLoading("");

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.recharge.hb");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("haloha_id", userInfo.getHaloha_id());
        // payChannel is also echoed to onResponse, so the view gets the channel together with the
        // created order.
        maps.put("pay_channel", payChannel);
        maps.put("from_channel", "1");
        maps.put("hcoin", hcoin);
        maps.put("amount", amount);

        CommonRequest gsonRequest = new CommonRequest<OrderInfoResponse>(url, maps, new HLRequestListener<OrderInfoResponse>(){
            @Override
            public void onError(VolleyError error, String errorMessage) {
                // A network error only hides the loading indicator; no message reaches the view.
                getView().hideLoading();

            }
            @Override
            public void onResponse(OrderInfoResponse response) {
                getView().hideLoading();

                if(response.isSuccess()){
                    getView().onResponse(response,payChannel);
                }else{
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }

            }
        });
        gsonRequest.setGenericType(OrderInfoResponse.class);
        addRequestQueue(gsonRequest);
    }

    private void getHCoinDiscount(){
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null) return;

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.recharge.list");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("haloha_id", userInfo.getHaloha_id());
        CommonRequest gsonRequest = new CommonRequest<HcoinDiscountResponse>(url, maps, new HLRequestListener<HcoinDiscountResponse>(){

            @Override
            public void onResponse(HcoinDiscountResponse response) {
                getView().hideLoading();
                if(response.isSuccess()){
                    getView().onResponse(response);
                }else{
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }
            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().hideLoading();
                getView().onConnectError(errorMessage);
            }
        });
        gsonRequest.setGenericType(HcoinDiscountResponse.class);
        addRequestQueue(gsonRequest);
    }

    /**
     * Sends type "1" to the check-apply service. Only a successful reply reaches the view; failed
     * replies and network errors give no callback.
     */
    public void applyForStudio(){
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null) return;

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.check.apply");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("haloha_id", userInfo.getHaloha_id());
        maps.put("type", "1");
        CommonRequest gsonRequest = new CommonRequest<AuthorityInfoResponse>(url, maps, new HLRequestListener<AuthorityInfoResponse>(){

            @Override
            public void onResponse(AuthorityInfoResponse response) {
                if(response.isSuccess()){
                    getView().onResponse(response);
                }
            }
            @Override
            public void onError(VolleyError error, String errorMessage) {
            }
        });
        gsonRequest.setGenericType(AuthorityInfoResponse.class);
        addRequestQueue(gsonRequest);
    }
}
