/*
 * Loads the comments of one work page by page and adds or deletes comments, reporting results to a
 * CommentView. start reads the work from the bundle and fetches page 1 unless a page is already
 * held; refreshComments clears the held page and fetches page 1 again; getNextPage asks for the
 * page after the last accepted one. List responses go through isRightData before they replace
 * mResponse. deleteComment and submitComment build their own parameters and hand them to
 * manageComment, which adds the user id and work id and posts them. Every request reads work, so
 * start must first have run with a bundle carrying it.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CommentListResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class CommentPresenter extends IPresenter<CommentView> {

    /**
     * Last accepted list page. Null means nothing is loaded yet, and getNextPage counts from it.
     */
    private CommentListResponse mResponse;

    /**
     * Set only in start from the parcelable under "nl.key.parcelable". Both request paths call
     * getWid on it.
     */
    private Work work;

    @Override
    public void start(Bundle savedInstanceState, Bundle data) {
        super.start(savedInstanceState, data);
        // Without a bundle, work stays unset and no list is fetched.
        if (data == null) {
            return;
        }
        work = data.getParcelable("nl.key.parcelable");
        // Skips the reload when a page is already held, for example when start runs again on the
        // same presenter.
        if (mResponse == null) {
            getCommentList(1);
        }
    }


    public void refreshComments() {
        // Clearing first lets isRightData accept the page-1 reply. With a page held, 1 would not
        // equal current + 1.
        mResponse = null;
        getCommentList(1);
    }

    public void getNextPage() {
        // Example: if the held page has current 3, page 4 is requested. With nothing held, page 1
        // is requested.
        int current = mResponse != null ? mResponse.getPaging().getCurrent() + 1 : 1;
        getCommentList(current);
    }

    public void getCommentList(final int pn) {

        HashMap<String, String> params = new HashMap<>();

        // Page size comes from configuration for this service and falls back to "15" when it is
        // missing or empty.
        String pageSize = ConfigurationManager.NLConfigurations.getParam
                ("hl.service.comments.find", "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            params.put("ps", "15");
        } else {
            params.put("ps", pageSize);
        }

        params.put("pn", String.valueOf(pn));
        params.put("work_id", work.getWid());


        String url = ConfigurationManager.NLConfigurations.getUrl
                ("hl.service.comments.find");
        CommonRequest<CommentListResponse> request = new CommonRequest<>(url, params,
                new HLRequestListener<CommentListResponse>() {
                    @Override
                    public void onResponse(CommentListResponse response) {
                        getView().hideLoading();
                        // A failed reply is dropped without a message, but loading is hidden first
                        // in either case.
                        if(!response.isSuccess()){
                            return;
                        }

                        // Stale or repeated pages are dropped, so mResponse and the next page
                        // number stay in step. For example, page 3 arriving while page 3 is held
                        // is dropped.
                        if(!isRightData(response)){
                            return;
                        }

                        mResponse=response;

                        // The view receives only the newly accepted page.
                        getView().onResponse(mResponse);
                    }

                    @Override
                    public void onError(VolleyError error, String exceptionName) {
                        getView().hideLoading();
                    }
                });
        request.setGenericType(CommentListResponse.class);

        addRequestQueue(request);
    }


    public void deleteComment(final Comment comment) {

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "del");
        params.put("key", comment.getKey());
        // ctime is sent as its decimal string form.
        params.put("ctime", String.valueOf(comment.getCtime()));
        String to_hid = comment.getTo_hid();
        // to_hid and parent_key are sent only when non-empty, which happens for a reply rather
        // than a top-level comment.
        if (!TextUtils.isEmpty(to_hid)) {
            params.put("to_hid", to_hid);
        }
        if (!TextUtils.isEmpty(comment.getParent_key())) {
            params.put("parent_key", comment.getParent_key());
        }

        manageComment(params);
    }


    public void submitComment(String commentStr, Comment repComment) {
        HashMap<String, String> params = new HashMap<>();
        // Empty or null text returns before any request, so the view gets no callback.
        if (TextUtils.isEmpty(commentStr)) {
            return;
        }
        params.put("comments", commentStr);
        params.put("action", "add");

        // For a reply, the replied-to comment's author id and key go along. A null repComment
        // posts a top-level comment.
        if (repComment != null) {
            params.put("to_hid", repComment.getHaloha_id());
            params.put("parent_key", repComment.getKey());
        }

        manageComment(params);
    }

    public void manageComment(final HashMap<String, String> params) {
        // With no signed-in user nothing is sent and the view is not told.
        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }
        params.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
        params.put("work_id", work.getWid());

        String url = ConfigurationManager.NLConfigurations.getUrl
                ("hl.service.comments.manager");
        CommonRequest<CommentResponse> request = new CommonRequest<>(url, params,
                new HLRequestListener<CommentResponse>() {
                    @Override
                    public void onResponse(CommentResponse response) {
                        if (response.isSuccess()) {
                            // The action ("add" or "del") is read back from the same map, so the
                            // view knows which operation succeeded.
                            getView().onCommentSuccess(params.get("action"), response);
                        } else {
                            // The server's error code is turned into localized text for the view.
                            getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                        }

                    }

                    @Override
                    public void onError(VolleyError error, String exceptionName) {
                        getView().onConnectError(exceptionName);
                    }
                });
        request.setGenericType(CommentResponse.class);

        addRequestQueue(request);
    }


    // Accepts the first page, or only the page right after the last one received.
    private boolean isRightData(CommentListResponse response) {
        // Example: with page 2 held, an incoming page 3 is accepted, while page 2 or page 4 is
        // rejected.
        return mResponse == null || mResponse.getPaging().getCurrent() + 1 == response.getPaging().getCurrent();
    }

}
