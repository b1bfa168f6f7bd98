/*
 * Loads the home feed for a category page by page and hands each page to the view, plus a ranking
 * list and banners when the category is "recommend". getNewWorkRelated picks the category and
 * loads page 1. getNextPage and refresh then reuse the stored category and the last accepted
 * WorkListResponse, whose paging decides the next request. List categories are paged by number
 * through getRelatedList, while follow categories go through getDiscoverList, which pages by the
 * cursor from getPaging().getNext() starting at 0. Every request is queued with addRequestQueue
 * and answered on the view through getView().
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.BannerListResponse;
import com.norvevex.haloha.response.CoinListResponse;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter extends IPresenter<HLView> {

    /**
     * Last page accepted by isRightData or isRightTimeData. It is the paging source for
     * getNextPage and getCurrentPage, and the cache getNewWorkRelated shows again. Cleared by
     * refresh, by getNewWorkRelated and by any page-1 request of getRelatedList or getRecommend.
     */
    private WorkListResponse mResponse;
    /**
     * Category used by getNextPage and refresh. It is stored by getNewWorkRelated and set to null
     * by getRecommend, after which refresh takes the discover branch.
     */
    private Category category;
    /**
     * Read from the intent and sent as "pos" inside the content JSON of every getRelatedList
     * request.
     */
    private int position;

    @Override
    public void initData(Bundle savedInstanceState, Bundle intentBundle) {
        super.initData(savedInstanceState, intentBundle);
        // Bundle.getInt yields 0 when the "position" key is missing; intentBundle itself must be
        // non-null.
        position = intentBundle.getInt("position");
    }

    /**
     * 请求相关的列表
     *
     * @param pn
     */
    public void getRelatedList(Category c, int pn) {
        getRelatedList(c, pn, false);
    }

    /**
     * Requests page pn of category c. The category filter, position, type, optional
     * pull-to-refresh flag and user id are packed into one JSON string under "content", while pn
     * and ps stay plain parameters.
     */
    public void getRelatedList(Category c, int pn, boolean pullToRefresh) {
        String url = NLConfigurations.getUrl("hl.feed.works.list");
        final HashMap<String, String> params = new HashMap<>();
        // A null category sends nothing, not even the ranking and banner requests below.
        if (c == null) return;
        // The "recommend" category also requests the ranking of type "w" and the banners on every
        // call, next pages included; those answers reach the view separately from the list.
        if (TextUtils.equals("recommend", c.getCategoryAbbr())) {
            getTimeRankList("w");
            getBanner();
        }

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Page 1 starts a new list, so the previous page is dropped before isRightData compares
        // against it.
        if (pn == 1) {
            mResponse = null;
        }
        String ps = NLConfigurations.getParam("hl.feed.works.list", "pageSize");
        // Falls back to 15 when the config has no page size or an empty one.
        final String pageSize = TextUtils.isEmpty(ps) ? "15" : ps;
        params.put("pn", String.valueOf(pn));
        params.put("ps", pageSize);
        JSONObject jsonObject = new JSONObject();
        try {
            // If any put fails, the catch skips the "content" parameter and the request is still
            // sent with only pn and ps.
            jsonObject.put("cg", c.getCategories());
            jsonObject.put("pos", position);
            jsonObject.put("type", c.getType());
            if (pullToRefresh) {
                jsonObject.put("pulltorefresh", "true");
            }
            // Logged-out users get no haloha_id in the JSON; the request goes ahead without it.
            if (userInfo != null)
                jsonObject.put("haloha_id", userInfo.getHaloha_id());
            params.put("content", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonRequest<WorkListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // Only a page that isRightData accepts against the previous one is stored and
                    // shown. The assignment happens before the view call, so getNextPage already
                    // sees the new paging.
                    if (isRightData(mResponse, response))
                        getView().response(mResponse = response);
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                // Errors only reach the view; mResponse is unchanged, so the next getNextPage asks
                // for the same page again.
                getView().onConnectError(error);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 当前用户喜欢某一首声音
     *
     * @param isLike
     */
    public void likeWork(Work work, boolean isLike) {
        // isLike is the current state, and the request asks for the opposite: true sends "no",
        // false sends "yes". Spot and profile items use the profile likes URL with rid from
        // getSid() and type "1" or "2". Other works use the works likes URL with work_id, and
        // there "type" carries the yes/no value itself.
        String url;
        if(!work.isSpot() && !work.isProfile()){
            url = NLConfigurations.getUrl("hl.service.works.likes");
        }else {
            url = NLConfigurations.getUrl("hl.service.profile.likes");
        }
        final HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Without a logged-in user nothing is sent and the view gets no callback.
        if (userInfo == null) return;
        params.put("haloha_id", userInfo.getHaloha_id());
        String type;
        // Spot is checked first, so an item that is both spot and profile is sent as type "1".
        if(work.isSpot()){
            type = "1";
            params.put("rid", work.getSid());
            params.put("action", isLike ? "no" : "yes");
            params.put("type", type);
        }else if(work.isProfile()){
            type = "2";
            params.put("rid", work.getSid());
            params.put("action", isLike ? "no" : "yes");
            params.put("type", type);
        }else {
            params.put("work_id", work.getWid());
            params.put("type", isLike ? "no" : "yes");
        }

        CommonRequest<NLSResponse> request = new CommonRequest<>(url, params, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // Reports the new state, the inverse of isLike: liking (isLike false) gives
                    // onWorkLiked(true).
                    getView().onWorkLiked(!isLike);
                } else {
                    // Server failure codes are turned into a message text with
                    // NLLocalization.getString.
                    getView().onError(NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                getView().hideLoading();
                getView().onConnectError(error);
            }
        });
        request.setGenericType(NLSResponse.class);
        addRequestQueue(request);
    }

    /**
     * Loads the page after mResponse for the stored category, which getNewWorkRelated must have
     * set first. Follow feeds continue from the cursor getNext(), or from 0 before any page. List
     * feeds ask for current + 1 (current 3 gives page 4), or page 1 before any page.
     */
    public void getNextPage() {
        if (category.isFollow()) {
            getDiscoverList(mResponse == null ? 0 : mResponse.getPaging().getNext());
        } else {
            getRelatedList(category, mResponse != null ? mResponse.getPaging().getCurrent() + 1 : 1);
        }
    }

    /**
     * The position argument hides the field and is used only before any page is loaded, when page
     * position + 1 is requested (0 gives page 1). c is not stored, so refresh and the no-argument
     * getNextPage still use the stored category.
     */
    public void getNextPage(Category c, int position) {
        if (mResponse != null) {
            if (c.isFollow()) {
                getDiscoverList(mResponse.getPaging().getNext());
            } else {
                getRelatedList(c, mResponse.getPaging().getCurrent() + 1);
            }
            return;
        }
        getRelatedList(c, position + 1);
    }

    public void getNewWorkRelated(Category category) {
        // Stored so later paging and refresh use this category. Follow categories are stored here
        // and restart the cursor feed at 0; list categories are stored by the overload below.
        if (category.isFollow()) {
            this.category = category;
            getDiscoverList(0);
        } else {
            getNewWorkRelated(category, false);
        }
    }

    /**
     * 获取新的关系
     *
     * @param category
     */
    public void getNewWorkRelated(Category category, boolean force) {
        // Unless forced, choosing the category already loaded (same getCategories() text) with a
        // cached page shows that page again without a request.
        if (!force && this.category != null && mResponse != null && TextUtils.equals(this.category.getCategories(), category.getCategories())) {
            getView().response(mResponse);
            return;
        }
        // Otherwise the cache is dropped and the category replaced before page 1 is requested.
        mResponse = null;
        this.category = category;
        getRelatedList(category, 1);
    }

    /**
     * Clears the cache and reloads from the start. It uses cursor 0 for follow categories or when
     * no category is stored, and page 1 with the pull-to-refresh flag otherwise.
     */
    public void refresh() {
        mResponse = null;
        if (category == null || category.isFollow()) {
            getDiscoverList(0);
        } else {
            getRelatedList(category, 1, true);
        }
    }

    public int getCurrentPage() {
        // Reports page 1 when nothing is loaded.
        return mResponse == null ? 1 : mResponse.getPaging().getCurrent();
    }

    public String getCurrentCategory() {
        // Empty when no category is stored, as after getRecommend.
        return category == null ? "" : category.getCategoryAbbr();
    }


    /**
     * 请求推荐的首页列表
     *
     * @param pn
     */
    public void getRecommend(int pn) {
        // Clearing the category makes getCurrentCategory report none, and sends a later refresh to
        // the discover feed.
        category = null;
        String url = NLConfigurations.getUrl("hl.feed.selection");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null)
            params.put("haloha_id", userInfo.getHaloha_id());
        // Same page-1 reset as getRelatedList; later pages are checked with isRightData against
        // mResponse.
        if (pn == 1) {
            mResponse = null;
        }
        String ps = NLConfigurations.getParam("hl.feed.selection", "pageSize");
        String pageSize = TextUtils.isEmpty(ps) ? "15" : ps;
        params.put("pn", String.valueOf(pn));
        params.put("ps", pageSize);

        CommonRequest<WorkListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    if (isRightData(mResponse, response))
                        getView().response(mResponse = response);
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                getView().onConnectError(error);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 请求一段时间内的排行列表
     */
    public void getTimeRankList(String type) {
        // Requests ranking entries of the given type, such as "w" from getRelatedList, with ps
        // defaulting to 15. The CoinListResponse goes to the view's response method. Errors only
        // hide loading, never reach onConnectError and leave mResponse untouched.
        String url = NLConfigurations.getUrl("hl.service.hbperiodrank");
        String ps = NLConfigurations.getParam("hl.service.hbperiodrank", "pageSize");
        final HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null)
            params.put("haloha_id", userInfo.getHaloha_id());
        params.put("type", type);
        params.put("ps", TextUtils.isEmpty(ps) ? "15" : ps);
        CommonRequest<CoinListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<CoinListResponse>() {
            @Override
            public void onResponse(CoinListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                getView().hideLoading();
            }
        });
        request.setGenericType(CoinListResponse.class);
        addRequestQueue(request);
    }

    public void getBanner(){
        String url = NLConfigurations.getUrl("hl.service.banner");
        NLConfigurations.getParam("hl.service.banner", "pageSize");
        // Sent without parameters. The banner list is handed to the view on success, and failures
        // only hide loading.
        CommonRequest<BannerListResponse> request = new CommonRequest<>(url, new HLRequestListener<BannerListResponse>() {
            @Override
            public void onResponse(BannerListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                getView().hideLoading();
            }
        });
        request.setGenericType(BannerListResponse.class);
        addRequestQueue(request);
    }

    /**
     * Loads the follow feed from cursor t, where 0 starts from the top and later calls pass
     * getPaging().getNext(). Page size goes under "c" with a default of 20, the cursor goes under
     * "t", and addSupport adds to the same map before the request is built.
     */
    public void getDiscoverList(long t) {
        String url = NLConfigurations.getUrl("hl.feed.follow.works");
        String ps = NLConfigurations.getParam("hl.feed.follow.works", "pageSize");
        final String pageSize = TextUtils.isEmpty(ps) ? "20" : ps;
        HashMap<String, String> params = new HashMap<>();
        params.put("c", pageSize);
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null)
            params.put("haloha_id", userInfo.getHaloha_id());
        params.put("t", String.valueOf(t));
        addSupport(params);
        CommonRequest<WorkListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // Pages pass through isRightTimeData instead of isRightData before replacing
                    // mResponse and being shown.
                    if (isRightTimeData(mResponse, response))
                        getView().response(mResponse = response);
                } else {
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                getView().hideLoading();
                getView().onConnectError(error);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }


}
