/*
 * Lists the users tied to one work: either the users who liked it or its guard list, chosen by the
 * page type in the intent. Page 1 of that list loads on start. Both lists share mResponse, whose
 * paging gives the next page number and which refresh clears; a page type other than these two
 * loads nothing. Follow, unfollow and cancelLike send one-off requests for a listed user or the
 * work and report back through the view.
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
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.SecondActivity.Page;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.HashMap;

public class LikeUsersPresenter extends IPresenter<HLView> {

    /**
     * Page type from the intent; it decides which list start, getNextPage and refresh load.
     */
    private Page page;
    /**
     * Last accepted page of the active list; null before the first page and after refresh.
     */
    private UserInfoListResponse mResponse;
    /**
     * Work whose users are listed. It must be in the intent, since both list requests and
     * cancelLike read it.
     */
    private Work work;

    @Override
    public void initData(Bundle savedInstanceState, Bundle intentBundle) {
        super.initData(savedInstanceState, intentBundle);
        // A missing page type leaves page null, which matches neither list, so nothing loads.
        work = intentBundle.getParcelable("nl.key.parcelable");
        page = (Page) intentBundle.getSerializable("hl.key.page");
    }

    @Override
    public void start(Bundle savedInstanceState, Bundle intentBundle) {
        super.start(savedInstanceState, intentBundle);
        if (isLikeList()) {
            getFriendList();
        } else if (isGuardUserList()) {
            getGuardList(1);
        }
    }

    private boolean isLikeList() {
        return Page.LIKE_USER_LIST == page;
    }

    private boolean isGuardUserList() {
        return Page.GUARD_USER_LIST == page;
    }

    public void getFriendList() {
        getFriendList(1);
    }

    /**
     * 获取特定声音喜欢的人的列表
     *
     * @param pn
     */
    public void getFriendList(int pn) {
        // Asks for page pn of the users who liked the work, keyed by rid from getWid(). Special
        // works send type "1", others "2". No ps is sent here, unlike getGuardList.
        String url = NLConfigurations.getUrl("hl.service.like.users");
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null)
            params.put("haloha_id", userInfo.getHaloha_id());
        params.put("pn", String.valueOf(pn));
        params.put("rid", work.getWid());
        if (work.isSpecial()) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }
        CommonRequest<UserInfoListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<UserInfoListResponse>() {
            @Override
            public void onResponse(UserInfoListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // Only pages isRightData accepts are stored and shown; errors leave mResponse
                    // as it was.
                    if (isRightData(mResponse, response))
                        getView().response(mResponse = response);
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                getView().onConnectError(error);
            }
        });
        request.setGenericType(UserInfoListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 获取守护列表
     *
     * @param pn
     */
    public void getGuardList(int pn) {
        // Requests page pn of the work's guard list by work_id, with ps from config or 15; no user
        // id is sent.
        String url = NLConfigurations.getUrl("hl.feed.guard.user.list");
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", String.valueOf(pn));
        String params_ps = NLConfigurations.getParam("hl.feed.guard.user.list", "pageSize");
        params.put("ps", TextUtils.isEmpty(params_ps) ? "15" : params_ps);
        params.put("work_id", work.getWid());
        CommonRequest<UserInfoListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<UserInfoListResponse>() {
            @Override
            public void onResponse(UserInfoListResponse response) {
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
        request.setGenericType(UserInfoListResponse.class);
        addRequestQueue(request);
    }


    /**
     * 请求下一页数据
     */
    public void getNextPage() {
        // Asks for the page after mResponse's current one (current 2 gives 3), or page 1 before
        // any page has loaded.
        if (isLikeList()) {
            getFriendList(mResponse == null ? 1 : mResponse.getPaging().getCurrent() + 1);
        } else if (isGuardUserList()) {
            getGuardList(mResponse == null ? 1 : mResponse.getPaging().getCurrent() + 1);
        }
    }

    public void unFollow(UserInfo info) {
        followAction("del", info);
    }

    public void follow(UserInfo info) {
        followAction("add", info);
    }

    /**
     * Sends action, "add" from follow or "del" from unFollow, for info's user; the caller's
     * haloha_id is added only when logged in. A successful UserInfoResponse goes to the view. This
     * path never touches the loading indicator or mResponse.
     */
    public void followAction(String action, final UserInfo info) {
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null)
            params.put("haloha_id", userInfo.getHaloha_id());
        params.put("follow_id", info.getHaloha_id());
        String url = NLConfigurations.getUrl("hl.service.user.follow");
        params.put("action", action);
        CommonRequest<UserInfoResponse> request = new CommonRequest<>(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                if (response.isSuccess()) {
                    getView().response(response);
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                getView().onConnectError(error);
            }
        });
        request.setGenericType(UserInfoResponse.class);
        addRequestQueue(request);
    }

    /**
     * Always removes the like, routed as in HomePresenter.likeWork with isLike true. Spot and
     * profile items put "no" in action, with type "1" or "2" and rid from getSid(). Other works
     * send work_id and put "no" in type. Nothing is sent without a logged-in user.
     */
    public void cancelLike() {
        String url;
        if (!work.isSpot() && !work.isProfile()) {
            url = NLConfigurations.getUrl("hl.service.works.likes");
        } else {
            url = NLConfigurations.getUrl("hl.service.profile.likes");
        }
        final HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) return;
        params.put("haloha_id", userInfo.getHaloha_id());
        if (work.isSpot()) {
            params.put("rid", work.getSid());
            params.put("action", "no");
            params.put("type", "1");
        } else if (work.isProfile()) {
            params.put("rid", work.getSid());
            params.put("action", "no");
            params.put("type", "2");
        } else {
            params.put("work_id", work.getWid());
            params.put("type", "no");
        }

        CommonRequest<NLSResponse> request = new CommonRequest<>(url, params, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // Success always reports the unliked state.
                    getView().onWorkLiked(false);
                } else {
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
     * 刷新
     */
    public void refresh() {
        // Drops the cached page so the page-1 reload is not compared against old paging.
        mResponse = null;
        if (isLikeList()) {
            getFriendList(1);
        } else if (isGuardUserList()) {
            getGuardList(1);
        }
    }
}
