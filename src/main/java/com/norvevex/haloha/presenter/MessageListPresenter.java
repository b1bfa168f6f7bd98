/*
 * Fetches the user's notifications page by page using a cursor and hands accepted pages to a
 * MessageListView. mResponse holds the last page shown, and its paging "next" value is the cursor
 * that getNextPage sends. refresh clears mResponse and starts again from cursor 0. Each reply is
 * checked against mResponse by the base class's isRightTimeData before it is kept and displayed.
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
import com.norvevex.haloha.response.MessageListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

public class MessageListPresenter extends IPresenter<MessageListView> {

    @Override
    public void start(Bundle enterBundle, Bundle initBundle) {
        super.start(enterBundle, initBundle);
    }

    /**
     * Last accepted page; while it is null the next request starts at cursor 0.
     */
    private MessageListResponse mResponse;

    /**
     * nextPage is sent as the cursor "t" and the page size as "c". The size comes from this
     * action's configuration and falls back to "15" when it is null or empty. Nothing is sent
     * without a stored user.
     */
    public void getMessageList(long nextPage) {
        String action = "hl.feed.find.notification";
        String url = ConfigurationManager.NLConfigurations.getUrl(action);
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        String pageSize = ConfigurationManager.NLConfigurations.getParam(action, "pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("t", String.valueOf(nextPage));
        params.put("c", pageSize);
        CommonRequest<MessageListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<MessageListResponse>() {
            @Override
            public void onResponse(MessageListResponse response) {
                // The listener can fire after the view is gone, so both callbacks return early
                // when getView() is null.
                if (getView() == null) {
                    return;
                }
                getView().hideLoading();
                if (response.isSuccess()) {
                    if (isRightTimeData(mResponse, response)) {
                        mResponse = response;
                        getView().response(response);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                if (getView() == null) {
                    return;
                }
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(MessageListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 刷新时产生0次或者1次接口访问
     */
    public void refresh() {
        mResponse = null;
        getMessageList(0);
    }

    /**
     * 获取下一页
     */
    public void getNextPage() {
        // With a previous page, the cursor is that page's paging next value; for example, a page
        // whose next is 1700 leads to a request with t=1700. With no previous page the request
        // starts again at 0.
        getMessageList(mResponse != null ? mResponse.getPaging().getNext() : 0L);
    }
}
