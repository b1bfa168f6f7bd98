/*
 * Loads one order's details as soon as the screen starts and shows them on an HLView. initData
 * takes the page type and a BillInfo from the init Bundle. start then reads that BillInfo, so
 * initData must have run first with a parcel under "nl.key.parcelable", or start fails on a null.
 * The request carries the stored user's halohaId.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.BillInfo;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.BillInfoResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class OrderDetailPresenter extends IPresenter<HLView> {

    private SecondActivity.Page page;
    private BillInfo good;

    /**
     * Both values come from initBundle, which must therefore be non-null; the page type is stored
     * under "hl.key.page".
     */
    @Override
    public void initData(Bundle enterBundle, Bundle initBundle) {
        super.initData(enterBundle, initBundle);
        page = (SecondActivity.Page) initBundle.getSerializable("hl.key.page");
        good = initBundle.getParcelable("nl.key.parcelable");
    }

    @Override
    public void start(Bundle enterBundle, Bundle initBundle) {
        super.start(enterBundle, initBundle);
        getOrderDetail(good.getOrderId());
    }

    /**
     * Returns without a request when no user is stored. A successful reply goes to response, any
     * other reply shows a fixed failure message, and a transport error only hides the loading
     * indicator.
     */
    public void getOrderDetail(String orderId) {
        String action = "hl.feed.order.detail";
        String url = ConfigurationManager.NLConfigurations.getUrl(action);
        ConfigurationManager.NLConfigurations.getParam(action, "pageSize");
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("halohaId", userInfo.getHaloha_id());
        CommonRequest<BillInfoResponse> request = new CommonRequest<>(url, params, new HLRequestListener<BillInfoResponse>() {
            @Override
            public void onResponse(BillInfoResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response);
                } else {
                    getView().onError("兑换失败");
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
            }
        });
        request.setGenericType(BillInfoResponse.class);
        addRequestQueue(request);
    }
}
