/*
 * Loads paged lists of works for a secondary screen and picks the endpoint from the current pager
 * mode. start reads the mode, the other user, the page, the category and the work id from the
 * extras. getdata sends a page number to one fetcher, based on pager. Each fetcher builds request
 * params: the user id, a page size that falls back to "15" when the config has none, and optional
 * category or work ids. A successful response that passes isRightData becomes mResponse and goes
 * to the view. Page 1 clears mResponse, and getNextPage reads its paging to ask for the following
 * page.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkPagerPresenter extends IPresenter<WorkPagerView> {

    /**
     * Last accepted page of results. Null means no page is held, so getCurrentPage reports 1 and
     * getNextPage falls back to the page field.
     */
    private WorkListResponse mResponse;
    /**
     * Fallback page counter, used by getNextPage only while mResponse is null.
     */
    private int page;
    private UserInfo otherUserInfo;
    private Category category;
    private String categoryHome;
    private String categoryId;
    /**
     * Decides which fetcher getdata calls. It comes from the extras, and the my/other list
     * fetchers overwrite it so that later getdata calls repeat the same kind of list.
     */
    private SecondActivity.Page pager;
    private String workId;

    private int position; // 条目

    @Override
    public void start(Bundle savedInstanceState, Bundle extras) {
        super.start(savedInstanceState, extras);
        // With null extras every field keeps its Java default. pager stays null, so getdata sends
        // nothing, and page stays 0, so the first getNextPage requests page 1.
        if (extras != null) {
            this.pager = (SecondActivity.Page) extras.getSerializable("hl.key.page");
            this.otherUserInfo = extras.getParcelable("nl.key.parcelable");
            this.position = extras.getInt("position", 0);
            this.page = extras.getInt("page", 1);
            this.categoryHome = extras.getString("category");
            this.workId = extras.getString("workId");
        }
    }

    /**
     * Requests the recommend feed with pn set directly, adding categoryId as "cg" only when it is
     * non-empty. An unsuccessful body only hides loading and reports nothing to the view.
     */
    public void getRecommendList(String categoryId, int pn) {
        String api = NLConfigurations.getUrl("hl.feed.recommends");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }

        // Clearing before page 1 means the new reply is checked in isRightData against null rather
        // than against the previous list.
        if (pn == 1) {
            mResponse = null;
        }

        String pageSize = NLConfigurations.getParam("hl.feed.recommends", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("pn", String.valueOf(pn));
        params.put("ps", pageSize);
        if (!TextUtils.isEmpty(categoryId))
            params.put("cg", categoryId);
        CommonRequest request = new CommonRequest<WorkListResponse>(api, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // A response that fails isRightData is dropped: it is neither stored nor
                    // shown.
                    if (isRightData(mResponse, response)) {
                        getView().response(mResponse = response);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 下一页数据
     */
    public void getNextPage() {
        // Example: a stored response whose current page is 3 gives page = 4 and requests 4.
        // Without a response, a page of 1 requests 2, but the field is not advanced.
        if (mResponse != null) {
            page = mResponse.getPaging().getCurrent() + 1;
            getdata(page);
            return;
        }
        getdata(page + 1);
    }

    /**
     * 获取他人生活列表
     */
    public void getOtherLifeList(int pn) {
        // pager is set before the user check, so later getdata calls target this list even if this
        // call returns early.
        pager = SecondActivity.Page.OTHER_LIFE_LIST;
        String api = NLConfigurations.getUrl("hl.feed.person.workslist");
        HashMap<String, String> params = new HashMap<>();
        if (otherUserInfo != null) {
            params.put("fid", otherUserInfo.getHaloha_id());
        }
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Without a logged-in user no request is sent and the view is not told.
        if (userInfo == null) {
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());

        String pageSize = NLConfigurations.getParam("hl.feed.person.workslist", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("ps", pageSize);
        ArrayList<Category> categoryList = ConfigsVersionManager.HLDatas.getCategoryList();
        // The "life" filter is added only when at least two categories are loaded.
        if (categoryList != null && categoryList.size() > 1) {
            params.put("cid", "life");
        }
        sendRequest(api, params, pn);
    }

    /**
     * 我的生活
     */
    public void getMyLifeList(int pn) {
        pager = SecondActivity.Page.MY_LIFE_LIST;
        String api = NLConfigurations.getUrl("hl.service.myworks");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());

        // Page size comes from "hl.app.settings" rather than from this endpoint's own key.
        String pageSize = NLConfigurations.getParam("hl.app.settings", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("ps", pageSize);
        ArrayList<Category> categoryList = ConfigsVersionManager.HLDatas.getCategoryList();
        // Unlike the other-user lists, this fetcher adds the filter once a single category exists.
        if (categoryList != null && categoryList.size() > 0) {
            params.put("cid", "life");
        }
        sendRequest(api, params, pn);
    }

    /**
     * Restarts at page 1. In the collection mode it reloads the collection with the stored
     * categoryId. In every other mode it loads the user's own works, which also switches pager to
     * MY_WORK_LIST.
     */
    private void getFistPage() {
        if (SecondActivity.Page.COLLECTION_WORK_LIST_PAGE != pager) {
            getMyWorkList(1);
        } else {
            getCollectionWrokList(1, categoryId);
        }
    }

    /**
     * 获取收藏的作品列表
     * @param categoryId 可为空
     */
    public void getCollectionWrokList(int pn, String categoryId) {
        // This fetcher does not change pager. The categoryId is stored before the user check, so
        // getdata can repeat it for later pages in COLLECTION_WORK_PAGER_PAGE.
        if (pn == 1) {
            mResponse = null;
        }
        this.categoryId = categoryId;
        String api = NLConfigurations.getUrl("hl.feed.favorites");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());
        String pageSize = NLConfigurations.getParam("hl.feed.favorites", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("ps", pageSize);
        // An empty or null categoryId sends no "cid", which requests favorites across all
        // categories.
        if (!TextUtils.isEmpty(categoryId))
            params.put("cid", categoryId);
        sendRequest(api, params, pn);
    }

    /**
     * 获取自己的作品列表
     */
    public void getMyWorkList(int pn) {
        // Shares the "hl.service.myworks" endpoint with getMyLifeList. The two differ only in the
        // "cid" value and in the pager mode they set.
        pager = SecondActivity.Page.MY_WORK_LIST;
        String api = NLConfigurations.getUrl("hl.service.myworks");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());

        String pageSize = NLConfigurations.getParam("hl.app.settings", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("ps", pageSize);
        ArrayList<Category> categoryList = ConfigsVersionManager.HLDatas.getCategoryList();
        if (categoryList != null && categoryList.size() > 0) {
            params.put("cid", "works");
        }
        sendRequest(api, params, pn);
    }

    /**
     * Sends the request even without a logged-in user, just without "haloha_id".
     */
    public void getRelatedList(String workId, int pageNumber) {
        String api = NLConfigurations.getUrl("hl.feed.related.works");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }

        String pageSize = NLConfigurations.getParam("hl.feed.related.works", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("pn", String.valueOf(pageNumber));
        params.put("ps", pageSize);
        params.put("work_id", workId);
        sendRequest(api, params, pageNumber);
    }

    /**
     * Common send path for most fetchers. Any pageNumber of 1 or less clears mResponse, and "pn"
     * is written here, replacing any value a caller already put.
     */
    private void sendRequest(String api, HashMap<String, String> params, int pageNumber) {
        if (pageNumber <= 1) {
            mResponse = null;
        }
        params.put("pn", String.valueOf(pageNumber));
        CommonRequest request = new CommonRequest<WorkListResponse>(api, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    if (isRightData(mResponse, response)) {
                        getView().response(mResponse = response);
                    }
                } else {
                    // An unsuccessful body is turned into a localized message from its code and
                    // reported through onConnectError.
                    String msg = NLConfigurations.NLLocalization.getString(response.getCode());
                    getView().onConnectError(msg);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 获取其他人作品列表
     */
    private void getOtherWorkList(int pn) {
        // The "fid" param comes from otherUserInfo, which is read from the extras in start.
        pager = SecondActivity.Page.OTHER_WORK_LIST;
        String api;
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        params.put("fid", otherUserInfo.getHaloha_id());
        api = NLConfigurations.getUrl("hl.feed.person.workslist");

        String pageSize = NLConfigurations.getParam("hl.feed.person.workslist", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("ps", pageSize);
        params.put("pn", String.valueOf(pn));
        ArrayList<Category> categoryList = ConfigsVersionManager.HLDatas.getCategoryList();
        if (categoryList != null && categoryList.size() > 1) {
            params.put("cid", "works");
        }
        sendRequest(api, params, pn);
    }

    /**
     * 能量作品
     */
    public void getSpotWorkList(int pn) {
        // The spot id is taken from the workId extra. This path hides loading on a network error
        // as well as on a response.
        if (pn == 1) {
            mResponse = null;
        }
        String api = NLConfigurations.getUrl("hl.feed.spotworks");
        String pageSize = NLConfigurations.getParam("hl.feed.spotworks", "pageSize");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        params.put("pn", String.valueOf(pn));
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("spot_id", workId);
        params.put("ps", pageSize);
        CommonRequest request = new CommonRequest<WorkListResponse>(api, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    if (isRightData(mResponse, response)) {
                        getView().response(mResponse = response);
                    }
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

    /**
     * Routes a page request by pager. A null pager or any mode not listed here sends nothing.
     */
    public void getdata(int page) {
        if (SecondActivity.Page.MY_WORK_LIST == pager) {
            getMyWorkList(page);
        } else if (SecondActivity.Page.MY_LIFE_LIST == pager) {
            getMyLifeList(page);
        } else if (SecondActivity.Page.OTHER_LIFE_LIST == pager) {
            getOtherLifeList(page);
        } else if (SecondActivity.Page.OTHER_WORK_LIST == pager) {
            getOtherWorkList(page);
        } else if (SecondActivity.Page.COLLECTION_WORK_PAGER_PAGE == pager) {
            getCollectionWrokList(page, categoryId);
        }  else if (SecondActivity.Page.PAGE_HOME_LIST == pager) {
            // The home list filters by categoryHome, taken from the "category" extra.
            getRecommendList(categoryHome, page);
        } else if (SecondActivity.Page.PAGE_RELATED_LIST == pager) {
            // Uses the workId read from the extras in start.
            getRelatedList(workId, page);
        } else if (SecondActivity.Page.PAGE_SPOT_WORK_LIST == pager) {
            getSpotWorkList(page);
        }
    }

    /**
     * Reports the page held in mResponse, or 1 when none is held.
     */
    public int getCurrentPage() {
        return mResponse == null ? 1 : mResponse.getPaging().getCurrent();
    }

    /**
     * Returns "" when no category is held.
     */
    public String getCurrentCategory() {
        return category == null ? "" : category.getCategoryAbbr();
    }
}
