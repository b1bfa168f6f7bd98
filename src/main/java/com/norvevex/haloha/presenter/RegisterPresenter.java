/*
 * Sends account requests to endpoints looked up by key in ConfigurationManager and delivers each
 * result to the RegisterView. The requests are register, password reset, security code, phone
 * bind, contact add and studio info. Each public method wraps the caller's map in a request with
 * an anonymous listener and hands it to addRequestQueue from IPresenter. The listener then calls
 * back into the view. register, forgetPassword, bindPhone and addContact share one listener shape:
 * a non-null reply hides loading and goes to onRegisterResponse, and a transport error only hides
 * loading. The presenter keeps no fields, so the methods can be called in any order.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.UserInfoRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.StudioInfoResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterPresenter extends IPresenter<RegisterView>{
	

	public RegisterPresenter() {
		super();
	}

	@Override
	public void initData(Bundle savedInstanceState, Bundle arguments) {
		super.initData(savedInstanceState, arguments);
	}
	
	/**
	 * A localized loading message is shown before the request is queued. The outcome goes to
	 * trackSignUp: true only for a non-null reply, false for a null reply or a transport error.
	 */
	public void register(final HashMap<String, String> params){
		mView.showLoading(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.register"));
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.register");
		UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {

			@Override
			public void onResponse(UserInfoResponse response) {
				if(response != null){
					mView.hideLoading();
					trackSignUp(true);
					mView.onRegisterResponse(response);
				} else {
					trackSignUp(false);
				}
				
			}

			@Override
			public void onError(VolleyError error, String msg) {
				mView.hideLoading();
				trackSignUp(false);
			}
		});
		
		addRequestQueue(request);
	}

	/**
	 * Same flow as register, but with a reset-password loading message and no sign-up tracking.
	 * Reset replies arrive on the same onRegisterResponse callback as registration.
	 */
	public void forgetPassword(final HashMap<String, String> params){
		mView.showLoading(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.reset.password"));
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.forgotpassword");
		UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {

			@Override
			public void onResponse(UserInfoResponse response) {
				if(response != null){
					mView.hideLoading();
					mView.onRegisterResponse(response);
				}
				
			}

			@Override
			public void onError(VolleyError error, String msg) {
				mView.hideLoading();
			}
		});
		
		addRequestQueue(request);
	}
	
	/**
	 * Unlike the four user-info requests around it, this one checks the reply's isSuccess flag.
	 * Success hides loading and calls codeGeted. A server failure looks up response.getCode() in
	 * NLLocalization and passes the text to onConnectError. A null reply is ignored, and a
	 * transport error hides loading and calls getCodeFailed.
	 */
	public void getCode(final HashMap<String, String> params){
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.security.code");
		UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {

			@Override
			public void onResponse(UserInfoResponse response) {
				 if (response == null) {
                     return;
                 }
				if (response.isSuccess()) {
					mView.hideLoading();
					mView.codeGeted();
				}else{
					mView.onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
				}
				
			}

			@Override
			public void onError(VolleyError error, String msg) {
				mView.hideLoading();
				mView.getCodeFailed();
			}
		});
		
		addRequestQueue(request);
	}
	
	private void trackSignUp(boolean success) {
	  
	}

	/**
	 * No loading message is shown here, though both callbacks hide loading, so a caller that wants
	 * one shows it before calling.
	 */
	public void bindPhone(final HashMap<String, String> params){
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.bind");
		UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {

			@Override
			public void onResponse(UserInfoResponse response) {
				if(response != null){
					mView.hideLoading();
					mView.onRegisterResponse(response);
				}
				
			}

			@Override
			public void onError(VolleyError error, String msg) {
				mView.hideLoading();
			}
		});
		
		addRequestQueue(request);
	}
	
	/**
	 * Same pattern as bindPhone, sent to the contact endpoint key.
	 */
	public void addContact(final HashMap<String, String> params){
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.contact");
		UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {

			@Override
			public void onResponse(UserInfoResponse response) {
				if(response != null){
					mView.hideLoading();
					mView.onRegisterResponse(response);
				}
				
			}

			@Override
			public void onError(VolleyError error, String msg) {
				mView.hideLoading();
			}
		});
		
		addRequestQueue(request);
	}
	
	/**
	 * Mutates the caller's map. For example, {name=A} becomes {name=A, sid=<sid>,
	 * content={"name":"A"}}.
	 */
	public void bindStudioInfo(HashMap<String, String> params, String sid){
		// The JSON snapshot is taken before sid and content are added, so content holds only the
		// entries the caller passed in.
		JSONObject object = new JSONObject(params);
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.studio.manager");
		params.put("sid", sid);
		params.put("content", object.toString());
		CommonRequest<StudioInfoResponse> request = new CommonRequest<StudioInfoResponse>(url, params, new HLRequestListener<StudioInfoResponse>() {

			@Override
			public void onError(VolleyError error, String msg) {
				getView().onConnectError(msg);
			}

			@Override
			public void onResponse(StudioInfoResponse response) {
				// isSuccess decides between onStudioInfoResponse and a localized error built from
				// the reply's code.
				if(response.isSuccess()){
					getView().onStudioInfoResponse(response);
				}else {
					getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
				}
			}
		});
		// The response class is passed explicitly, in addition to the generic type argument.
		request.setGenericType(StudioInfoResponse.class);
		addRequestQueue(request);
	}
	private void initUrl() {
		 
		
	}

}
