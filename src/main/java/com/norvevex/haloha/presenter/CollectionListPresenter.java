/*
 * Lists the current user's favorite folders and changes them for one work passed in the arguments,
 * reporting back through a CollectionListView. getWorkCollection loads the folder list and keeps
 * the accepted answer in mResponse. manageCollection adds or deletes folders and items by packing
 * a JSON content string whose type and rid depend on the kind of work. tansferToCollection moves a
 * work between collections, and getStudioCollectionList queries a separate collection-manager
 * service through the private overload. start must run before the calls that depend on work, since
 * it sets work.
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
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理工作集列表
 */

public class CollectionListPresenter extends IPresenter<CollectionListView> {

    /**
     * Item being filed, taken from the arguments. When it is null, manageCollection sends type 0
     * with no rid, and the move and studio list calls return at once.
     */
    private Work                   work;
    /**
     * Last folder list accepted by isRightData. refreshList clears it, and getNextPage does
     * nothing until it is set.
     */
    private CollectionListResponse mResponse;


    @Override
    public void start(Bundle saveBundle, Bundle arguments) {
        super.start(saveBundle, arguments);
        work = arguments.getParcelable("nl.key.parcelable");

    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        mResponse = null;
        getWorkCollection();
    }

    /**
     * 获取瀑布流的作品集合。
     */
    public void getWorkCollection() {
        String url = NLConfigurations.getUrl("hl.service.find.favcate");
        String pageSize = NLConfigurations.getParam("hl.service.find.favcate",
                "pageSize");

        HashMap<String, String> params = new HashMap<>();

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }

        params.put("haloha_id", userInfo.getHaloha_id());

        CommonRequest<CollectionListResponse> request = new CommonRequest<>(url, params, new
                HLRequestListener<CollectionListResponse>() {
                    @Override
                    public void onResponse(CollectionListResponse response) {
                        // When no view is attached, the answer is ignored.
                        if (getView() == null) {
                            return;
                        }
                        getView().hideLoading();
                        if (isRightData(mResponse, response)) {
                            getView().response(mResponse = response);
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        if (getView() == null) {
                            return;
                        }
                        getView().hideLoading();
                        getView().onConnectError(message);
                    }
                });
        request.setGenericType(CollectionListResponse.class);
        addRequestQueue(request);
    }


    /**
     * Creates a folder with the given name; no cid is sent.
     */
    public void addCollection(String name) {
        manageCollection("add", null, name);
    }

    /**
     * Deletes the folder with this cid; no name is sent.
     */
    public void deleteCollection(String cid) {
        manageCollection("del", cid, null);
    }

    /**
     * 工作集的管理。
     * 删除、添加、修改
     */
    public void manageCollection(String action, String cid, String cname) {
        // Loading is shown before the user check, so the early return has to hide it again.
        getView().showLoading("");
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            getView().hideLoading();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", action);
        JSONObject jsonObject = new JSONObject();
        try {
            // Type and rid depend on the work: a profile sends type 2 with its sid, a shared
            // studio sends type 8 with its studio id, and anything else sends type 0 with its wid.
            int type = 0;
            if (work != null) {
                if (work.isProfile()) {
                    type = 2;
                    jsonObject.put("rid", work.getSid());
                } else if (work.isShareStudio()) {
                    type = 8;
                    jsonObject.put("rid", work.getStudioId());
                } else {
                    jsonObject.put("rid", work.getWid());
                }
            }
            // type is always sent as a string, even when no work is set.
            jsonObject.put("type", String.valueOf(type));
            // cid and cname go in only when non-empty, so an add sends just the name and a delete
            // just the id.
            if (!TextUtils.isEmpty(cid))
                jsonObject.put("cid", cid);
            if (!TextUtils.isEmpty(cname))
                jsonObject.put("cname", cname);
        } catch (JSONException e) {
            // If a put fails, the exception is only printed, and the request still goes out with
            // whatever was put before it.
            e.printStackTrace();
        }
        params.put("content", jsonObject.toString());
        String url = NLConfigurations.getUrl("hl.service.profile.favorites");
        CommonRequest<CollectionResponse> request = new CommonRequest<>(url, params, new
                HLRequestListener<CollectionResponse>() {
                    @Override
                    public void onResponse(CollectionResponse response) {
                        getView().hideLoading();
                        if (response.isSuccess()) {
                            getView().response(response);
                        } else {
                            // On a failed answer, the view gets the localized text for the
                            // response code.
                            getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        getView().hideLoading();
                        getView().onConnectError(message);
                    }
                });
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }


    /**
     * 获取下一页
     */
    public void getNextPage() {
        if (mResponse == null)
            return;

        getWorkCollection();
    }

    /**
     * 添加通过移动
     */
    public void addToCollection(WorkCollection selectedCollection) {
        if (selectedCollection == null) return;
        // Files the current work into an existing folder by its cid, using the same add action as
        // creating a folder but with no name.
        manageCollection("add", selectedCollection.getCid(), null);
    }


    /**
     * 工作集文件夹管理：移动到
     */
    public void tansferToCollection(final WorkCollection collection) {
        if (collection == null)
            return;
        if (work == null)
            return;
        HashMap<String, String> params = new HashMap<>();
        // Sends the work's owner id rather than the signed-in user's id.
        params.put("haloha_id", work.getHaloha_id());
        String url = NLConfigurations.getUrl("hl.service.collection.worksmgr");
        params.put("action", "move");
        JSONObject jsonObject = new JSONObject();
        try {
            // content names the work, the collection it moves from and the collection it moves to.
            jsonObject.put("wid", work.getWid());
            jsonObject.put("from", work.getPid());
            jsonObject.put("to", collection.getPid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A move into the collection the work is already in is rejected locally with a localized
        // message, and no request is sent.
        if (TextUtils.equals(work.getPid(), collection.getPid())) {
            getView().onConnectError(NLConfigurations.NLLocalization.getString("theSameCollection"));
            return;
        }
        params.put("content", jsonObject.toString());
        CommonRequest<CollectionResponse> request = new CommonRequest<>(url, params, new
                HLRequestListener<CollectionResponse>() {
                    @Override
                    public void onResponse(CollectionResponse response) {
                        getView().hideLoading();
                        if (response.isSuccess()) {
                            getView().response(response);
                        } else {
                            getView().onConnectError(NLConfigurations.NLLocalization.getString(response
                                    .getCode()));
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        getView().onConnectError(message);
                    }
                }

        );
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }


    /**
     * 获取fof
     */
    public void getStudioCollectionList() {
        HashMap<String, String> params = new HashMap<>();
        // Needs a work, whose owner id is sent with action list.
        if(work == null) return;
        params.put("haloha_id",work.getHaloha_id());
        params.put("action", "list");

        manageCollection(params);

    }

    /**
     * fof的工作集的管理。（增删改）
     */
    private void manageCollection(HashMap<String, String> params) {
        // Posts to the collection-manager service instead of the favorites one. The list answer
        // reaches the view through response(CollectionListResponse), the same callback
        // getWorkCollection uses.
        String url = NLConfigurations.getUrl("hl.service.workcollection.manager");
        CommonRequest<CollectionListResponse> request = new CommonRequest<>(url, params, new
                HLRequestListener<CollectionListResponse>() {
                    @Override
                    public void onResponse(CollectionListResponse response) {
                        getView().hideLoading();
                        if (response.isSuccess()) {
                            getView().response(response);
                        } else {
                            getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        getView().onConnectError(message);

                    }
                });
        request.setGenericType(CollectionListResponse.class);
        addRequestQueue(request);

    }

}
