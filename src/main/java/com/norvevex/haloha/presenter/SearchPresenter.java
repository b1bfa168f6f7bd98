/*
 * Loads paged user lists for one of three modes: recommended users, may-know users, or keyword
 * search. The mode is chosen by the page value read in initData. start calls refresh, which
 * requests page 1 for that mode, and nextPage asks for the page after the one in the last accepted
 * reply. All three modes funnel into getUserList, which adds paging parameters and keeps the last
 * accepted FriendListResponse in mResponse. follow and unFollow send a follow action for another
 * user and report the reply through onPersonStatus.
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
import com.norvevex.haloha.response.FriendListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter extends IPresenter<SearchFriendView>{
	/**
	 * Last search text; refresh and nextPage resend it in search mode.
	 */
	private String keywords;
	/**
	 * Last reply accepted by isRightData. Its paging current drives nextPage, and any page-1
	 * request clears it.
	 */
	private FriendListResponse mResponse;
	/**
	 * A value matching none of the three modes makes refresh and nextPage do nothing.
	 */
	private SecondActivity.Page page;
	
	@Override
	public void initData(Bundle savedInstanceState, Bundle arguments) {
		super.initData(savedInstanceState, arguments);
		// Both values are read from the arguments bundle, so arguments must be non-null here.
		page = (SecondActivity.Page) arguments.getSerializable("hl.key.page");
		keywords = arguments.getString("key");
	}
	
	@Override
	public void start(Bundle savedInstanceState, Bundle arguments) {
		super.start(savedInstanceState, arguments);
		refresh();
	}
	
	
	/**
	 * When getUserInfo returns null, the request still goes out without haloha_id. The content
	 * field carries a JSON type marker of person.
	 */
	public void search(String keywords, final int pageNo){
		UserInfo info = null;
		HashMap<String, String> params = new HashMap<String, String>();
		
		if((info = ShareDataManager.getDefault().getUserInfo()) != null){
			params.put("haloha_id", info.getHaloha_id());
		}
		this.keywords = keywords;
		params.put("keywords", keywords);
		JSONObject object = new JSONObject();
		try {
			object.put("type", "person");
			params.put("content", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getUserList("hl.feed.search", pageNo, params);
	}

	/**
	 * Page 1 discards mResponse so the new list is not checked against old data. Page size comes
	 * from the api's pageSize config and falls back to 15 when empty or absent. For example, page
	 * 2 with no configured size sends pn=2, ps=15.
	 */
	private void getUserList(String api, final int pageNo,
			HashMap<String, String> params) {
		
		if(pageNo == 1){
			mResponse = null;
		}
		String url = ConfigurationManager.NLConfigurations.getUrl(api);
		String pageSize = ConfigurationManager.NLConfigurations.getParam(api, "pageSize");
		
		if(TextUtils.isEmpty(pageSize)){
			pageSize = "15";
		}
		params.put("pn", String.valueOf(pageNo));
		params.put("ps", pageSize);
		
		CommonRequest<FriendListResponse> request = new CommonRequest<FriendListResponse>(url, params, new HLRequestListener<FriendListResponse>() {
			 @Override
	            public void onResponse(FriendListResponse response) {
	                getView().hideLoading();
	                // A successful reply is stored and shown only if isRightData accepts it
	                // against the previous mResponse. A failed reply maps its code to a localized
	                // message.
	                if (response.isSuccess()) {
	                    if (isRightData(mResponse, response)) {
	                    		mResponse = response;
	                        getView().response(response);
	                    }
	                } else {
	                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
	                }
	            }

	            @Override
	            public void onError(VolleyError error, String msg) {
	                getView().hideLoading();
	                getView().onConnectError(msg);
	            }
		});
		request.setGenericType(FriendListResponse.class);
		addRequestQueue(request);
	}
	
	public void unFollow(UserInfo info){
		followAction("del", info);
	}
	
	public void follow(UserInfo info){
		followAction("add", info);
	}
	
	/**
	 * The type is passed through as the action: follow sends add and unFollow sends del. info must
	 * be non-null because its id is read directly. Unsuccessful replies get no view callback.
	 */
	public void followAction(String type, UserInfo info){
		HashMap<String, String> params = new HashMap<String, String>();
		UserInfo userInfo;
		if((userInfo = ShareDataManager.getDefault().getUserInfo()) != null){
			params.put("haloha_id", userInfo.getHaloha_id());
		}
		
		params.put("follow_id", info.getHaloha_id());
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.user.follow");
		params.put("action", type);
		CommonRequest<UserInfoResponse> request = new CommonRequest<UserInfoResponse>(url, params, new HLRequestListener<UserInfoResponse>() {

			@Override
			public void onError(VolleyError error, String msg){
				getView().onConnectError(msg);
			}

			@Override
			public void onResponse(UserInfoResponse response){
				if(response.isSuccess()){
					getView().onPersonStatus(response);
				}
			}
		});
		request.setGenericType(UserInfoResponse.class);
		addRequestQueue(request);
	}
	
	/**
	 * Unlike search, nothing is requested when no user is stored. Shares its endpoint key with
	 * getMayKnowUserList; only the content type marker differs (master here, joint there).
	 */
	public void getRecommendUserList(int pageNo){
		String api = "hl.feed.recommend.follower";
		ConfigurationManager.NLConfigurations.getUrl(api);
		
		HashMap<String, String> params = new HashMap<String, String>();
		UserInfo userInfo;
		if((userInfo = ShareDataManager.getDefault().getUserInfo()) == null){
			return;
		}
		params.put("haloha_id", userInfo.getHaloha_id());
		
		JSONObject object = new JSONObject();
		try {
			object.put("type", "master");
			params.put("content", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getUserList(api, pageNo, params);
	}
	
	public void getMayKnowUserList(int pageNo){
		String api = "hl.feed.recommend.follower";
		ConfigurationManager.NLConfigurations.getUrl(api);
		
		HashMap<String, String> params = new HashMap<String, String>();
		UserInfo userInfo;
		if((userInfo = ShareDataManager.getDefault().getUserInfo()) == null){
			return;
		}
		params.put("haloha_id", userInfo.getHaloha_id());
		
		JSONObject object = new JSONObject();
		try {
			object.put("type", "joint");
			params.put("content", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getUserList(api, pageNo, params);
	}
	
	private boolean isRecommendUser() {
		return SecondActivity.Page.RECOMMEND_USER == page;
	}
	
	private boolean isMayKnowUser() {
		return SecondActivity.Page.MAY_KNOW_USER == page;
	}

	private boolean isSearchUser() {
		return SecondActivity.Page.SEARCH_USER == page;
	}

	/**
	 * For example, a last reply with paging current 3 requests page 4; with no reply yet, page 1
	 * is requested.
	 */
	public void nextPage() {
		getPage(mResponse != null ? (mResponse.getPaging().getCurrent() + 1) : 1);
		
	}
	
	public void refresh(){
		if (isRecommendUser()) {
			getRecommendUserList(1);
		} else if (isMayKnowUser()) {
			getMayKnowUserList(1);
		} else if (isSearchUser()) {
			search(keywords, 1);
		}
	}

	/**
	 * Same mode dispatch as refresh, but for any page number.
	 */
	private void getPage(int pageNo) {
		if (isRecommendUser()) {
			getRecommendUserList(pageNo);
		} else if (isMayKnowUser()) {
			getMayKnowUserList(pageNo);
		} else if (isSearchUser()) {
			search(keywords, pageNo);
		}
		
	}
}
