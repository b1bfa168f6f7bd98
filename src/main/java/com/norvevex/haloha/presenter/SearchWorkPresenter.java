/*
 * Runs work, studio and all-type searches against one search endpoint key, plus follow and like
 * actions, and reports results to SearchWorkView. The mode comes from the page value read in
 * initData, and refresh dispatches on it. The keywords and mResponse fields are shared by all
 * three search methods. Each search method builds the same params: user id, pn, ps from the
 * pageSize config with 15 as default, and keywords. They differ in the content type marker and in
 * the response class. start triggers no load itself, so the view must call refresh or a search
 * method to fill the screen.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.response.SearchResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchWorkPresenter extends IPresenter<SearchWorkView> {
    /**
     * Last query, shared by every search method; refresh, nextPage and getNextPage resend it.
     */
    private String keywords;
    /**
     * Last work-list reply accepted by isRightData in search or searchStudio. It sets next-page
     * numbers and feeds the cache check in search.
     */
    private WorkListResponse mResponse;
    /**
     * SEARCH_WORK, SEARCH_STUDIO or SEARCH_ALL select the method refresh uses.
     */
    private SecondActivity.Page page;

    @Override
    public void initData(Bundle savedInstanceState, Bundle arguments) {
        super.initData(savedInstanceState, arguments);
        // arguments must be non-null here, since it is dereferenced directly.
        page = (SecondActivity.Page) arguments.getSerializable("hl.key.page");
    }

    @Override
    public void start(Bundle savedInstanceState, Bundle arguments) {
        super.start(savedInstanceState, arguments);
    }


    public void search(String keywords, final int pageNo) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.search");
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        // If hasCache says mResponse can serve pageNo and the query is unchanged, the cached reply
        // goes to the view and no request is sent. TextUtils.equals counts two nulls as equal.
        if (hasCache(mResponse, pageNo) && TextUtils.equals(keywords, this.keywords)) {
            getView().response(mResponse);
            return;
        }
        this.keywords = keywords;
        // Page 1 drops the old list before the request, so the reply starts a new one.
        if (pageNo == 1) {
            mResponse = null;
        }
        this.keywords = keywords;
        String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.search", "pageSize");

        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("pn", String.valueOf(pageNo));
        params.put("ps", pageSize);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "works");
            params.put("content", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null or empty query leaves keywords out of the params.
        if (!TextUtils.isEmpty(keywords)) {
            params.put("keywords", keywords);
        }
        CommonRequest<WorkListResponse> request = new CommonRequest<WorkListResponse>(url, params, new HLRequestListener<WorkListResponse>() {

            @Override
            public void onResponse(WorkListResponse response) {

                getView().hideLoading();
                if (response.isSuccess()) {
                    // An unsuccessful reply produces no view callback beyond hideLoading.
                    if (isRightData(mResponse, response)) {
                        getView().response(mResponse = response);
                    }
                }
            }

            // Errors hide the loading indicator, as in searchStudio.
            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    public void unFollow(UserInfo info) {
        followAction("del", info);
    }

    public void follow(UserInfo info) {
        followAction("add", info);
    }

    /**
     * Same request as SearchPresenter.followAction. follow sends add, unFollow sends del, and only
     * successful replies reach onPersonStatus.
     */
    public void followAction(String type, UserInfo info) {
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo userInfo;
        if ((userInfo = ShareDataManager.getDefault().getUserInfo()) != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }

        params.put("follow_id", info.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.user.follow");
        params.put("action", type);
        CommonRequest<UserInfoResponse> request = new CommonRequest<UserInfoResponse>(url, params, new HLRequestListener<UserInfoResponse>() {

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }

            @Override
            public void onResponse(UserInfoResponse response) {
                if (response.isSuccess()) {
                    getView().onPersonStatus(response);
                }
            }
        });
        request.setGenericType(UserInfoResponse.class);
        addRequestQueue(request);
    }

    /**
     * Uses content type all and is answered as a SearchResponse, delivered through the
     * SearchResponse overload of response. There is no cache check, and the reply is not stored in
     * mResponse.
     */
    public void searchAll(String keyWord, int pageNo) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.search");
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        this.keywords = keyWord;
        if (pageNo == 1) {
            mResponse = null;
        }
        this.keywords = keyWord;
        String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.search", "pageSize");

        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("pn", String.valueOf(pageNo));
        params.put("ps", pageSize);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "all");
            params.put("content", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keywords", keyWord);
        }
        CommonRequest<SearchResponse> request = new CommonRequest<SearchResponse>(url, params, new HLRequestListener<SearchResponse>() {

            @Override
            public void onResponse(SearchResponse response) {

                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(SearchResponse.class);
        addRequestQueue(request);
    }

    /**
     * selected is the current like state, and the request asks for the opposite: true sends
     * type=no, false sends type=yes. On success, onWorkLiked receives !selected, the new state.
     * Nothing is sent when no user is stored.
     */
    public void likeWork(Work work, boolean selected) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.likes");
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo info = ShareDataManager.getDefault().getUserInfo();
        if (info == null) {
            return;
        }
        params.put("haloha_id", info.getHaloha_id());
        params.put("work_id", work.getWid());
        params.put("type", selected ? "no" : "yes");
        CommonRequest<NLSResponse> request = new CommonRequest<NLSResponse>(url, params, new HLRequestListener<NLSResponse>() {

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
                getView().onConnectError(msg);

            }

            @Override
            public void onResponse(NLSResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onWorkLiked(!selected);
                }
            }
        });
        request.setGenericType(NLSResponse.class);
        addRequestQueue(request);
    }

    /**
     * Always goes through search, whatever the mode. For example, after paging current 1 it
     * searches page 2 with the stored keywords; with no mResponse it starts at page 1.
     */
    public void getNextPage() {
        search(keywords, mResponse != null ? (mResponse.getPaging().getCurrent() + 1) : 1);
    }

    public String getKeywords() {
        return keywords;
    }

    /**
     * Builds the same paging params as search but with content type studio. keywords are put even
     * when empty, there is no cache check, and unsuccessful replies are shown as a localized
     * error.
     */
    public void searchStudio(String keywords, int pageNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        this.keywords = keywords;
        params.put("keywords", keywords);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "studio");
            params.put("content", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.search");
        String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.search", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("pn", String.valueOf(pageNo));
        if (pageNo == 1) {
            mResponse = null;
        }
        params.put("ps", pageSize);

        CommonRequest<WorkListResponse> request = new CommonRequest<WorkListResponse>(url, params, new HLRequestListener<WorkListResponse>() {

            @Override
            public void onResponse(WorkListResponse response) {

                getView().hideLoading();
                if (response.isSuccess()) {
                    if (isRightData(mResponse, response)) {
                        mResponse = response;
                        getView().response(response);
                    }
                } else {
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    public void refresh() {
        // Clearing first means hasCache in search receives null instead of the previous list.
        mResponse = null;
        if (isSearchWork()) {
            search(keywords, 1);
        } else if (isStudio()) {
            searchStudio(keywords, 1);
        } else if (isSearchAll()) {
            searchAll(keywords, 1);
        }
    }

    /**
     * Like getNextPage, but through the search that matches the page: e.g. paging current 2
     * requests page 3.
     */
    public void nextPage() {
        int next = mResponse != null ? (mResponse.getPaging().getCurrent() + 1) : 1;
        // Any mode other than studio or all, including SEARCH_WORK, falls back to search, whereas
        // refresh does nothing for an unknown mode.
        if (isStudio()) {
            searchStudio(keywords, next);
        } else if (isSearchAll()) {
            searchAll(keywords, next);
        } else {
            search(keywords, next);
        }
    }

    private boolean isStudio() {
        return SecondActivity.Page.SEARCH_STUDIO == page;
    }

    private boolean isSearchWork() {
        return SecondActivity.Page.SEARCH_WORK == page;
    }

    private boolean isSearchAll() {
        return SecondActivity.Page.SEARCH_ALL == page;
    }
}
