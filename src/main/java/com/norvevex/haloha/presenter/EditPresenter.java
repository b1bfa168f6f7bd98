/*
 * Sends profile, work and studio edits from the edit screen to server endpoints looked up by
 * config key, and reports each result to the EditInfoView through hideLoading, OnUpdateSuccess,
 * OnUpdateFailed or onConnectError. initData must run first, because it keeps the Work and, only
 * for studio pages, the StudioInfo that the work and studio methods read later. Each studio field
 * edit is wrapped in a one-key JSON object and sent through updateStudioInfo as the "content"
 * parameter. Avatar uploads take two steps: a server request returns an upload key and signature,
 * then submitToQiniu uploads the local file and, on success, broadcasts the new avatar on RxBus.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.QiNiuUploadManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.response.StudioInfoResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import gorden.rxbus2.RxBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPresenter extends IPresenter<EditInfoView> {
	/**
	 * Work passed in through the data bundle and read by both updateWorkDes overloads; it stays
	 * null when no bundle arrives.
	 */
	private Work work;
	/**
	 * Set only when the page is one of the studio pages listed in isStudio. updateStudioInfo reads
	 * its sid directly, while updateWorkDes(Page, ...) and upLoadStudioAvatar add its id only when
	 * it is non-null.
	 */
	private StudioInfo studioInfo;

	@Override
	public void initData(Bundle bundle, Bundle data) {
		super.initData(bundle, data);
		// With no data bundle, both fields keep their previous values, which are null on first
		// use.
		if(data == null){
			return;
		}
		work = data.getParcelable("param_parcelable_1");
		SecondActivity.Page page = (SecondActivity.Page) data.getSerializable("hl.key.page");
		// The studio parcelable is read only for studio pages, so for any other page studioInfo
		// stays null even if the bundle holds one.
		if(isStudio(page)){
			studioInfo = data.getParcelable("nl.key.parcelable");
		}
	}

	/**
	 * True for the ten studio page values listed below. A null page matches none of them and gives
	 * false.
	 */
	private boolean isStudio(SecondActivity.Page page) {
		return SecondActivity.Page.CHANGE_STUDIO_AVATAR == page
		|| SecondActivity.Page.NICKNAME_STUDIO == page
		|| SecondActivity.Page.STUDIO_INTRO == page
				|| SecondActivity.Page.STUDIO_QQ == page
				|| SecondActivity.Page.STUDIO_WECHAT == page
				|| SecondActivity.Page.EDIT_MASTER_DES == page
				|| SecondActivity.Page.EDIT_MIEN_DES == page
				|| SecondActivity.Page.EDIT_MENU_DES == page
				|| SecondActivity.Page.ADD_STUDIO_TAGS == page
				|| SecondActivity.Page.CHANGE_STUDIO_PSIGNATURE == page;
	}

	/**
	 * Sends one user field, named by key, with its trimmed value, plus the current user's
	 * haloha_id. An empty key or value returns before any request is made and without calling the
	 * view.
	 */
	public void updateUserInfo(final String key, final String value){
		if(TextUtils.isEmpty(key)){
			return;
		}
		if(TextUtils.isEmpty(value)){
			return;
		}
		Map<String, String> params = new HashMap<>();
		// Only the copy that is sent is trimmed. The value cached for fav_cates below is the
		// untrimmed string, so " a,b " is sent as "a,b" but cached as " a,b ".
		params.put(key, value.trim());
		params.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.userinfoupdate");
		CommonRequest<NLSResponse<LinkedTreeMap<String, String>>> request =
				new CommonRequest<NLSResponse<LinkedTreeMap<String, String>>>(url, params,
						new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
					@Override
					public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
						if(response.isSuccess()){
							getView().hideLoading();
							getView().OnUpdateSuccess();
							// After success, only fav_cates is also written into the cached user
							// info. Other keys change only on the server.
							if(TextUtils.equals(key, "fav_cates")){
								ShareDataManager.getDefault().getUserInfo().setFav_cates(value);
							}
						}else {
							getView().hideLoading();
							getView().OnUpdateFailed();
						}
					}

					@Override
					public void onError(VolleyError volleyError, String error) {
						getView().hideLoading();
						getView().OnUpdateFailed();
					}
				});
        // Java erases generic type arguments at run time, so the response class is also passed
        // here explicitly.
        request.setGenericType(NLSResponse.class);
		addRequestQueue(request);
	}

	/**
	 * Updates a work's description and tags. Empty values are sent as the placeholder "(empty)"
	 * rather than being left out. The method returns without a request when no work was passed in
	 * or no user is cached.
	 */
	public void updateWorkDes(String wdesc, String wtags){
		if(TextUtils.isEmpty(wdesc)){
			wdesc = "(empty)";
		}

		if(TextUtils.isEmpty(wtags )){
			wtags = "(empty)";
		}
		// This check runs after the placeholders are set, so the placeholders only take effect
		// when a work exists.
		if(work == null){
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("desc", wdesc);
		params.put("tags", wtags);
		params.put("work_id", work.getWid());
		// This check runs after the map is filled, so returning here simply discards the map.
		if(ShareDataManager.getDefault().getUserInfo() == null){
			return;
		}
		params.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.worksdesc.update");
		CommonRequest<WorkResponse> request =
				new CommonRequest<>(url, params,
						new HLRequestListener<WorkResponse>() {
					@Override
					public void onResponse(WorkResponse response) {
						if(response.isSuccess()){
							getView().hideLoading();
							getView().OnUpdateSuccess();
						}else {
							getView().hideLoading();
							getView().OnUpdateFailed();
						}
					}

					@Override
					public void onError(VolleyError volleyError, String error) {
						getView().hideLoading();
						getView().OnUpdateFailed();
					}
				});
		request.setGenericType(WorkResponse.class);
		addRequestQueue(request);
	}

	/**
	 * Overload for the studio master, mien and menu pages. It builds a JSON "content" holding the
	 * work's cid, the title and the description, and posts it with action "update" to the endpoint
	 * chosen by the page. A server failure code is shown as localized text through onConnectError
	 * rather than OnUpdateFailed.
	 */
	public void updateWorkDes(final SecondActivity.Page edit,
							  String wtitle, String wdesc){
		Map<String, String> params = new HashMap<>();
		if(ShareDataManager.getDefault().getUserInfo() == null){
			return;
		}

		JSONObject jsonObject = new JSONObject();
		// sid is added only when studioInfo was loaded in initData.
		if(studioInfo != null){
			params.put("sid", studioInfo.getStudioId());
		}
		try{
			jsonObject.put("cid", work.getCid());
			jsonObject.put("wtitle", wtitle);
			// An empty description becomes "(empty)", while the title is sent as given.
			if(TextUtils.isEmpty(wdesc)){
				jsonObject.put("wdesc", "(empty)");
			}else{
				jsonObject.put("wdesc", wdesc);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		params.put("action", "update");
		params.put("content", jsonObject.toString());
		// The URL stays empty when the page is none of the three studio description pages, and the
		// request is still queued with that empty URL.
		String url = "";
		if(SecondActivity.Page.EDIT_MASTER_DES == edit){
			url = ConfigurationManager.NLConfigurations.getUrl("hl.service.studio.masterworksmgr");
		}else
		if(SecondActivity.Page.EDIT_MIEN_DES == edit){
			url = ConfigurationManager.NLConfigurations.getUrl("hl.service.studio.miensmgr");
		}else
		if(SecondActivity.Page.EDIT_MENU_DES == edit){
			url = ConfigurationManager.NLConfigurations.getUrl("hl.service.studio.servicemgr");
		}
		CommonRequest<WorkResponse> request =
				new CommonRequest<>(url, params,
						new HLRequestListener<WorkResponse>() {
							@Override
							public void onResponse(WorkResponse response) {
								getView().hideLoading();
								if(response.isSuccess()){
									getView().OnUpdateSuccess();
								}else {
									getView().onConnectError(
											ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
								}
							}

							@Override
							public void onError(VolleyError volleyError, String error) {
								// Unlike onResponse, this error path does not call hideLoading.
								getView().onConnectError(error);
							}
						});
		request.setGenericType(WorkResponse.class);
		addRequestQueue(request);
	}

	/**
	 * Treats the upload as a personal avatar update by default.
	 */
	private void submitToQiniu(String key, String sig, String avatarUrl){
		submitToQiniu(key, sig, avatarUrl,
				RxBusPassenger.RxBusType.AVATAR_UPDATE);
	}

	/**
	 * Uploads the local file at avatarUrl under the key and sig issued by the server. On success,
	 * the type decides the broadcast: AVATAR_UPDATE stores the key as the user's avatar, saves the
	 * user info and sends it, while STUDIO_AVATAR_UPDATE sends a new StudioInfo whose only set
	 * field is the key as its logo. Any other type broadcasts nothing.
	 */
	private void submitToQiniu(String key, String sig, String avatarUrl,
                               final RxBusPassenger.RxBusType type){
		QiNiuUploadManager.getDefault().submitWork(avatarUrl, key, sig,
				new UpCompletionHandler() {
					@Override
					public void complete(final String key, ResponseInfo info, JSONObject response) {
						if(info.isOK()){
							// The view may be gone by the time the upload finishes, so it is
							// checked for null before any callback.
							if(getView() == null){
								return;
							}
							getView().OnUpdateSuccess();
							// 通知所有界面更新头像。
							if(type == RxBusPassenger.RxBusType.AVATAR_UPDATE) {
								// The key given to complete, which shadows the method's key
								// parameter, is stored as the avatar, so the avatar holds the
								// upload key rather than a full URL.
								final UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
								userInfo.setAvatar(key);
								ShareDataManager.getDefault().saveUserInfo(userInfo);
								RxBusPassenger rxBusPassenger =
										new RxBusPassenger(type, userInfo);
								RxBus.get().send(rxBusPassenger);
							}else if(type == RxBusPassenger.RxBusType.STUDIO_AVATAR_UPDATE){
								StudioInfo studioInfo = new StudioInfo();
								studioInfo.setSlogo(key);
								RxBusPassenger rxBusPassenger =
										new RxBusPassenger(type, studioInfo);
								RxBus.get().send(rxBusPassenger);
							}
						}else{
							if(getView() == null){
								return;
							}
							getView().OnUpdateFailed();
						}
					}
				});
	}

	/**
	 * First step of a personal avatar change. It shows a localized uploading message, asks the
	 * upload-avatar endpoint for an upload key and signature for the current user, and passes them
	 * to submitToQiniu.
	 */
	public void upLoadAvatar(final String avatarUrl){
		getView().showLoading(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.uploading"));
		Map<String, String> params = new HashMap<>();
		params.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.uploadavatar");
		CommonRequest<NLSResponse<LinkedTreeMap<String, String>>> request =
				new CommonRequest<NLSResponse<LinkedTreeMap<String, String>>>(url,
						params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
					@Override
					public void onError(VolleyError volleyError, String error) {
						getView().onConnectError(error);
					}

					@Override
					public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
						if(response.isSuccess()){
							LinkedTreeMap<String, String> data = response.getData();
							// key and sig come from the response data map. The file itself is
							// never sent to this endpoint.
							String key = data.get("key");
							String sig = data.get("sig");
							submitToQiniu(key, sig, avatarUrl);
						}else{
							getView().onConnectError(
									ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
						}
					}
				});
		request.setGenericType(NLSResponse.class);
		addRequestQueue(request);
	}

	/**
	 * The same two-step flow for the studio logo. The upload-resource endpoint is called with type
	 * "studio" and, when a studio is loaded, its sid as "iden". The upload result is then
	 * broadcast as STUDIO_AVATAR_UPDATE.
	 */
	public void upLoadStudioAvatar(final String avatarUrl){
		getView().showLoading(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.uploading"));
		Map<String, String> params = new HashMap<>();

		if(studioInfo != null) {
			params.put("iden", studioInfo.getSid());
		}

		params.put("type", "studio");
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.upload.resource");
		CommonRequest<NLSResponse<LinkedTreeMap<String, String>>> request =
				new CommonRequest<NLSResponse<LinkedTreeMap<String, String>>>(url,
						params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
					@Override
					public void onError(VolleyError volleyError, String error) {
						// The error string is used here as a localization key, whereas
						// upLoadAvatar shows the error string directly.
						getView().onConnectError(
								ConfigurationManager.NLConfigurations.NLLocalization.getString(error));
					}

					@Override
					public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
						if(response.isSuccess()){
							LinkedTreeMap<String, String> data = response.getData();
							String key = data.get("key");
							String sig = data.get("sig");
							submitToQiniu(key, sig, avatarUrl,
									RxBusPassenger.RxBusType.STUDIO_AVATAR_UPDATE);
						}else{
							getView().onConnectError(
									ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
						}
					}
				});
		request.setGenericType(NLSResponse.class);
		addRequestQueue(request);
	}

	/**
	 * Sends {"sname": name} through updateStudioInfo, without checking the name for emptiness.
	 */
	public void updateStudioName(String name){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sname", name);
			updateStudioInfo(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty intro is sent as a placeholder, so "" yields {"introduce":"(empty)"}.
	 */
	public void updateStudioDes(String des){
		JSONObject jsonObject = new JSONObject();
		try {
			if(TextUtils.isEmpty(des)){
				jsonObject.put("introduce", "(empty)");
			}else {
				jsonObject.put("introduce", des);
			}
			updateStudioInfo(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits the invite code as invite_hid together with the current user's haloha_id, and
	 * returns without a request when no user is cached. Success calls OnUpdateSuccess, and a
	 * failure code becomes localized text passed to onConnectError.
	 */
	public void submitInvateCode(String invate_hid){
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.invite.code");
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
		if(userInfo == null){
			return;
		}
		params.put("haloha_id", userInfo.getHaloha_id());
		params.put("invite_hid", invate_hid);
		CommonRequest<UserInfoResponse> request =
				new CommonRequest<>(url, params, new HLRequestListener<UserInfoResponse>() {
					@Override
					public void onError(VolleyError volleyError, String error) {
						getView().onConnectError(error);
					}

					@Override
					public void onResponse(UserInfoResponse response) {
						if(response.isSuccess()){
							getView().OnUpdateSuccess();
						}else {
							getView().onConnectError(
									ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
						}
					}
				});
		request.setGenericType(UserInfoResponse.class);
		addRequestQueue(request);
	}

	/**
	 * All tags travel as a single string, and an empty string becomes "(empty)".
	 */
	public void updateStudioTags(String tags){
		JSONObject jsonObject = new JSONObject();
		try {
			if(TextUtils.isEmpty(tags)){
				jsonObject.put("tags", "(empty)");
			}else {
				jsonObject.put("tags", tags);
			}
			updateStudioInfo(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared sender for studio field edits. It posts the studio sid and the JSON content to the
	 * studio manager endpoint, and turns both network errors and failure codes into
	 * OnUpdateFailed. It reads studioInfo directly, so initData must have run with a studio page.
	 */
	private void updateStudioInfo(String content){
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.studio.manager");
		Map<String, String> params = new HashMap<>();
		params.put("sid", studioInfo.getSid());
		params.put("content", content);
		CommonRequest<StudioInfoResponse> request =
				new CommonRequest<StudioInfoResponse>(url, params,
						new HLRequestListener<StudioInfoResponse>() {
					@Override
					public void onError(VolleyError volleyError, String error) {
						getView().OnUpdateFailed();
					}

					@Override
					public void onResponse(StudioInfoResponse response) {
						if(response.isSuccess()){
							getView().OnUpdateSuccess();
						}else {
							getView().OnUpdateFailed();
						}
					}
				});
		request.setGenericType(StudioInfoResponse.class);
		addRequestQueue(request);
	}

	/**
	 * Sent under the "psignature" key, and an empty value becomes "(empty)".
	 */
	public void updateStudioPSignature(String content){
		JSONObject jsonObject = new JSONObject();
		try {
			if(TextUtils.isEmpty(content)){
				jsonObject.put("psignature", "(empty)");
			}else {
				jsonObject.put("psignature", content);
			}
			updateStudioInfo(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The QQ value is sent as given, with no placeholder for empty input.
	 */
	public void updateStudioQQ(String content){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("qq", content);
			updateStudioInfo(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent under the "wx" key as given, with no placeholder for empty input.
	 */
	public void updateStudioWechat(String content){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("wx", content);
			updateStudioInfo(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
