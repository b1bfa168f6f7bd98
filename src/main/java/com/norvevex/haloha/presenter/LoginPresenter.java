/*
 * Sends login, third-party login, profile update and avatar upload requests with UserInfoRequest
 * and drives the LoginActivity view. Each method first shows a localized loading message, then
 * hides it and either forwards the result or moves on through enterMain. Both login paths post to
 * the same configured login URL; they differ in where the login source passed to trackLogin comes
 * from.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.UserInfoRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.HashMap;

public class LoginPresenter extends IPresenter<LoginActivity> {

    @Override
    public void start(Bundle savedInstanceState, Bundle intentBundle) {
        super.start(savedInstanceState, intentBundle);
    }

    /**
     * 登录请求
     *
     * @param params
     */
    public void requestLogin(HashMap<String, String> params) {
        // Any response, whatever its content, is passed to onUserInfoResponse, and errors call
        // onConnectError. trackLogin gets "hl" and the outcome either way.
        mView.showLoading(NLConfigurations.NLLocalization.getString("hl.ui.login"));
        String url = NLConfigurations.getUrl("hl.service.login");
        UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                mView.hideLoading();
                mView.onUserInfoResponse(response);
                trackLogin("hl", true);
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                mView.hideLoading();
                mView.onConnectError();
                trackLogin("hl", false);
            }
        });
        addRequestQueue(request);
    }

    /**
     * 通过第三方平台注册或登录
     *
     * @param params
     */
    public void registerOrLoginThroughThirdPart(final HashMap<String, String> params) {
        // params must carry "come_from", which gives the login source for trackLogin on both
        // outcomes.
        mView.showLoading(NLConfigurations.NLLocalization.getString("hl.ui.login"));
        String url = NLConfigurations.getUrl("hl.service.login");

        UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                // A null response leaves the loading message showing and calls nothing else.
                if (response != null) {
                    mView.hideLoading();
                    mView.onUserInfoResponse(response);
                    trackLogin(params.get("come_from"), true);
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                // On failure the view still goes to the main screen instead of reporting an error.
                mView.hideLoading();
                mView.enterMain();
                trackLogin(params.get("come_from"), false);
            }
        });
        addRequestQueue(request);
    }

    /**
     * A non-null response and a failure both hide loading and enter the main screen, so the
     * outcome is not shown to the user.
     */
    public void updateInfo(HashMap<String, String> params) {
        mView.showLoading(NLConfigurations.NLLocalization.getString("hl.ui.change.info"));
        String url = "http://";
        UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                if (response != null) {
                    mView.hideLoading();
                    mView.enterMain();
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                mView.hideLoading();
                mView.enterMain();
            }
        });
        addRequestQueue(request);
    }

    /**
     * Handles outcomes like updateInfo: either way the view moves on to the main screen.
     */
    public void uploadAvatar(HashMap<String, String> params) {
        mView.showLoading(NLConfigurations.NLLocalization.getString("hl.ui.change.avatar"));
        String url = "http://api.app.example/account/uploadAvatar.action";
        UserInfoRequest request = new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                if (response != null) {
                    mView.hideLoading();
                    mView.enterMain();
                }
            }

            @Override
            public void onError(VolleyError volleyError, String error) {
                mView.hideLoading();
                mView.enterMain();
            }
        });
        addRequestQueue(request);
    }

    private void initUrl() {
    }

    private void trackLogin(String comeFrom, boolean success) {
        
    }
}
