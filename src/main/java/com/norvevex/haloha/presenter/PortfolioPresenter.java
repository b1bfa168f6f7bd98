/*
 * Loads and deletes a studio's work collections. The studio is taken from the bundle in initData.
 * getCollectionList sends the list action to the management service when the studio is the
 * signed-in user and to the find service otherwise; deleteWorkCollection always uses the
 * management service with action "del". Both request paths pass the action they sent to
 * PortfolioView.onResponse, so the view can tell a list result from a delete result. Failures go
 * to onConnectError, with server codes turned into localized text.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioPresenter extends IPresenter<PortfolioView>{
    private UserInfo studioInfo;

    @Override
    public void initData(Bundle saveState, Bundle viewPresenter) {
        super.initData(saveState, viewPresenter);
        // The bundle is read without a null check, so initData needs a non-null bundle. studioInfo
        // itself may still be null, and the later methods check for that.
        studioInfo = (UserInfo) viewPresenter.getParcelable("nl.key.parcelable");
    }

    public void getCollectionList(){
        HashMap<String, String> maps = new HashMap<String, String>();
        if(studioInfo == null) return;

        maps.put("haloha_id", studioInfo.getHaloha_id());
        maps.put("action", "list");
        // the owner's own collections come from the management service
        if(UIUtils.isSelf(studioInfo.getHaloha_id())){
            manageCollection(maps);
        }else{
            getCollection(maps);
        }
    }

    /**
     * maps is final so the callback can read back the action it carried.
     */
    private void manageCollection(final HashMap<String, String> maps){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.workcollection.manager");

        CommonRequest gsonRequest = new CommonRequest<CollectionListResponse>(url, maps, new HLRequestListener<CollectionListResponse>() {
            @Override
            public void onResponse(CollectionListResponse response) {
                getView().hideLoading();
                if(response.isSuccess()){
                    getView().onResponse(response,maps.get("action"));
                }else{
                    // Turns the server's failure code into localized text before showing it.
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().hideLoading();
                getView().onConnectError(errorMessage);
            }
        });
        gsonRequest.setGenericType(CollectionListResponse.class);
        addRequestQueue(gsonRequest);
    }

    /**
     * Handles the reply exactly as manageCollection does; only the endpoint differs.
     */
    private void getCollection(final HashMap<String, String> maps){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.workcollection.find");

        CommonRequest gsonRequest = new CommonRequest<CollectionListResponse>(url, maps, new HLRequestListener<CollectionListResponse>() {
            @Override
            public void onResponse(CollectionListResponse response) {
                getView().hideLoading();
                if(response.isSuccess()){
                    getView().onResponse(response,maps.get("action"));
                }else{
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().hideLoading();
                getView().onConnectError(errorMessage);
            }
        });
        gsonRequest.setGenericType(CollectionListResponse.class);
        addRequestQueue(gsonRequest);
    }

    /**
     * Deleting always goes through the management service, whoever the studio is.
     */
    public void deleteWorkCollection(WorkCollection workCollection){
        HashMap<String, String> maps = new HashMap<String, String>();
        if(studioInfo == null) return;
        if(workCollection == null) return;

        maps.put("haloha_id", studioInfo.getHaloha_id());
        maps.put("action", "del");

        // content is a JSON string holding the collection's pid. If put throws, the error is
        // printed and an empty JSON object is still sent.
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("pid", workCollection.getPid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        maps.put("content", contentJson.toString());

        manageCollection(maps);
    }
}
