/*
 * Callbacks SearchPresenter uses to hand over a page of user results and the reply to a follow or
 * unfollow.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.FriendListResponse;
import com.norvevex.haloha.response.UserInfoResponse;

public interface SearchFriendView extends IView{
	public void response(FriendListResponse response);

        public void onPersonStatus(UserInfoResponse response);
}
