/*
 * Drives the list of works inside one spotlight. start reads that spotlight from the activity
 * bundle, requests its first page of works and records a browse of it. The stored spotLight
 * supplies the sid for the browse call and the spot_id for every page request, so start must run
 * before any other method. Paging works through mResponse, while likeWork and manageCollection
 * send like and favorite changes and report back to a WorksListView. isSend keeps only one like
 * request running at a time.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotLightWorkListPresenter extends IPresenter<WorksListView> {
    private WorkListResponse mResponse;
    /**
     * Spotlight taken from the bundle under "nl.key.parcelable"; it must be present, because
     * addBrowser and getSpotWorkList call getSid on it.
     */
    private Work spotLight;

    @Override
    public void start(Bundle toBundle, Bundle activityOriginBundle) {
        super.start(toBundle, activityOriginBundle);
        spotLight = activityOriginBundle.getParcelable("nl.key.parcelable");
        getSpotWorkList(1);
        addBrowser();
    }

    /**
     * Records a browse of the spotlight. On success the returned Work is broadcast over RxBus as a
     * WORK_BROWSER event.
     */
    private void addBrowser() {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.spot.browser");
        Map<String , String> params = new HashMap<>();
        params.put("sid" , spotLight.getSid());
        CommonRequest<WorkResponse> request = new CommonRequest<WorkResponse>(url, params, new HLRequestListener<WorkResponse>() {
            @Override
            public void onResponse(WorkResponse response) {
                getView().hideLoading();
                if(response.isSuccess())
                    RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.WORK_BROWSER , response.getData()));
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
            }
        });
        request.setGenericType(WorkResponse.class); // 这段代码是为了Json 系列化。json解析需要
        addRequestQueue(request);
    }

    public void getSpotWorkList(int currentPage) {
        // Page 1 resets mResponse, so refresh starts paging over from the beginning.
        if (currentPage == 1) mResponse = null;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.spotworks");
        String dataSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.spotworks", "pageSize");
        final Map<String, String> params = new HashMap<>();
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        if (user != null)
            params.put("haloha_id", user.getHaloha_id());
        params.put("pn", String.valueOf(currentPage));
        params.put("ps", TextUtils.isEmpty(dataSize) ? "15" : dataSize); // 15 per page
        // Every page request is scoped to this spotlight by its sid.
        params.put("spot_id", spotLight.getSid());

        CommonRequest<WorkListResponse> request = new CommonRequest<WorkListResponse>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // A page is shown and kept as mResponse only when it is successful and
                    // isRightData accepts it; a rejected page leaves the paging position
                    // unchanged.
                    if (isRightData(mResponse, response))
                        getView().response(mResponse = response);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(WorkListResponse.class); // 这段代码是为了Json 系列化。json解析需要
        addRequestQueue(request);
    }

    /**
     * Guards likeWork so that at most one like request is outstanding; every exit after it is set
     * clears it again.
     */
    private boolean isSend;

    public void likeWork(final Work workLike, final boolean like) {
        if (isSend) return;
        isSend = true;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.likes");
        final Map<String, String> params = new HashMap<>();
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        if (user == null) {
            isSend = false;
            return;
        }
        params.put("haloha_id", user.getHaloha_id());
        params.put("work_id", workLike.getWid());
        // Here the like state travels in "type": true sends "no" and false sends "yes", and the
        // work is identified by its wid.
        params.put("type", like ? "no" : "yes");
        CommonRequest<WorkResponse> request = new CommonRequest<WorkResponse>(url, params, new HLRequestListener<WorkResponse>() {
            @Override
            public void onResponse(WorkResponse m) {
                isSend = false;
                if (getView() == null) return;
                getView().hideLoading();
                if (m.isSuccess())
                    getView().onWorkLiked(m.getData());
                else
                    getView().onWorkLiked(workLike);
            }

            @Override
            public void onError(VolleyError error, String msg) {
                isSend = false;
                if (getView() == null) return;
                getView().hideLoading();
                getView().onConnectError(msg);
                getView().onWorkLiked(workLike);
            }
        });
        request.setGenericType(WorkResponse.class); // 这段代码是为了Json 系列化。json解析需要
        addSingleRequestQueue(request);
    }

    /**
     * Both helpers call manageCollection with "del" or "add" and the given work.
     */
    public void  removeFromFavorite(Work work){
        manageCollection("del", null , work);
    }

    public void addToFavorite(Work work){
        manageCollection("add", null , work);
    }

    /**
     * Sends a favorite add or delete for a work, packed as a JSON content string. The type and rid
     * come from the first matching kind: a profile gives type 2 with its sid, a share studio gives
     * 8 with the studio id, a spot gives 1 with its wid, and anything else gives 4 with its wid. A
     * null work sends only type 0. For example, a spot work with wid w1 yields rid w1 and type
     * "1".
     */
    public void manageCollection(String action, String cid, final Work work) {
        getView().showLoading("");
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        // Without a user nothing is sent, and the loading shown above is hidden again.
        if (user == null) {
            getView().hideLoading();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("haloha_id", user.getHaloha_id());
        params.put("action", action);
        JSONObject object = new JSONObject();
        int type = 0;
        try {
            if (work != null) {
                if (work.isProfile()) {
                    type = 2;
                    object.put("rid", work.getSid());
                } else if (work.isShareStudio()) {
                    type = 8;
                    object.put("rid", work.getStudioId());
                } else if (work.isSpot()){
                    type = 1;
                    object.put("rid", work.getWid());
                }else{
                    type = 4;
                    object.put("rid", work.getWid());
                }
            }
            object.put("type", String.valueOf(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("content", object.toString());

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.profile.favorites");
        CommonRequest<CollectionResponse> request = new CommonRequest<CollectionResponse>(url, params, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onFavoriteResponse(response , work);
                } else
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().hideLoading();
            }
        });
        request.setGenericType(CollectionResponse.class); // 这段代码是为了Json 系列化。json解析需要
        addRequestQueue(request);
    }

    /**
     * Reports 1 before any page has been accepted, otherwise the current page of the last accepted
     * response.
     */
    public int getCurrentPage() {
        if (mResponse == null) return 1;
        return mResponse.getPaging().getCurrent();
    }

    public void refresh() {
        getSpotWorkList(1);
    }

    public void loadNextPage() {
        // For example, with page 3 accepted the next request is page 4.
        int next = 1;
        if (mResponse != null) next += mResponse.getPaging().getCurrent();
        getSpotWorkList(next);
    }
}
