/*
 * Loads a paged ranking of works by coin and toggles likes on works. start requests page 1 at
 * once, and refresh repeats that request. mResponse holds the last accepted page, and getNextPage
 * derives the following page number from it. The position read in initData picks the ranking
 * period sent as "type". likeWork chooses its endpoint and params by the kind of work and reports
 * the new like state to the view.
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
import com.norvevex.haloha.response.WorkListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.HashMap;

public class WorkRankPresenter extends IPresenter<HLView> {
    /**
     * Last accepted ranking page. Null before the first success and after any page-1 request.
     */
    private WorkListResponse mResponse;
    /**
     * Tab index taken from the extras. A missing key gives 0, which maps to type "d".
     */
    private int position;

    @Override
    public void initData(Bundle savedInstanceState, Bundle extras) {
        super.initData(savedInstanceState, extras);
        position = extras.getInt("position");
    }

    @Override
    public void start(Bundle savedInstanceState, Bundle extras) {
        super.start(savedInstanceState, extras);
        getWorkRankList(1);
    }

    /**
     * 点赞或者取消
     */
    public void likeWork(final Work work, final boolean isLiked) {
        // Spot and profile works share the profile-likes endpoint and send rid, action and type
        // "1" or "2". Ordinary works send work_id with the yes/no value in "type". isLiked is the
        // current state, so true sends "no".
        String api;
        if (work.isSpot() || work.isProfile())
            api = NLConfigurations.getUrl("hl.service.profile.likes");
        else
            api = NLConfigurations.getUrl("hl.service.works.likes");
        HashMap<String, String> params = new HashMap<>();
        final UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null)
            return;
        params.put("haloha_id", userInfo.getHaloha_id());
        if (work.isSpot()) {
            params.put("rid", work.getSid());
            params.put("action", isLiked ? "no" : "yes");
            params.put("type", "1");
        } else if (work.isProfile()) {
            params.put("rid", work.getSid());
            params.put("action", isLiked ? "no" : "yes");
            params.put("type", "2");
        } else {
            params.put("work_id", work.getWid());
            params.put("type", isLiked ? "no" : "yes");
        }
        CommonRequest<NLSResponse> request = new CommonRequest<NLSResponse>(api, params, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // The view gets the inverted state: a work that was liked is reported as not
                    // liked.
                    getView().onWorkLiked(!isLiked);
                } else {
                    getView().onError(NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(NLSResponse.class);
        addRequestQueue(request);
    }

    public void getNextPage() {
        // Example: a stored current page of 2 requests page 3. No stored page requests page 1.
        int page = mResponse == null ? 1 : mResponse.getPaging().getCurrent() + 1;
        getWorkRankList(page);
    }

    /**
     * The argument is used only while no response is held: page 4 requests 5. Once a page is
     * stored, the stored paging decides and the argument is ignored.
     */
    public void getNextPage(int page) {
        if (mResponse != null) {
            getNextPage();
            return;
        } else {
            getWorkRankList(page + 1);
        }
    }

    public void getWorkRankList(int pageNumber) {
        String api = NLConfigurations.getUrl("hl.feed.work.coin.rank.list");
        HashMap<String, String> params = new HashMap<>();
        final UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }

        // Page 1 drops the stored response so isRightData does not compare the fresh list with the
        // old one.
        if (pageNumber == 1) {
            mResponse = null;
        }

        String pageSize = NLConfigurations.getParam("hl.feed.work.coin.rank.list", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("pn", String.valueOf(pageNumber));
        params.put("ps", pageSize);
        // position 1 sends "w", 2 sends "m", and any other value sends "d".
        if (position == 1)
            params.put("type", "w");
        else if (position == 2)
            params.put("type", "m");
        else
            params.put("type", "d");
        CommonRequest request = new CommonRequest<WorkListResponse>(api, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // Replies rejected by isRightData, and unsuccessful ones, are dropped after
                    // loading is hidden.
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

    public void refresh() {
        getWorkRankList(1);
    }
}
