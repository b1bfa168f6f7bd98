package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.FansListResponse;
import com.norvevex.haloha.response.UserInfoResponse;

/**
 * View for a fans list screen; receives the list response and a user's follow status.
 */
public interface FansView extends IView {

  /**
   * http responses
   * @param fansListResponse fans
   */
  void response(FansListResponse fansListResponse);

  /**
   * attention status
   * @param userInfoResponse response
   */
  void onPersonStatus(UserInfoResponse userInfoResponse);
}
