/*
 * Sends create, rename and delete requests for the user's collections and reports each outcome to
 * a CollectionManageView. Plain collections go to the favcate manager endpoint as flat form
 * fields. Studio work collections go to the workcollection manager endpoint, with their fields
 * packed into a JSON string under "content". Every request carries the stored user's haloha_id and
 * an action of "add", "update" or "del". That same action string is handed back to the view on
 * success, so one callback can tell the operations apart; nothing is sent when ShareDataManager
 * holds no user.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageCollectionPresenter extends IPresenter<CollectionManageView> {
    @Override
    public void start(Bundle enterBundle, Bundle initBundle) {
        super.start(enterBundle, initBundle);
    }

    private ArrayList<WorkCollection> workCollections;

    /**
     * Each of these three wrappers fixes the action string and leaves the rest to
     * manageCollection, which decides which of cid and cname are sent.
     */
    public void addCollection(String cName) {
        manageCollection("add", null, cName);
    }

    public void updateCollection(String cId, String cName) {
        manageCollection("update", cId, cName);
    }

    public void deleteCollection(String cId) {
        manageCollection("del", cId, null);
    }

    /**
     * Shared path for the plain-collection wrappers: cid and cname are added only when non-empty,
     * so an add sends no cid and a delete sends no cname. On success the view gets the response
     * together with the original action. A failed server response is turned into a localized
     * message by looking up its response code in NLLocalization, while a transport error passes
     * Volley's message straight through.
     */
    public void manageCollection(final String action, String userCateId, String cName) {
        getView().showLoading("");

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", action);
        if (!TextUtils.isEmpty(userCateId)) {
            params.put("cid", userCateId);
        }
        if (!TextUtils.isEmpty(cName)) {
            params.put("cname", cName);
        }

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.favcate.manager");

        CommonRequest<CollectionResponse> request = new CommonRequest<>(url, params, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                if (response.isSuccess()) {
                    getView().response(response, action);
                } else {

                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }

    /**
     * Creates a studio work collection; desc is sent as pdesc only when non-empty. isPublic is
     * only tested for emptiness, and a non-empty value adds "count" = "1", while the "ispublic"
     * field carries the int type. Example: pName "Trips", desc "", isPublic null and type 1 give a
     * content object holding only pname "Trips" and ispublic 1.
     */
    public void addStudioCollection(String pName, String desc, String isPublic, Category category, int type) {
        getView().showLoading("");

        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", "add");
        JSONObject content = new JSONObject();
        try {
            if (!TextUtils.isEmpty(isPublic)) {
                content.put("count", "1");
            }
            if (!TextUtils.isEmpty(desc)) {
                content.put("pdesc", desc);
            }

            content.put("pname", pName);
            content.put("ispublic", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("content", content.toString());

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.workcollection.manager");

        CommonRequest<CollectionResponse> request = new CommonRequest<>(url, params, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                if (response.isSuccess()) {
                    getView().response(response, "add");
                } else {
                    // A failed reply here hides the loading indicator before showing the localized
                    // error for its response code.
                    getView().hideLoading();
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }

    /**
     * Deletes a studio work collection identified only by its pid and sends it through the private
     * overload below; workCollection must be non-null because getPid is called on it directly.
     */
    public void deleteStudioCollection(WorkCollection workCollection) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", "del");
        JSONObject content = new JSONObject();
        try {
            content.put("pid", workCollection.getPid());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        params.put("content", content.toString());

        manageCollection(params);
    }

    /**
     * Sends a request already built by a caller. The action is read back from params when the
     * reply arrives, so the view gets "del" or "update" exactly as the caller set it. Loading is
     * hidden before the success check, so a reply that is not a success reaches the view only as
     * that hidden indicator.
     */
    private void manageCollection(final HashMap<String, String> params) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.workcollection.manager");

        CommonRequest<CollectionResponse> request = new CommonRequest<>(url, params, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().response(response, params.get("action"));
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
                getView().onConnectError(msg);
            }
        });
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }

    /**
     * Updates a studio work collection and returns silently when no user is stored or
     * workCollection is null. The content JSON is built the same way as in addStudioCollection,
     * plus the pid that selects which collection changes.
     */
    public void updateStudioCollection(WorkCollection workCollection, String pName, String desc, String isPublic, int type) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }

        if (workCollection == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", "update");
        JSONObject content = new JSONObject();
        try {

            content.put("pid", workCollection.getPid());

            if (!TextUtils.isEmpty(isPublic)) {
                content.put("count", "1");
            }
            if (!TextUtils.isEmpty(desc)) {
                content.put("pdesc", desc);
            }

            content.put("pname", pName);
            content.put("ispublic", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("content", content.toString());

        manageCollection(params);
    }
}
