/*
 * Callbacks through which RegisterPresenter delivers account replies, security-code outcomes and
 * studio info to the screen.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.StudioInfoResponse;
import com.norvevex.haloha.response.UserInfoResponse;

public interface RegisterView extends IView{
	
	void onRegisterResponse(UserInfoResponse result);
	void getCodeFailed();
	void codeGeted();
	void onStudioInfoResponse(StudioInfoResponse result);

}
