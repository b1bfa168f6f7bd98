/*
 * Callback contract shared by several presenters: every method except onError has an empty default
 * body, so a view overrides only the replies it handles and the rest are ignored. The compiler
 * picks among the many response overloads by the declared type of the argument.
 * GoodDetailPresenter calls response(BillInfoResponse) and onError, and GuardPresenter calls
 * onWorkGuard and onError.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.ActivityListResponse;
import com.norvevex.haloha.response.BannerListResponse;
import com.norvevex.haloha.response.BillInfoResponse;
import com.norvevex.haloha.response.ChainInfoResponse;
import com.norvevex.haloha.response.CoinListResponse;
import com.norvevex.haloha.response.GoodListResponse;
import com.norvevex.haloha.response.OrderInfoResponse;
import com.norvevex.haloha.response.OrderListResponse;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;

public interface HLView extends IView {

  default void response(WorkListResponse workListResponse) {

  }

  default void response(WorkResponse workResponse) {

  }

  default void response(BillInfoResponse billInfoResponse) {}

  default void response(UserInfoResponse userInfoResponse) {}

  default void response(CoinListResponse npResponse) {

  }

  default void onWorkLiked(boolean hasLiked) {

  }

  default void onWorkGuard() {}

  default void onLikeSuccess(boolean hasLiked) {

  }

  /**
   * The only abstract method here, so every implementing view must handle error text.
   */
  void onError(String message);

  default void response(ChainInfoResponse response) {}

  default void response(OrderListResponse response) {}

  default void response(UserInfoListResponse response) {}

  default void response(ActivityListResponse response) {}

  default void response(BannerListResponse response) {}

  default void response(GoodListResponse response) {}

  /**
   * Unlike the response overloads, this one takes an extra string alongside the order info.
   */
  default void onResponse(OrderInfoResponse response, String s) {}
}
