/*
 * Sends a password change built from caller-supplied parameters and moves the view through
 * loading, success and failure. changePassword shows a localized loading message and posts the map
 * to the configured endpoint. On success it stores the returned user info before hiding the loader
 * and entering the main screen. A rejected response hides the loader and shows the localized text
 * for its response code, while a transport error only hides the loader.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.UserInfoRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.fragment.ChangePasswordFragmentPhone;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ChangePasswordPresenter extends IPresenter<ChangePasswordFragmentPhone>{

    @Override
    public void start(Bundle bundle, Bundle modelData) {
        super.start(bundle, modelData);
    }

    public void changePassword(HashMap<String, String> map){
        mView.showLoading(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.reset.password"));
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.changepasswd");

        UserInfoRequest request = new UserInfoRequest(url, map, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                if(response.isSuccess()){
                    // Saving before enterMain means the next screen can read the updated user info
                    // from ShareDataManager.
                    ShareDataManager.getDefault().saveUserInfo(response.getData());
                    mView.hideLoading();
                    mView.enterMain();
                }else{
                    mView.hideLoading();
                    mView.onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                mView.hideLoading();
            }
        });

        addRequestQueue(request);
    }

    private void initUrl() {

    }
}
