/*
 * Loads a paged goods list from the endpoint set in config and passes each accepted page to the
 * view, starting with page 1 when the presenter starts. The last delivered response is kept in
 * mResponse and checked against each new one through isRightData, and refresh clears it before
 * reloading page 1.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.GoodListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExchangePresentPresenter extends IPresenter<HLView> {
    /**
     * Last page passed to the view; it is null before the first load and right after refresh.
     */
    private GoodListResponse mResponse;

    @Override
    public void initData(Bundle bundle, Bundle data) {
        super.initData(bundle, data);
    }

    @Override
    public void start(Bundle bundle, Bundle data) {
        super.start(bundle, data);
        getGoodList(1);
    }

    /**
     * pn is the page number to fetch, and it is sent as "pn".
     */
    public void getGoodList(int pn){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.app.goods.list");
        Map<String, String> params = new HashMap<>();
        // The page size comes from the goods-list config entry and falls back to 15 when that
        // entry is empty.
        String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.app.goods.list", "pageSize");
        if(TextUtils.isEmpty(pageSize)){
            pageSize = "15";
        }
        params.put("pn", String.valueOf(pn));
        params.put("ps", pageSize);
        JSONObject jsonObject = new JSONObject();
        CommonRequest<GoodListResponse> request =
                new CommonRequest<>(url, params, new HLRequestListener<GoodListResponse>() {
                    @Override
                    public void onResponse(GoodListResponse response) {
                        getView().hideLoading();
                        // A failure response only hides the loading indicator, and nothing else
                        // reaches the view.
                        if(response.isSuccess()){
                            if(isRightData(mResponse, response)){
                                // mResponse changes only when isRightData accepts the new page.
                                getView().response(mResponse = response);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, String error) {
                        getView().onConnectError(error);
                    }
                });
        request.setGenericType(GoodListResponse.class);
        addRequestQueue(request);
    }

    /**
     * Clearing mResponse first means the next isRightData check has no previous page to compare
     * against.
     */
    public void refresh(){
        mResponse = null;
        getGoodList(1);
    }
}
