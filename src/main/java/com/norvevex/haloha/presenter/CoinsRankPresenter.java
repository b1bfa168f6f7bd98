/*
 * Loads one of three period coin rankings page by page into a CoinsView, selected by the fragment
 * position in the arguments. start reads the shared user and the position, then immediately calls
 * refresh, so the first page is requested as soon as the presenter starts. Positions 0, 1 and 2
 * map to the day, week and month types, which getCoinRankList sends to the configured guard rank
 * service. Accepted pages are kept in rankResponse so loadNextPage can ask for the page after the
 * last one. Results and errors go back through the view's callbacks.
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
import com.norvevex.haloha.response.CoinListResponse;
import com.norvevex.haloha.response.CoinRankResponse;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.HashMap;

public class CoinsRankPresenter extends IPresenter<CoinsView> {


    /**
     * Last accepted page. It is null after refresh and until the first accepted answer, which
     * makes loadNextPage ask for page 1.
     */
    private CoinRankResponse      rankResponse;
    /**
     * Taken only from the shared user data in start; when null, getCoinRankList and
     * getTimeRankList send nothing.
     */
    private UserInfo userInfo;
    private int position; //fragment的Position


    @Override
    public void start(Bundle saveBundle, Bundle arguments) {
        super.start(saveBundle, arguments);
         userInfo = ShareDataManager.getDefault().getUserInfo();
        // getInt returns 0 when the key is absent, which selects the day ranking.
        position = arguments.getInt("position");
        // The first page is requested during start, without a separate call from the view.
        refresh();
    }


    /**
     * Sends haloha_id, page number, page size and period type to the guard rank service. The
     * answer is shown only when isRightData accepts it against rankResponse, which it then
     * replaces.
     */
    public void getCoinRankList(String type,int pageNum) {
        String url = NLConfigurations.getUrl("hl.service.guard.rank");
        String pageSize = NLConfigurations.getParam("hl.service.guard.rank","pageSize");
        HashMap<String, String> params = new HashMap<>();
        if(userInfo == null)return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("pn", String.valueOf(pageNum));
        // Uses the configured page size, or 15 when none is set.
        params.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);
        params.put("type", type);
        CommonRequest<CoinRankResponse> request = new CommonRequest<>(url,
                params, new HLRequestListener<CoinRankResponse>() {
            @Override
            public void onResponse(CoinRankResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    if(isRightData(rankResponse, response)) {
                        rankResponse = response;
                        getView().onResponse(rankResponse);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().hideLoading();
                getView().onConnectError(message);
            }
        });
        request.setGenericType(CoinRankResponse.class);
        addRequestQueue(request);

    }


    /**
     * Same request shape as getCoinRankList, but sent to the friend rank service with the user
     * read fresh from shared data. Its answers share rankResponse with the period rankings.
     */
    public void getGuardRankList(String type,int pageNum) {
        String url = NLConfigurations.getUrl("hl.service.hbfriendrank");
        String pageSize = NLConfigurations.getParam("hl.service.hbfriendrank","pageSize");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null)return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("pn", String.valueOf(pageNum));
        params.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);
        params.put("type", type);
        CommonRequest<CoinRankResponse> request = new CommonRequest<>(url,
                params, new HLRequestListener<CoinRankResponse>() {
            @Override
            public void onResponse(CoinRankResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    if(isRightData(rankResponse, response)) {
                        rankResponse = response;
                        getView().onResponse(rankResponse);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().hideLoading();
                getView().onConnectError(message);
            }
        });
        request.setGenericType(CoinRankResponse.class);
        addRequestQueue(request);

    }


    /**
     * The period helpers each pass their page straight to getCoinRankList with type m, w or d.
     */
    public void getLatestMonth(int page){
        getCoinRankList("m",page);
    }

    public void getLatestWeek(int page){
        getCoinRankList("w",page);
    }

    public void getLatestDay(int page) {
        getCoinRankList("d",page);
    }

    /**
     * Asks the guard rank service for a period list by type and page. The CoinListResponse goes to
     * the view on success but is not stored, so it does not advance loadNextPage.
     */
    public void getTimeRankList(String type,int page) {
        String url = NLConfigurations.getUrl("hl.service.guard.rank");
        String pageSize = NLConfigurations.getParam("hl.service.guard.rank","pageSize");
        HashMap<String, String> params = new HashMap<>();
        if(userInfo == null)return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("type",type);
        params.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);
        params.put("pn", String.valueOf(page));
        CommonRequest<CoinListResponse> request = new CommonRequest<>(url,
                params, new HLRequestListener<CoinListResponse>() {
            @Override
            public void onResponse(CoinListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response);
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().hideLoading();
                getView().onConnectError(message);
            }
        });
        request.setGenericType(CoinListResponse.class);
        addRequestQueue(request);
    }


    public void refresh() {
        // Clearing the last page makes the page-one answer go through isRightData with no earlier
        // page to compare against.
        rankResponse = null;
        // Positions outside 0 to 2 send nothing.
        switch (position) {
            case 0:
                getLatestDay(1);
                break;
            case 1:
                getLatestWeek(1);
                break;
            case 2:
                getLatestMonth(1);
                break;
            default:
                break;
        }
    }

    public void loadNextPage() {
        switch (position) {
            case 0:
                // Example: after page 2 was accepted this requests page 3. Before any page is
                // accepted it requests page 1, as refresh does, but without clearing rankResponse.
                getLatestDay(rankResponse != null ? rankResponse.getPaging().getCurrent() + 1 : 1);
                break;
            case 1:
                getLatestWeek(rankResponse != null ? rankResponse.getPaging().getCurrent() + 1 : 1);
                break;
            case 2:
                getLatestMonth(rankResponse != null ? rankResponse.getPaging().getCurrent() + 1 : 1);
                break;
            default:
                break;
        }
    }
}
