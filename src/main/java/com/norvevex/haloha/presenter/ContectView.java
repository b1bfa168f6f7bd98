/*
 * Callback through which ContactPresenter delivers friend list replies to its view.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.FriendListResponse;

public interface ContectView extends IView {

    void response(FriendListResponse response);

}
