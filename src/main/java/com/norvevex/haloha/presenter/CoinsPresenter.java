/*
 * Loads coin leaderboards for one screen and delivers each result to a CoinsView. The screen is
 * chosen by the Page passed in the arguments. start must run first, because it sets page and the
 * user that the request methods read. refresh clears the remembered page and dispatches on page:
 * the day, week or month period list, or page one of the friend or overall ranking. loadNextPage
 * continues only the two paged rankings, taking the next page number from the last accepted
 * CoinRankResponse. Each request is built from a configured URL and page size and queued through
 * addRequestQueue, with results and errors reported back through the view.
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
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.HashMap;

public class CoinsPresenter extends IPresenter<CoinsView> {


    /**
     * Last rank page accepted by isRightData. loadNextPage reads its paging to pick the next page,
     * and refresh sets it to null so the next answer is checked with no earlier page.
     */
    private CoinRankResponse      rankResponse;

    /**
     * Which ranking this screen shows. refresh and loadNextPage switch on it, so start must set it
     * before either is called.
     */
    private SecondActivity.Page page;

    /**
     * User whose haloha_id goes into the overall and period rank requests; taken from the
     * arguments, otherwise from the shared user data.
     */
    private UserInfo userInfo;

    @Override
    public void start(Bundle saveBundle, Bundle arguments) {
        super.start(saveBundle, arguments);
        page = (SecondActivity.Page) arguments.getSerializable("hl.key.page");
        userInfo = arguments.getParcelable("nl.key.parcelable");
        if (userInfo == null)
            userInfo = ShareDataManager.getDefault().getUserInfo();
    }

    public void getCoinRankList(int pageNum) {
        String url = NLConfigurations.getUrl("hl.service.hbrank");
        // An empty or missing configured page size falls back to 15 when params are built.
        String pageSize = NLConfigurations.getParam("hl.service.hbrank","pageSize");
        HashMap<String, String> params = new HashMap<>();
        // With no user the method returns before building a request, so the view receives no
        // callback.
        if(userInfo == null)return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("pn", String.valueOf(pageNum));
        params.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);
        CommonRequest<CoinRankResponse> request = new CommonRequest<>(url,
                params, new HLRequestListener<CoinRankResponse>() {
            @Override
            public void onResponse(CoinRankResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // A response replaces rankResponse and reaches the view only when isRightData
                    // accepts it against the page held so far; otherwise it is dropped.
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


    public void getFriendRankList(int pageNum) {
        String url = NLConfigurations.getUrl("hl.service.hbfriendrank");
        String pageSize = NLConfigurations.getParam("hl.service.hbfriendrank","pageSize");
        HashMap<String, String> params = new HashMap<>();

        // Unlike the other requests, this reads the shared user each time rather than the field
        // set in start.
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null)
            return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("pn", String.valueOf(pageNum));
        params.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);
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

    public void getLatestMonth(){
        getTimeRankList("m");
    }

    public void getLatestWeek(){
        getTimeRankList("w");
    }

    public void getLatestDay(){
        getTimeRankList("d");
    }
    /**
     * Unlike the paged rankings, this sends no page number and does not keep its CoinListResponse,
     * so loadNextPage has nothing to continue from for the period pages.
     */
    public void getTimeRankList(String type) {
        String url = NLConfigurations.getUrl("hl.service.hbperiodrank");
        String pageSize = NLConfigurations.getParam("hl.service.hbperiodrank","pageSize");
        HashMap<String, String> params = new HashMap<>();
        if(userInfo == null)return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("type",type);
        params.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);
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
        // Clearing the last page first means the page-one answer goes through isRightData with no
        // earlier page to compare against.
        rankResponse = null;
        switch (page) {
            case COINS_LATEST_DAY:
                getLatestDay();
                break;
            case COINS_LATEST_WEEK:
                getLatestWeek();
                break;
            case COINS_LATEST_MONTH:
                getLatestMonth();
                break;
            case COINS_FRIENDS_RANK:
                getFriendRankList(1);
                break;
            case COINS_SYNTHESIZE_RANK:
                getCoinRankList(1);
                break;
            default:
                break;
        }
    }

    public void loadNextPage() {
        // The three period pages have no paging, so their cases do nothing here.
        switch (page) {
            case COINS_LATEST_DAY:
                break;
            case COINS_LATEST_WEEK:
                break;
            case COINS_LATEST_MONTH:
                break;
            case COINS_FRIENDS_RANK:
                if(rankResponse == null) {
                    getFriendRankList(1);
                    return;
                }
                // Example: if the last accepted page reports current 2, this asks for page 3. With
                // no accepted page yet, it starts at page 1.
                getFriendRankList(rankResponse.getPaging().getCurrent() + 1);
                break;
            case COINS_SYNTHESIZE_RANK:
                if(rankResponse == null) {
                    getCoinRankList(1);
                    return;
                }
                getCoinRankList(rankResponse.getPaging().getCurrent() + 1);
                break;
            default:
                break;
        }
    }
}
