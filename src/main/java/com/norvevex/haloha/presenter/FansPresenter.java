/*
 * Lists a user's fans or followed users page by page, and lets the viewer follow or unfollow
 * people from that list. start stores the list type and, when viewing someone else, that person's
 * UserInfo; with no UserInfo, the list belongs to the cached current user. Paging depends on
 * mResponse, the last delivered page: getNextPage asks for the page after its current one, and
 * refresh clears it and reloads page 1. Follow and unfollow share followAction and report the new
 * relation through onPersonStatus.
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
import com.norvevex.haloha.response.FansListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public class FansPresenter  extends IPresenter<FansView>{
    /**
     * "fans" selects the fans list, and any other value, including null, selects the followed
     * list.
     */
    private String type;
    /**
     * The user whose list is shown; null means the list belongs to the logged-in user.
     */
    private UserInfo userInfo;
    private FansListResponse mResponse;

    @Override
    public void start(Bundle bundle, Bundle data) {
        super.start(bundle, data);
        if(data != null){
            type = data.getString("type");
            userInfo = data.getParcelable("nl.key.parcelable");
        }
    }

    /**
     * With no viewed user the page counts as the viewer's own. Otherwise UIUtils.isSelf compares
     * the viewed user's id.
     */
    public boolean isSelf(){
        if(userInfo == null){
            return true;
        }
        return UIUtils.isSelf(userInfo.getHaloha_id());
    }

    private boolean isOther(){
        return userInfo != null;
    }

    public void getFriendList(){
        getFriendList(1);
    }

    public void getFriendList(int pn){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.relation");
        // The relation code r is 1 for "fans" and 2 for anything else, so a type of "follow" sends
        // r=2.
        int r = 1;
        if(!TextUtils.equals("fans", type)){
            //关注
            r = 2;
        }
        Map<String, String> params = new HashMap<>();
        if(isOther()){
            params.put("haloha_id", userInfo.getHaloha_id());
        }else{
            // This local variable shadows the field. Only the own-list case needs the cached user,
            // and the method stops when none is cached.
            UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
            if(userInfo == null){
                return;
            }
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        params.put("r", String.valueOf(r));
        params.put("pn", String.valueOf(pn));
        // The page size comes from the "hl.feed.friends" entry, not the "hl.feed.relation" entry
        // that supplies the URL, and falls back to 15 when that entry is empty.
        String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.friends", "pageSize");
        if(TextUtils.isEmpty(pageSize)){
            pageSize = "15";
        }
        params.put("ps", pageSize);
        CommonRequest<FansListResponse> request =
                new CommonRequest<FansListResponse>(url,
                        params, new HLRequestListener<FansListResponse>() {
                    @Override
                    public void onResponse(FansListResponse response) {
                        getView().hideLoading();
                        if(response.isSuccess()){
                            if(isRightData(mResponse, response)){
                                getView().response(mResponse = response);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, String error) {
                        getView().onConnectError(error);
                    }
                });
        request.setGenericType(FansListResponse.class);
        addRequestQueue(request);
    }

    /**
     * After page 3 is delivered, current is 3, so page 4 is requested. With no page delivered yet,
     * page 1 is requested.
     */
    public void getNextPage() {
        int next = 1;
        if(mResponse != null){
            next += mResponse.getPaging().getCurrent();
        }
        getFriendList(next);
    }

    public void unFollow(UserInfo userInfo){
        followAction("del", userInfo);
    }

    public void follow(UserInfo userInfo){
        followAction("add", userInfo);
    }

    /**
     * action is "add" or "del", passed in by follow and unFollow. haloha_id is left out when no
     * user is cached, while follow_id is always sent. A failure code ends without any view call.
     */
    public void followAction(String action, UserInfo userInfo){
        Map<String, String> params = new HashMap<>();
        UserInfo mySelf = ShareDataManager.getDefault().getUserInfo();
        if(mySelf != null) {
            params.put("haloha_id", mySelf.getHaloha_id());
        }
        params.put("follow_id", userInfo.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.user.follow");
        params.put("action", action);
        CommonRequest<UserInfoResponse> request =
                new CommonRequest<>(url, params, new HLRequestListener<UserInfoResponse>() {
                    @Override
                    public void onResponse(UserInfoResponse response) {
                        if(response.isSuccess()){
                            getView().onPersonStatus(response);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError, String error) {
                        getView().onConnectError(error);
                    }
                });
        request.setGenericType(UserInfoResponse.class);
        addRequestQueue(request);
    }

    /**
     * Clearing mResponse lets getNextPage restart from page 1 and gives isRightData no previous
     * page to compare against.
     */
    public void refresh() {
        mResponse = null;
        getFriendList(1);
    }
}
