/*
 * Manages the user's favorite collections for one work taken from the activity bundle.
 * getWorkCollection fetches the user's collections into mResponse and hands them to a
 * StudioImageManageView. The add, delete and add-to-collection calls all go through
 * manageCollection, which posts the action with the work's id and answers with a
 * CollectionResponse. Both requests need a logged-in user and are skipped without one. refreshList
 * clears mResponse before refetching, so the new list is not checked against the old one.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.CollectionResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public class StudioImageManagePresenter extends IPresenter<StudioImageManageView> {
    private CollectionListResponse mResponse;
    /**
     * Work from the bundle under "nl.key.parcelable". It decides work_id and type in
     * manageCollection; when it is null, no work_id is set and type stays 0.
     */
    private Work work;

    @Override
    public void start(Bundle toBundle, Bundle activityBundle) {
        super.start(toBundle, activityBundle);
        work = activityBundle.getParcelable("nl.key.parcelable");
        getWorkCollection();
    }

    public void refreshList() {
        mResponse = null;
        getWorkCollection();
    }

    /**
     * No page number is sent, so each call asks for the same list.
     */
    public void getWorkCollection() {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.find.favcate");
        TextUtils.isEmpty(ConfigurationManager.NLConfigurations.getParam("hl.service.find.favcate", "pageSize"));
        final Map<String, String> params = new HashMap<>();
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        if (user == null) return;
        params.put("haloha_id", user.getHaloha_id());
        CommonRequest<CollectionListResponse> request = new CommonRequest<CollectionListResponse>(url, params, new HLRequestListener<CollectionListResponse>() {
            @Override
            public void onResponse(CollectionListResponse response) {
                if (getView() == null) return;
                getView().hideLoading();
                // The list reaches the view only when isRightData accepts it against mResponse,
                // which it then replaces.
                if (isRightData(mResponse, response))
                    getView().response(mResponse = response);
            }

            @Override
            public void onError(VolleyError error, String msg) {
                if (getView() == null) return;
                getView().hideLoading();
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(CollectionListResponse.class); // 这段代码是为了Json 系列化。json解析需要
        addRequestQueue(request);
    }

    public void addCollection(String name) {
        manageCollection("add" , null ,name);
    }

    public void deleteCollection(String id ){
        manageCollection("del", id , null);
    }

    /**
     * A profile work sends its sid with type 2, and any other work sends its wid with type 0. cid
     * and cname are added only when non-empty. So addCollection sends "add" with cname,
     * deleteCollection sends "del" with cid, and addToCollection sends "add" with the collection's
     * cid.
     */
    public void manageCollection(String action, String cid, String cName) {
        getView().showLoading("");
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        if (user == null) return;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.favorites");
        Map<String, String> params = new HashMap<>();
        params.put("haloha_id", user.getHaloha_id());
        params.put("action", action);
        int type = 0;
        if (work != null) {
            if (work.isProfile()) {
                type = 2;
                params.put("work_id", work.getSid());
            } else {
                params.put("work_id", work.getWid());
            }
        }
        if (!TextUtils.isEmpty(cid))params.put("cid" , cid);
        params.put("type", String.valueOf(type));
        if(!TextUtils.isEmpty(cName))params.put("cname" , cName);
        CommonRequest<CollectionResponse> request = new CommonRequest<CollectionResponse>(url, params, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response);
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

    public void getNextPage() {
        // Does nothing until a first list has arrived.
        if (mResponse == null) return;
        getWorkCollection();
    }

    public void addToCollection(WorkCollection collection) {
        // A null collection is ignored.
        if (collection == null) return;
        manageCollection("add", collection.getCid() ,null);
    }
}
