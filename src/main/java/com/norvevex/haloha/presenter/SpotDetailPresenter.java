/*
 * Drives a detail screen for a work or a profile post. It loads the item's detail and its paged
 * comments, and sends likes, browse records, follows, favorites, and comment adds or deletes,
 * passing results to a SpotDetailView. The item comes from the launch extras in start and is kept
 * in the work field. Several requests read that field to choose between profile endpoints, keyed
 * by sid with type "2", and work endpoints, keyed by wid. The last accepted comment page is kept
 * in mResponse and drives paging.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.CommentListResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotDetailPresenter extends IPresenter<SpotDetailView> {
    /**
     * Last accepted comment page; it is null after refreshComments, so getNextPage falls back to
     * page 1.
     */
    protected CommentListResponse mResponse;
    /**
     * Item shown on this screen; set in start and replaced by addToFavorite and
     * removeFromFavorite.
     */
    private Work work;
    //防止点击过快
    private boolean isSend;

    @Override
    public void start(Bundle savedInstanceState, Bundle extras) {
        super.start(savedInstanceState, extras);
        // The extras must hold a Work under "nl.key.parcelable", because later methods read its
        // fields directly.
        this.work = extras.getParcelable("nl.key.parcelable");
        if (!this.work.isProfile()){ // 获取的不是动态
            // For a profile post nothing loads here; data arrives only when another method such as
            // refresh or getNextPage is called.
            refreshComments();
            getWorkDetail(this.work.getWid());
        }


    }

    public void getWorkDetail(String work_id){
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.works.detail");
        HashMap<String, String> params = new HashMap();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null){
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        params.put("work_id", work_id);
        CommonRequest commonRequest  = new CommonRequest<WorkResponse>(url, params, new HLRequestListener<WorkResponse>(){
            @Override
            public void onError(VolleyError error,String message) {
                getView().onConnectError(message);
            }

            @Override
            public void onResponse(WorkResponse response) {
                // Only successful responses reach the view; unsuccessful ones produce no callback.
                if(response.isSuccess()){
                    getView().response(response);
                }
            }
        });
        commonRequest.setGenericType(WorkResponse.class);
        addRequestQueue(commonRequest);
    }

    //点赞
    public void likeWork(final Work work,final boolean isLike) {
        // isSend allows one like request at a time. It is cleared on a request error, on any
        // response, or when no user is logged in; a second call before then is ignored.
        if(this.isSend) return;
        isSend = true;
        String url = ConfigurationManager.NLConfigurations.getUrl(work.isProfile() ? "hl.service.profile.likes":"hl.service.works.likes");
        HashMap<String, String> params = new HashMap();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null){
            params.put("haloha_id", userInfo.getHaloha_id());
        }else {
            isSend = false;
            return;
        }
        //用户动态点赞
        if(work.isProfile()){
            // isLike is the current state, so the request asks for the opposite: a liked item
            // sends "no" and an unliked one sends "yes". Profile posts send this as action with
            // type "2"; works send it as type.
            params.put("rid", work.getSid());
            params.put("type", "2");
            params.put("action", isLike ? "no":"yes");
        }else{
            params.put("work_id", work.getWid());
            params.put("type", isLike ? "no":"yes");
        }

        CommonRequest commonRequest  = new CommonRequest<WorkResponse>(url, params, new HLRequestListener<WorkResponse>(){
            @Override
            public void onError(VolleyError error,String message) {
                isSend = false;
                // The view may be gone by the time the request finishes, so callbacks stop when
                // getView() is null.
                if(getView() == null) return;
                getView().hideLoading();
                getView().onConnectError(message);
                // On a request error and on an unsuccessful response the view gets back the
                // original work; a success passes the server's updated work.
                getView().onWorkLiked(work);
            }

            @Override
            public void onResponse(WorkResponse response) {
                isSend = false;
                if(getView() == null) return;
                getView().hideLoading();
                //发生了错误
                if(!response.isSuccess()){
                    getView().onWorkLiked(work);
                }else{
                    getView().onWorkLiked(response.getData());
                }
            }
        });
        commonRequest.setGenericType(WorkResponse.class);

        addSingleRequestQueue(commonRequest);
    }



    /**
     * Records that an item was browsed; no user id is sent with this request.
     */
    public void addBrowser(final Work data){
        if(data == null) return;
        String url = ConfigurationManager.NLConfigurations.getUrl(data.isProfile() ? "hl.service.profile.browser":"hl.service.works.browser");
        HashMap<String, String> params = new HashMap();
        if(data.isProfile()){
            params.put("rid", data.getSid());
            params.put("type", "2");
        }else{
            params.put("work_id", data.getWid());
        }


        CommonRequest commonRequest  = new CommonRequest<WorkResponse>(url, params, new HLRequestListener<WorkResponse>(){
            @Override
            public void onError(VolleyError error,String message) {
                getView().onConnectError(message);
            }

            @Override
            public void onResponse(WorkResponse response) {
                Work work = response.getData();
                if(response.isSuccess()){
                    // A successful reply without data is not broadcast.
                    if(work == null) return;
                    // The reply is stamped with the original wid and sid before it is broadcast on
                    // RxBus as a WORK_BROWSER event.
                    work.setWid(data.getWid());
                    work.setSid(data.getSid());
                    RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.WORK_BROWSER, work));
                }
            }
        });
        commonRequest.setGenericType(WorkResponse.class);

        addRequestQueue(commonRequest);
    }


    /**
     * 关注用户
     * @param otherUser
     */
    public void follow(UserInfo otherUser){
        followAction("add",otherUser);
    }
    /**
     * 关注用户/取消关注用户
     * @param action
     * @param otherUser
     */
    public void followAction(String action,final UserInfo otherUser){
        // action is "add" from follow or "del" from unFollow. A null user sends nothing, and the
        // logged-in id is omitted when nobody is logged in.
        if(otherUser == null) return;

        HashMap<String, String> params = new HashMap();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null){
            params.put("haloha_id", userInfo.getHaloha_id());
        }
        params.put("follow_id", otherUser.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.user.follow");
        params.put("action", action);

        CommonRequest commonRequest  = new CommonRequest<UserInfoResponse>(url, params, new HLRequestListener<UserInfoResponse>(){
            @Override
            public void onError(VolleyError error,String message) {
                getView().onConnectError(message);
            }

            @Override
            public void onResponse(UserInfoResponse response) {
                if(response.isSuccess()){
                    // The view gets the response together with the user it concerns; unsuccessful
                    // responses produce no callback.
                    getView().onPersonStatus(response,otherUser);
                }
            }
        });
        commonRequest.setGenericType(UserInfoResponse.class);

        addRequestQueue(commonRequest);
    }

    /**
     * 取消关注
     * @param otherUser
     */
    public void unFollow(UserInfo otherUser){
        followAction("del",otherUser);
    }

    /**
     * 从收藏列表删除
     * @param work
     */
    public void removeFromFavorite(Work work) {
        // These methods overwrite the presenter's work field, because manageCollection builds its
        // request from that field.
        this.work = work;
        manageCollection("del",null,work);
    }

    /**
     * 从收藏列表添加
     * @param work
     */
    public void addToFavorite(Work work) {
        this.work = work;
        manageCollection("add",null,work);
    }
    /**
     * 收藏作品（add=收藏/del=删除）
     * @param action
     */
    public void manageCollection(String action,String key,Work data) {
        // Requires a logged-in user. The rid and type it sends come from the work field, not from
        // the data argument.
        UserInfo user = ShareDataManager.getDefault().getUserInfo();
        if(user == null) return;
        getView().showLoading("");

        HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", user.getHaloha_id());
        params.put("action", action);

        // type encodes the item kind: 0x02 for a profile post (rid = sid), 0x08 for a shared
        // studio (rid = studio id), 0x01 for a spot and 0x04 for any other work (rid = wid). With
        // no work it stays 0 and only type is sent. Example: a spot work gives content with rid
        // set to its wid and type "1".
        int type = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            if(this.work != null){
                if (this.work.isProfile()){ // 动态
                    //Profile
                    type = 0x02;
                    jsonObject.put("rid",this.work.getSid());
                }else{ // 作品
                    if (this.work.isShareStudio()){ // 分享的工作室
                        type = 0x08;
                        jsonObject.put("rid",this.work.getStudioId());
                    }else{
                        //Spot(0x01), other works(0x04)
                        type = this.work.isSpot() ? 0x01 : 0x04;
                        jsonObject.put("rid",this.work.getWid());
                    }
                }
            }
            // type goes into the JSON as a string; for example, 0x08 becomes "8".
            jsonObject.put("type",String.valueOf(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON object is sent as one string under content.
        params.put("content", jsonObject.toString());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.profile.favorites");

        CommonRequest commonRequest  = new CommonRequest<CollectionResponse>(url, params, new HLRequestListener<CollectionResponse>(){
            @Override
            public void onError(VolleyError error,String url) {
                // Request failed.
                getView().hideLoading();
            }

            @Override
            public void onResponse(CollectionResponse response) {
                getView().hideLoading();
                if(response.isSuccess()){
                    // The callback passes the work field as it stands when the reply arrives, and
                    // a later favorite call may have replaced it by then.
                    getView().onFavoriteResponse(response, SpotDetailPresenter.this.work);
                }else{
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }
        });

        commonRequest.setGenericType(CollectionResponse.class);

        addRequestQueue(commonRequest);
    }

    /**
     * 刷新所有数据
     */
    public void refreshComments(){
        // Clearing mResponse first means a getNextPage call made before this page-1 reply is
        // accepted also asks for page 1.
        mResponse = null;
        getCommentList(1);

    }

    /**
     * Go to the next page.
     */
    public void getNextPage(){
        // The next page is one past the current page of the last accepted response; for example,
        // current 2 requests page 3. With no response yet, it asks for page 1.
        int page = 1;
        if(mResponse != null){
            page += mResponse.getPaging().getCurrent();
        }

        getCommentList(page);
    }

    /**
     * 获得评论列表
     * @param page
     */
    public void getCommentList(final int page){
        // Profile posts use their own endpoint and send rid plus support "1"; works send work_id.
        String urlKey = "hl.service.comments.find";
        if(work.isProfile()){
            urlKey = "hl.service.profile.findcomments";
        }


        //取值
        HashMap<String, String> params = new HashMap();
        String pageSizeKey = "pageSize";
        // The page size comes from the endpoint's configured pageSize parameter and falls back to
        // "15" when that is empty.
        String pageSize = ConfigurationManager.NLConfigurations.getParam(urlKey, pageSizeKey);
        if(TextUtils.isEmpty(pageSize)){
            pageSize = "15";
        }
        params.put("ps", pageSize);
        if(work.isProfile()){
            params.put("rid", work.getSid());
            params.put("support", "1");
        }else{
            params.put("work_id", work.getWid());
        }

        params.put("pn", String.valueOf(page));

        String url = ConfigurationManager.NLConfigurations.getUrl(urlKey);
        CommonRequest commentRequest  = new CommonRequest<CommentListResponse>(url, params, new HLRequestListener<CommentListResponse>(){
            @Override
            public void onError(VolleyError error,String url) {
                getView().hideLoading();
            }

            @Override
            public void onResponse(CommentListResponse response) {
                if(getView() == null) return;
                getView().hideLoading();
                if(response.isSuccess()){
                    // Responses that isRightData rejects against the previous mResponse are
                    // dropped and leave mResponse unchanged; accepted ones replace it and go to
                    // the view.
                    if(!isRightData(mResponse, response)){//非正确数据
                        return;
                    }
                    SpotDetailView view = getView();
                    mResponse = response;
                    view.onResponse(mResponse);
                }
            }
        });
        commentRequest.setGenericType(CommentListResponse.class);

        addRequestQueue(commentRequest);
    }

    /**
     * 删除评论
     */
    public void deleteComment(Comment comment){
        // A deletion is identified by the comment's key and creation time. Reply fields are added
        // only when to_hid is non-empty, so top-level comments send neither.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "del");
        params.put("key",comment.getKey());
        params.put("ctime", String.valueOf(comment.getCtime()));

        String to_hid = comment.getTo_hid();
        if(!TextUtils.isEmpty(to_hid)){
            params.put("to_hid", to_hid);
            params.put("parent_key", comment.getParent_key());
        }

        manageComment(params);
    }

    /**
     * 管理评论
     * @param params
     */
    private void manageComment(HashMap<String, String> params) {
        // Add and delete share this step: it adds the user id and the item's identifiers, then
        // chooses the profile or the work comment endpoint.
        params.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
        if(work.isProfile()){
            params.put("rid", work.getSid());
            params.put("type", "2");
        }else{
            params.put("work_id", work.getWid());
        }

        String url = ConfigurationManager.NLConfigurations.getUrl(work.isProfile() ? "hl.service.profile.comments":"hl.service.comments.manager");
        CommonRequest commonRequest  = new CommonRequest<CommentResponse>(url, params, new HLRequestListener<CommentResponse>(){
            @Override
            public void onError(VolleyError error,String url) {

            }

            @Override
            public void onResponse(CommentResponse response) {
                if(response.isSuccess()){
                    SpotDetailView mView = getView();
                    // The view receives the action, "add" or "del", to tell which operation
                    // succeeded; request errors and unsuccessful responses produce no callback.
                    mView.onCommentSuccess(params.get("action"), response);
                }
            }
        });

        commonRequest.setGenericType(CommentResponse.class);

        addRequestQueue(commonRequest);
    }


    /**
     * 提交评论
     */
    public void submitComment(String content, final Comment comment){
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty or null content returns before any request is built.
        if(TextUtils.isEmpty(content)){
            return;
        }
        params.put("comments", content);
        params.put("action", "add");
        if(comment != null){
            // A reply to another comment sends that comment's author as to_hid and its key as
            // parent_key.
            params.put("to_hid", comment.getHaloha_id());
            params.put("parent_key", comment.getKey());
        }

        manageComment(params);
    }

    public void refresh() {
        // Reloads the item detail by wid and restarts the comments from page 1.
        this.getWorkDetail(this.work.getWid());
        this.refreshComments();
    }
}
