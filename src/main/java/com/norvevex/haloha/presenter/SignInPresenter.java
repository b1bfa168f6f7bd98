/*
 * Handles sign-in. requestLogin posts the given parameters to the login service, saves the
 * returned user through ShareDataManager and tells the view to enter the main screen. checkAccount
 * sends an account number the same way. In both methods a request error also hides loading and
 * calls enterMain, so the view moves on after either outcome.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.UserInfoRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.UserInfoResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

/**
 * The user login logic.
 */
public class SignInPresenter extends IPresenter<SignInView> {

    @Override
    public void start(Bundle savedInstanceState, Bundle extras) {
        super.start(savedInstanceState, extras);
    }

    private void initUrl() {

    }

    /**
     * 登录
     * @param params
     */
    public void requestLogin(HashMap<String, String> params){
        mView.showLoading("hl.ui.login");
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.login");

        addRequestQueue(new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>(){
            @Override
            public void onError(VolleyError error,String url) {
                mView.hideLoading();

                mView.enterMain();
            }

            @Override
            public void onResponse(UserInfoResponse response) {
                if(response == null ) return;
                mView.hideLoading();

                // The user is saved before enterMain runs, so it is already in ShareDataManager
                // when the view switches.
                ShareDataManager.getDefault().saveUserInfo(response.getData());
                mView.enterMain();
            }
        }) );
    }

    public void checkAccount(String account){
        HashMap<String, String> params = new HashMap<String, String>();
        // The account is sent under the haloha_no key; unlike in requestLogin, the reply's data is
        // not stored.
        params.put("haloha_no", account);
        mView.showLoading("");

        String url = "http://";
        addRequestQueue(new UserInfoRequest(url, params, new HLRequestListener<UserInfoResponse>(){
            @Override
            public void onError(VolleyError error,String url) {
                mView.hideLoading();
                mView.enterMain();
            }

            @Override
            public void onResponse(UserInfoResponse response) {
                if (response == null) return;
                mView.hideLoading();

                mView.enterMain();
            }
        }));
    }

}
