/*
 * Loads the paged spotlight feed and sends like or unlike requests for a spotlight, passing
 * results to a SpotLightView. start requests page 1, and so does refresh. loadNextPage works out
 * the next page from the last accepted WorkListResponse held in mResponse. Each request reads its
 * URL and settings from ConfigurationManager and the user id from ShareDataManager, and every
 * callback first checks that a view is still attached. The isSend flag lets only one like request
 * run at a time.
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
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public class SpotLightPresenter  extends IPresenter<SpotLightView> {
    /**
     * Last feed page that isRightData accepted; it is cleared when page 1 is requested, and
     * loadNextPage reads its page number.
     */
    private WorkListResponse mResponse;

    @Override
    public void start(Bundle toBundle, Bundle activityOriginBundle) {
        super.start(toBundle, activityOriginBundle);
        getSpotLightList(1);
    }

    public void getSpotLightList(int currentPage) {
        // Requesting page 1 drops the previous response, so the new first page is checked against
        // a null previous response.
        if (currentPage == 1) mResponse = null;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.spotlights");
        String dataSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.spotlights", "pageSize");
        final Map<String, String> params = new HashMap<>();
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        // Without a logged-in user the feed is still requested, only without haloha_id.
        if (user != null)
            params.put("haloha_id", user.getHaloha_id());
        params.put("pn", String.valueOf(currentPage));
        params.put("ps", TextUtils.isEmpty(dataSize) ? "15" : dataSize); // 15 per page
        String link = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "support");
        // An empty support setting falls back to the literal "3".
        if(TextUtils.isEmpty(link))params.put("support", "3");
        else params.put("support", link);

        CommonRequest<WorkListResponse> request = new CommonRequest<WorkListResponse>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                if (getView() == null) return;
                getView().hideLoading();
                if (response.isSuccess()) {
                    // A successful page reaches the view only when isRightData accepts it against
                    // mResponse, and only then does it replace mResponse.
                    if (isRightData(mResponse, response))
                        getView().response(mResponse = response);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                if (getView() == null) return;
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(WorkListResponse.class); // 这段代码是为了Json 系列化。json解析需要
        addRequestQueue(request);
    }

    /**
     * True while a like request is in flight, and further likeWork calls are ignored until it is
     * cleared. Both callbacks and the no-user exit clear it; any exit that skipped the reset would
     * block likes for good.
     */
    private boolean isSend;

    public void likeWork(final Work workLike, final boolean like) {
        if (isSend) return;
        isSend = true;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.profile.likes");
        final Map<String, String> params = new HashMap<>();
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        if (user == null) {
            isSend = false;
            return;
        }
        params.put("haloha_id", user.getHaloha_id());
        params.put("rid", workLike.getSid());
        // A true like sends action "no" and false sends "yes"; the spotlight is identified by its
        // sid and type is fixed at "1".
        params.put("action", like ? "no" : "yes");
        params.put("type", "1");
        CommonRequest<WorkResponse> request = new CommonRequest<WorkResponse>(url, params, new HLRequestListener<WorkResponse>() {
            @Override
            public void onResponse(WorkResponse m) {
                isSend = false;
                if (getView() == null) return;
                getView().hideLoading();
                // On success the view gets the Work returned by the server; on failure, and also
                // after a connection error, it gets back the unchanged workLike.
                if (m.isSuccess())
                    getView().onSpotLiked(m.getData());
                else
                    getView().onSpotLiked(workLike);
            }

            @Override
            public void onError(VolleyError error, String msg) {
                isSend = false;
                if (getView() == null) return;
                getView().hideLoading();
                getView().onConnectError(msg);
                getView().onSpotLiked(workLike);
            }
        });
        request.setGenericType(WorkResponse.class); // 这段代码是为了Json 系列化。json解析需要
        addSingleRequestQueue(request);
    }


    public void refresh() {
        getSpotLightList(1);
    }

    public void loadNextPage() {
        // The next page is one past the current page of the last accepted response: after page 2
        // it requests 3, and with no response yet it requests page 1.
        int next = 1;
        if (mResponse != null) next += mResponse.getPaging().getCurrent();
        getSpotLightList(next);
    }

}
