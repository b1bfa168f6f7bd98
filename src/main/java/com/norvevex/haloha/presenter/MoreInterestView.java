/*
 * Receives follower pages and the result of each follow or unfollow from MoreInterestPresenter.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;

public interface MoreInterestView extends IView {
    void response(UserInfoListResponse response);

    void onPersonStatus(UserInfoResponse response);
}
