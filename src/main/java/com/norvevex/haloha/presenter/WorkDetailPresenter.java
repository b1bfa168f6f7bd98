/*
 * Backs a work-detail screen: it loads one work's detail, pages of related works and a guard user
 * list, and sends like, follow, favorite, comment, delete and cancel-recommendation requests,
 * passing each result to the attached WorkDetailView. initData must run first, because refresh,
 * manageComment and getGuardUserList read the work taken from the bundle. Each method builds a
 * parameter map, most of them adding the logged-in user's haloha_id, and queues a CommonRequest
 * whose listener forwards success data or the error message to the view. Two fields are shared
 * across calls: mResponse holds the last accepted related-works page for paging, and isSend blocks
 * overlapping like requests.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.HLApplication;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CoinRankResponse;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import gorden.rxbus2.RxBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailPresenter extends IPresenter<WorkDetailView> {

    /**
     * Last related-works page accepted by sendRequset. Null means no page is loaded, so
     * getNextPage asks for page 1; refresh and getNewWorkRelated set it back to null to restart
     * paging.
     */
    protected WorkListResponse mResponse;

    /**
     * Work shown on the screen, taken from the bundle in initData and replaced by
     * getNewWorkRelated. refresh, manageComment and getGuardUserList dereference it, so it must be
     * set before they run.
     */
    private Work work;

    private WorkCollection collection;

    /**
     * True while a like request is in flight. likeWork returns at once while it is set, and every
     * path that ends a request clears it, so a second tap before the reply is ignored rather than
     * queued.
     */
    private boolean isSend;

    @Override
    public void initData(Bundle savedInstanceState, Bundle bundle) {
        super.initData(savedInstanceState, bundle);

        // A missing bundle entry yields null here, which later work.getWid() calls would not
        // survive.
        work = bundle.getParcelable("nl.key.parcelable");

        collection = bundle.getParcelable("param_parcelable_1");
    }

    /**
     * Requests one page of works related to work_id and hands the map to sendRequset. The page
     * size comes from configuration, falling back to "15" when the setting is empty.
     */
    public void getRelatedList(String work_id, int page) {
        String url = NLConfigurations.getUrl("hl.feed.related.works");
        HashMap<String, String> params = new HashMap<String, String>();

        // haloha_id is added only for a logged-in user; anonymous requests go without it.
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }

        String pageSize = NLConfigurations.getParam("hl.feed.related.works", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("pn", String.valueOf(page));
        params.put("ps", pageSize);
        params.put("work_id", work_id);

        sendRequset(url, params);
    }

    /**
     * Fetches the full record of one work. Only a success status reaches the view; a failed status
     * is dropped silently, while a network error goes to onConnectError.
     */
    public void getWorkDetail(String work_id) {
        String url = NLConfigurations.getUrl("hl.feed.works.detail");
        HashMap<String, String> params = new HashMap<String, String>();

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            params.put("haloha_id", userInfo.getHaloha_id());
        }

        params.put("work_id", work_id);

        CommonRequest mRequest = new CommonRequest<>(url, params, new HLRequestListener<WorkResponse>() {
            @Override
            public void onResponse(WorkResponse response) {
                if (response.isSuccess()) {
                    getView().response(response);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });

        mRequest.setGenericType(WorkResponse.class);
        addRequestQueue(mRequest);
    }

    /**
     * Shared sender for related-works pages. A successful page reaches the view only if
     * isRightData accepts it against the previous mResponse; the accepted page becomes mResponse
     * and sets the base for the next getNextPage.
     */
    protected void sendRequset(String url, HashMap<String, String> params) {
        CommonRequest mRequest = new CommonRequest<>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                // Loading is hidden before the status check, so the spinner clears even when the
                // server reports a failure.
                getView().hideLoading();
                if (response.isSuccess()) {
                    if (isRightData(mResponse, response)) {
                        //防止数据错乱
                        WorkDetailView view = getView();
                        // mResponse is updated before the view is told, so a getNextPage call made
                        // from inside view.response already counts from this page.
                        mResponse = response;
                        view.response(response);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        mRequest.setGenericType(WorkListResponse.class);
        addRequestQueue(mRequest);
    }


    /**
     * Toggles the like on a work, where selected is the state before the tap: true sends type
     * "no", false sends "yes". On success the view gets !selected; on a failed status or network
     * error it gets selected back, so it can restore the old state. Example: selected=false sends
     * "yes", and a successful reply calls onWorkLiked(true).
     */
    public void likeWork(final Work work, final boolean selected) {
        if (isSend) {
            return;
        }
        isSend = true;

        String url = NLConfigurations.getUrl("hl.service.works.likes");
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Nothing is sent without a user, so isSend has to be reset here or every later like would
        // be blocked.
        if (userInfo == null) {
            isSend = false;
            return;
        }
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("work_id", work.getWid());
        params.put("type", selected ? "no" : "yes");

        CommonRequest mRequest = new CommonRequest<>(url, params, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse response) {
                // isSend is cleared before the view check so the guard never stays set if the view
                // has gone.
                isSend = false;
                if(getView() == null){
                	return;
                }
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onWorkLiked(!selected);
                } else {
                    getView().onWorkLiked(selected);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                isSend = false;
                if(getView() == null){
                	return;
                }
                getView().hideLoading();
                getView().onConnectError(msg);
                getView().onWorkLiked(selected);
            }
        });
        mRequest.setGenericType(NLSResponse.class);
        // Unlike the other requests here, this one goes through addSingleRequestQueue.
        addSingleRequestQueue(mRequest);
    }

    /**
     * Records a view of the work. The updated Work in the reply is broadcast on RxBus as
     * WORK_BROWSER for other subscribers; the view itself only hears about network errors.
     */
    public void addBrowser(final Work work) {
        if (work == null) return;

        String url = NLConfigurations.getUrl("hl.service.works.browser");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("work_id", work.getWid());

        CommonRequest mRequest = new CommonRequest<>(url, params, new HLRequestListener<WorkResponse>() {
            @Override
            public void onResponse(WorkResponse response) {
                // getData is read before the status check; a null result skips the broadcast.
                Work workLookAt = response.getData();
                if (response.isSuccess() && workLookAt != null) {
                    // The broadcast work carries the same wid that was sent in the request.
                    workLookAt.setWid(work.getWid());
                    RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.WORK_BROWSER, workLookAt));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        mRequest.setGenericType(WorkResponse.class);
        addRequestQueue(mRequest);
    }

    /**
     * Next page is the last accepted page's current number plus one; for example current 2
     * requests page 3. With no page loaded it starts at 1.
     */
    public void getNextPage(String work_id) {
        int pageNumber = 1;
        if (mResponse != null) {
            pageNumber = mResponse.getPaging().getCurrent() + 1;
        }
        getRelatedList(work_id, pageNumber);
    }

    /**
     * Switches to another work: paging is cleared so the related list restarts at page 1, and the
     * stored work changes the target of later comment and guard-list calls.
     */
    public void getNewWorkRelated(Work work) {
        mResponse = null;
        this.work = work;
        getRelatedList(work.getWid(), 1);
    }

    /**
     * Reloads everything for the current work. After paging is cleared, the related page 1, the
     * detail and the guard list are requested without waiting on each other, so their replies can
     * arrive in any order.
     */
    public void refresh() {
        mResponse = null;

        getRelatedList(work.getWid(), 1);

        getWorkDetail(work.getWid());

        getGuardUserList();
    }

    public void follow(UserInfo userInfo) {
        followAction("add", userInfo);
    }

    /**
     * path becomes the action value: "add" from follow, "del" from unFollow. A null target sends
     * nothing; without a login the request still goes, just without haloha_id. On success the view
     * gets the target user with the response, so it knows whose state changed.
     */
    public void followAction(String path, final UserInfo userInfo) {
        if (userInfo == null) return;
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        if (user != null) {
            params.put("haloha_id", user.getHaloha_id());
        }
        params.put("follow_id", userInfo.getHaloha_id());
        String url = NLConfigurations.getUrl("hl.service.user.follow");
        params.put("action", path);

        CommonRequest mRequest = new CommonRequest<>(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                if (response.isSuccess()) {
                    getView().onPersonStatus(response, userInfo);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        mRequest.setGenericType(UserInfoResponse.class);
        addRequestQueue(mRequest);
    }

    /**
     * Local signs are removed before the login check, so they are cleared even when no server
     * request follows. On success the view gets onWorkDelete with the same work object.
     */
    public void deleteWork(final Work work) {
        //delete local signs
        String url = NLConfigurations.getUrl("hl.service.works.delete");

        LocalWorkManager.getInstance().deleteLocalSigns(work.getWid());

        //delete online signs
        HashMap<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("work_id", work.getWid());

        CommonRequest mRequest = new CommonRequest<>(url, params, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onWorkDelete(work);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        mRequest.setGenericType(NLSResponse.class);
        addRequestQueue(mRequest);

    }

    public void unFollow(UserInfo userInfo) {
        followAction("del", userInfo);

    }

    public void addToFavorite(final Work work) {
        manageCollection("add", work);
    }

    public void removeFromFavorite(Work work) {
        manageCollection("del", work);
    }

    /**
     * Adds or removes a favorite. content is a JSON object with rid and type chosen by the kind of
     * work, checked in this order: profile gives type 2 with getSid, share studio gives 8 with
     * getStudioId, spot gives 1 with the wid, anything else gives 4 with the wid. A work matching
     * several kinds takes the first. For example, a spot with wid "w1" sends rid "w1" and type
     * "1"; a null work sends only type "0".
     */
    public void manageCollection(final String action, final Work work) {
        final UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) return;
        // The spinner is shown only after the login check, and both listener paths hide it again.
        getView().showLoading("");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", action);

        //favorites

        int type = 0;
        JSONObject object = new JSONObject();
        try {
            if (work != null) {
                if (work.isProfile()) {
                    //type = 2
                    type = 2;
                    object.put("rid", work.getSid());
                } else if (work.isShareStudio()) {
                    //type = 8
                    type = 8;

                    object.put("rid", work.getStudioId());
                } else if (work.isSpot()) {
                    //type = 1
                    type = 1;

                    object.put("rid", work.getWid());
                } else {
                    // 正常Work
                    //type = 4
                    type = 4;

                    object.put("rid", work.getWid());
                }
            }
            // type is stored as a string, not a JSON number.
            object.put("type", String.valueOf(type));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        params.put("content", object.toString());

        //send http request
        String url = NLConfigurations.getUrl("hl.service.profile.favorites");
        CommonRequest request = new CommonRequest<>(url, params, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // On success the flag on the passed work is changed in place, 1 for add and 0
                    // for del, before the view is told.
                    if (TextUtils.equals("add", action)) {
                        work.setFavoriets_flag(1);
                    } else if (TextUtils.equals("del", action)) {
                        work.setFavoriets_flag(0);
                    }
                    getView().onFavoriteResponse(response, work);
                } else {
                    // A failed status is turned into a localized message looked up by the response
                    // code.
                    getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }

    /**
     * Posts a top-level comment; empty or null text sends nothing.
     */
    public void submitComment(String text) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(text)) return;
        params.put("comments", text);
        params.put("action", "add");

        manageComment(params);
    }

    /**
     * Reply variant: a non-null replyComment adds its author's id as to_hid and its key as
     * parent_key; with null it sends the same as the one-argument form.
     */
    public void submitComment(String text, Comment replyComment) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(text)) return;
        params.put("comments", text);
        params.put("action", "add");
        if (replyComment != null) {
            params.put("to_hid", replyComment.getHaloha_id());
            params.put("parent_key", replyComment.getKey());
        }

        manageComment(params);
    }

    /**
     * Common sender for comment add and delete. It fills the user and current work ids into the
     * caller's map, and the listener reads action back from that same map so onCommentSuccess can
     * tell "add" from "del". Without a login nothing is sent.
     */
    public void manageComment(final HashMap<String, String> params) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) return;
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("work_id", work.getWid());
        String url = NLConfigurations.getUrl("hl.service.comments.manager");
        CommonRequest request = new CommonRequest<>(url, params, new HLRequestListener<CommentResponse>() {
            @Override
            public void onResponse(CommentResponse response) {
                if (response.isSuccess()) {
                    getView().onCommentSuccess(params.get("action"), response);
                } else {
                    getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(CommentResponse.class);
        addRequestQueue(request);
    }

    /**
     * The comment is identified by its key and ctime. to_hid and parent_key are sent only when
     * non-empty, so a top-level comment omits them.
     */
    public void deleteComment(Comment c) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "del");
        params.put("key", c.getKey());
        params.put("ctime", String.valueOf(c.getCtime()));

        String to_hid = c.getTo_hid();
        if (!TextUtils.isEmpty(to_hid)) {
            params.put("to_hid", to_hid);
        }

        if (!TextUtils.isEmpty(c.getParent_key())) {
            params.put("parent_key", c.getParent_key());
        }

        manageComment(params);
    }

    /**
     * 识者推荐
     */
    public void getGuardUserList() {
        // Always asks for page 1 for the current work, with the page size taken from configuration
        // or defaulting to "15". On success the view gets response(UserInfoListResponse).
        String url = NLConfigurations.getUrl("hl.feed.guard.user.list");
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("pn", String.valueOf(1));
        String pageSize = NLConfigurations.getParam("hl.feed.guard.user.list", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("ps", pageSize);
        params.put("work_id", work.getWid());

        CommonRequest mRequest = new CommonRequest<>(url, params, new HLRequestListener<UserInfoListResponse>() {
            @Override
            public void onResponse(UserInfoListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        mRequest.setGenericType(UserInfoListResponse.class);
        addRequestQueue(mRequest);
    }

    public void cancelRecommendList(String wids) {
        // Empty or null wids shows a localized error through onConnectError and sends nothing.
        if (TextUtils.isEmpty(wids)) {
            getView().onConnectError(HLApplication.getContext().getString(R.string.soure_not_null));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");       // type 1 是取消
        manageRecommend(wids, params);
    }

    /**
     * 管理推荐
     */
    private void manageRecommend(String wids, HashMap<String, String> Params) {
        // Adds the user id and wids to the caller's map and sends it; nothing is sent without a
        // login. On success the localized "cancelRecommend" text is shown through onConnectError;
        // a network error only hides loading.
        String url = NLConfigurations.getUrl("hl.service.recom.save");
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) return;
        Params.put("haloha_id", userInfo.getHaloha_id());
        Params.put("wids", wids);
        CommonRequest mRequest = new CommonRequest<>(url, Params, new HLRequestListener<CoinRankResponse>() {
            @Override
            public void onResponse(CoinRankResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onConnectError(NLConfigurations.NLLocalization.getString("cancelRecommend"));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
            }
        });
        mRequest.setGenericType(CoinRankResponse.class);
        addRequestQueue(mRequest);
    }

    public void loadMore() {}

}
