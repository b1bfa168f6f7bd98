/*
 * Drives a user profile screen: it loads the profiled user's details and statistics, pages through
 * their works, follows or unfollows them, toggles likes on works, and replaces the signed-in
 * user's cover image. Each action builds a parameter map, looks up its endpoint in
 * ConfigurationManager by key, queues a CommonRequest, and reports back through PersonInfoView
 * callbacks. The profiled user comes from the start bundle and is kept in userInfo, while the
 * signed-in user is read fresh from ShareDataManager on each call. mResponse keeps the last
 * accepted work-list page so getNextPage can work out the next page number. The cover update takes
 * two steps: a server call returns an upload key and signature, and then the file is sent to Qiniu
 * storage.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.QiNiuUploadManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class PersonInfoPresenter extends IPresenter<PersonInfoView>
{
    /**
     * These three tags go into the action argument of onPersonStatus so the view can tell which
     * request produced a given UserInfoResponse.
     */
    public static final String USERINFO="userInfo";
    public static final String STATISTICS="statistics";
    public static final String RELATION="relation";
    /**
     * Holds the user whose profile is shown. getWorkList and followAction read its id without a
     * null check, so start or setUserInfo must set it before either is called.
     */
    private UserInfo userInfo;
    /**
     * Holds the last page accepted by isRightData. While it is null, getNextPage asks for page 1.
     */
    private WorkListResponse mResponse;

    @Override
    public void start(Bundle saveState, Bundle viewPresenter) {
        super.start(saveState, viewPresenter);
        // With no bundle the profile user stays unset and no profile request is sent; setUserInfo
        // can supply the user later.
        if(viewPresenter != null){
            this.userInfo = (UserInfo) viewPresenter.getParcelable("nl.key.parcelable");
            getUserInfo();
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Requests statistics for the signed-in user rather than the profiled one; the overload
     * returns silently when nobody is signed in.
     */
    public void getUserStatistics()
    {
        getUserStatistics(ShareDataManager.getDefault().getUserInfo());
    }
    public void getUserStatistics(UserInfo userInfo){
        if(userInfo == null) return;
        HashMap<String, String> maps = new HashMap<>();
        maps.put("haloha_id", userInfo.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.statistics");
        CommonRequest gsonRequest = new CommonRequest<UserInfoResponse>(url, maps, new HLRequestListener<UserInfoResponse>(){
            @Override
            public void onResponse(UserInfoResponse response) {
                // Invalid replies reach the view as well as successful ones, tagged STATISTICS.
                // Any other failure is dropped without a callback.
                if(response.isSuccess() || response.isInvalid()) {
                    getView().onPersonStatus(response,STATISTICS);
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().onConnectError(errorMessage);
            }
        });
        gsonRequest.setGenericType(UserInfoResponse.class);
        addRequestQueue(gsonRequest);
    }

    public void getUserInfo(){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.finduser");
        // The url is resolved before the check, but nothing is sent when no profile user is set.
        if(userInfo == null)return;
        HashMap<String, String> maps = new HashMap<>();
        maps.put("haloha_id", userInfo.getHaloha_id());
        CommonRequest gsonRequest = new CommonRequest<UserInfoResponse>(url, maps, new HLRequestListener<UserInfoResponse>(){
            @Override
            public void onResponse(UserInfoResponse response) {
                if(response.isSuccess() || response.isInvalid())
                {
                    getView().onPersonStatus(response,USERINFO);
                }
            }
            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().onConnectError(errorMessage);
            }
        });
        gsonRequest.setGenericType(UserInfoResponse.class);
        addRequestQueue(gsonRequest);
    }

    public void refresh(){
        // Drops the kept page so the list starts over from page 1.
        mResponse = null;
        getWorkList(1);
    }

    public void getWorkList(final int page){
        HashMap<String, String> maps = new HashMap<>();
        // haloha_id identifies the viewer and is left out when nobody is signed in; fid is always
        // the profiled user.
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null){
            maps.put("haloha_id", userInfo.getHaloha_id());
        }
        maps.put("fid", this.userInfo.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.person.workslist");
        String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.person.workslist", "pageSize");
        // The page size comes from configuration and falls back to "15" when it is missing or
        // empty.
        maps.put("ps", TextUtils.isEmpty(pageSize)?"15":pageSize);
        maps.put("pn", String.valueOf(page));
        CommonRequest gsonRequest = new CommonRequest<WorkListResponse>(url, maps, new HLRequestListener<WorkListResponse>(){
            @Override
            public void onResponse(WorkListResponse response) {
                if(response.isSuccess()) {
                    // Only a reply that passes isRightData against the kept page replaces
                    // mResponse and reaches the view.
                    if(isRightData(mResponse,response)) {
                        mResponse = response;
                        getView().onWorkListResponse(mResponse);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().onConnectError(errorMessage);
            }
        });
        gsonRequest.setGenericType(WorkListResponse.class);
        addRequestQueue(gsonRequest);
    }

    public void getNextPage(){
        int page = 1;
        if(mResponse != null){
            // For example, if the kept page reports current 3, the request asks for page 4.
            page = mResponse.getPaging().getCurrent() + 1;
        }
        getWorkList(page);
    }


    public void unFollow(){
        followAction("del");
    }

    public void follow(){
        followAction("add");
    }

    /**
     * The action string is sent as given: follow passes "add" and unFollow passes "del". follow_id
     * is the profiled user, and the viewer id is left out when nobody is signed in.
     */
    public void followAction(String action){
        HashMap<String, String> maps = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null){
            maps.put("haloha_id", userInfo.getHaloha_id());
        }
        maps.put("follow_id", this.userInfo.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.user.follow");
        maps.put("action", action);
        CommonRequest gsonRequest = new CommonRequest<UserInfoResponse>(url, maps, new HLRequestListener<UserInfoResponse>(){
                    @Override
                    public void onResponse(UserInfoResponse response) {
                        // Only a successful reply reaches the view, tagged RELATION.
                        if(response.isSuccess()) {
                            getView().onPersonStatus(response,RELATION);
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String errorMessage) {
                        getView().onConnectError(errorMessage);
                    }
                });
        gsonRequest.setGenericType(UserInfoResponse.class);
        addRequestQueue(gsonRequest);
    }

    /**
     * selected is the work's liked state before the request, and the request asks for the opposite
     * state.
     */
    public void likeWork(final Work work, final boolean selected){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.likes");
        HashMap<String, String> maps = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo == null) return;
        maps.put("haloha_id", userInfo.getHaloha_id());
        maps.put("work_id", work.getWid());
        // an already liked work is unliked, otherwise liked
        maps.put("type", selected ? "no" : "yes");
        CommonRequest gsonRequest = new CommonRequest<NLSResponse>(url, maps, new HLRequestListener<NLSResponse>(){
            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().onConnectError(errorMessage);
                getView().onWorkLiked(selected);
            }
            @Override
            public void onResponse(NLSResponse response) {
                // A successful reply reports the flipped state (!selected); any other reply
                // reports the old state.
                getView().hideLoading();
                if(response.isSuccess()) {
                    getView().onWorkLiked(!selected);
                }else{
                    getView().onWorkLiked(selected);
                }
            }
        });
        gsonRequest.setGenericType(NLSResponse.class);
        addRequestQueue(gsonRequest);
    }


    /**
     * Second step of the cover update: uploads filePath to Qiniu using the key and signature
     * issued by the server. On success it notifies the view, writes the key as the stored user's
     * cover and saves that user again; on failure it only notifies the view.
     */
    private void submitToQiniu(String key,String sig,final String filePath)
    {
        QiNiuUploadManager.getDefault().submitWork(filePath, key, sig, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if(info.isOK())
                {
                    getView().OnUpdateSuccess();
                    UserInfo userInfo =  ShareDataManager.getDefault().getUserInfo();
                    userInfo.setCover(key);
                    ShareDataManager.getDefault().saveUserInfo(userInfo);
                }else
                {
                    getView().OnUpdateFailed();
                }
            }
        });
    };

    /**
     * First step of the cover update: asks the upload-image service for a cover key and signature.
     * data is the local file path that is passed on to submitToQiniu. A signed-in user is
     * required, because its id is read without a null check.
     */
    public void updateBg(final String data)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
        params.put("type", "cover");
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.uploadimage");
        CommonRequest gsonRequest = new CommonRequest<NLSResponse<LinkedTreeMap<String,String>>>(url, params, new HLRequestListener<NLSResponse<LinkedTreeMap<String,String>>>(){
            @Override
            public void onError(VolleyError error, String errorMessage) {
                getView().OnUpdateFailed();
            }

            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String,String>> response) {
                if(response.isSuccess())
                {
                    LinkedTreeMap<String,String> tmp = response.getData();
                    // The reply data is a map holding the upload "key" and "sig".
                    String key =  tmp.get("key");
                    String sig = tmp.get("sig");
                    submitToQiniu(key,sig,data);
                }else
                {
                    getView().OnUpdateFailed();
                }
            }
        });
        // Only the raw NLSResponse class can be passed here; the data field is then read as a
        // LinkedTreeMap of strings.
        gsonRequest.setGenericType(NLSResponse.class);
        addRequestQueue(gsonRequest);
    }
}
