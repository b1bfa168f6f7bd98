/*
 * Loads the works of one studio and deletes single works from it, passing the results to a
 * MenuListView. The studio is read from the saved-instance Bundle in initData and kept in
 * studioInfo. getStudioMenu needs it and does nothing without it, while deleteWork sends its
 * request either way. Both operations report success through the same onResponse, tagged "list"
 * for a load and "del" for a delete.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.WorkListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuListPresenter extends IPresenter<MenuListView> {
    private StudioInfo studioInfo;

    /**
     * Reads the StudioInfo parcel stored under "nl.key.parcelable" from the second Bundle, not the
     * entry Bundle; savedInstanceState must be non-null because it is dereferenced directly.
     */
    @Override
    public void initData(Bundle enterBundle, Bundle savedInstanceState) {
        super.initData(enterBundle, savedInstanceState);
        studioInfo = savedInstanceState.getParcelable("nl.key.parcelable");
    }

    /**
     * Requests the works of the current studio by its sid. A reply that is not a success only
     * hides the loading indicator, and transport errors go to onConnectError.
     */
    public void getStudioMenu() {
        String action = "hl.feed.studio.service.show";
        String url = ConfigurationManager.NLConfigurations.getUrl(action);
        HashMap<String, String> params = new HashMap<>();
        if (studioInfo == null) {
            return;
        }
        params.put("sid", studioInfo.getSid());
        CommonRequest<WorkListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response, "list");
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

    /**
     * Deletes one work by its cid, packed into a JSON content string with action "del". No request
     * is made when no user is stored or work is null, and sid is included only when a studio is
     * known. The listener reads the action back from params, so the view receives "del"; a server
     * failure is shown as the localized text for its response code.
     */
    public void deleteWork(Work work) {
        HashMap<String, String> params = new HashMap<>();
        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }

        if (work == null) {
            return;
        }
        JSONObject content = new JSONObject();
        if (studioInfo != null) {
            params.put("sid", studioInfo.getSid());
        }
        try {
            content.put("cid", work.getCid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("action", "del");
        params.put("content", content.toString());

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.studio.servicemgr");

        CommonRequest<WorkListResponse> request = new CommonRequest<>(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response, params.get("action"));
                } else {
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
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
}
