/*
 * Lists the user's orders one numbered page at a time, starting with page 1 when the screen
 * starts, and shows accepted pages on an HLView. mResponse keeps the last page that passed the
 * base-class isRightData check, and refresh clears it and asks for page 1 again.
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
import com.norvevex.haloha.response.OrderListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class OrderListPresenter extends IPresenter<HLView> {

    /**
     * Last accepted page; it is null after refresh, so the next reply is judged without a previous
     * page.
     */
    private OrderListResponse mResponse;

    @Override
    public void initData(Bundle enterBundle, Bundle initBundle) {
        super.initData(enterBundle, initBundle);
    }

    @Override
    public void start(Bundle enterBundle, Bundle initBundle) {
        super.start(enterBundle, initBundle);
        getOrderList(1);
    }

    /**
     * The page number goes in "pn" and the size in "ps", with the size taken from this action's
     * configuration or "15" when empty. The request is sent even without a stored user, just
     * without "halohaId". Only successful replies reach the view, and transport errors go to
     * onConnectError.
     */
    public void getOrderList(int nextPage) {
        String action = "hl.feed.order.list";
        String url = ConfigurationManager.NLConfigurations.getUrl(action);
        HashMap<String, String> params = new HashMap<>();
        String pageSize = ConfigurationManager.NLConfigurations.getParam(action, "pageSize");
        if (TextUtils.isEmpty(pageSize)) pageSize = "15";
        params.put("pn", String.valueOf(nextPage));
        params.put("ps", pageSize);
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("halohaId", userInfo.getHaloha_id());
        }
        CommonRequest<OrderListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<OrderListResponse>() {
            @Override
            public void onResponse(OrderListResponse response) {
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
        request.setGenericType(OrderListResponse.class);
        addRequestQueue(request);
    }

    public void refresh() {
        mResponse = null;
        getOrderList(1);
    }
}
