/*
 * Presenter for a goods detail screen that reads a page and a good from the start bundle and sends
 * two requests: a paged friend coin ranking and an order submission. Both requests first look up
 * the current user and return silently when there is none. They then fill in the haloha id, a page
 * number and a page size, taking the size from configuration or defaulting to 15. Every reply
 * hides the loading indicator. A successful order goes to HLView.response(BillInfoResponse) and a
 * failed one goes to onError.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Good;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.BillInfoResponse;
import com.norvevex.haloha.response.CoinRankResponse;
import com.norvevex.haloha.response.GoodListResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GoodDetailPresenter extends IPresenter<HLView> {
  private GoodListResponse goodListResponse;
  private SecondActivity.Page page;

  private Good good;

  /**
   * Expects a non-null bundle carrying the page under hl.key.page and the good under
   * nl.key.parcelable.
   */
  @Override
  public void start(Bundle savedInstanceState, Bundle bundle) {
    super.start(savedInstanceState, bundle);
    page = (SecondActivity.Page) bundle.getSerializable("hl.key.page");
    good = bundle.getParcelable("nl.key.parcelable");
  }

  public void loadNextPage() {

  }

  /**
   * pageNumber is sent as pn exactly as given, with no range check.
   */
  public void getFriendRankList(int pageNumber) {
    String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.hbfriendrank");
    String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.service.hbfriendrank", "pageSize");
    Map<String, String> params = new HashMap<>();
    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
    if (null == userInfo) {
      return;
    }
    params.put("haloha_id", userInfo.getHaloha_id());
    params.put("pn", String.valueOf(pageNumber));
    // An empty config value falls back to 15 items per page.
    params.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);

    CommonRequest<CoinRankResponse> request = new CommonRequest<>(
            url,
            params,
            new HLRequestListener<CoinRankResponse>() {
              @Override
              public void onResponse(CoinRankResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                  // A successful ranking reply is passed to isRightData together with the stored
                  // goodListResponse; an unsuccessful one is dropped after loading is hidden.
                  isRightData(goodListResponse, response);
                  return;

                }

              }

              @Override
              public void onError(VolleyError volleyError, String message) {
                getView().hideLoading();
              }
            });
    request.setGenericType(CoinRankResponse.class);
    addRequestQueue(request);
  }

  /**
   * Puts halohaId, pn and ps into the caller's map before sending it, so this call changes the
   * HashMap the caller passed in.
   */
  public void submitOrder(@NotNull HashMap<String, String> hashMap) {
    String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.submit.order");
    String pageSize = ConfigurationManager.NLConfigurations.getParam("hl.feed.submit.order", "pageSize");
    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
    if (null == userInfo) {
      return;
    }
    hashMap.put("halohaId", userInfo.getHaloha_id());
    // pn carries the string form of the page read in start; String.valueOf turns a missing page
    // into the text null.
    hashMap.put("pn", String.valueOf(page));
    hashMap.put("ps", TextUtils.isEmpty(pageSize) ? "15" : pageSize);

    CommonRequest<BillInfoResponse> request = new CommonRequest<>(
            url,
            hashMap,
            new HLRequestListener<BillInfoResponse>() {
              @Override
              public void onResponse(BillInfoResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                  getView().response(response);
                  return;
                } else {
                  // Any unsuccessful reply shows the same fixed failure text rather than a message
                  // looked up from the reply code.
                  getView().onError("兑换失败");
                }
              }

              @Override
              public void onError(VolleyError volleyError, String message) {
                getView().hideLoading();
              }
            });
    request.setGenericType(BillInfoResponse.class);
    addRequestQueue(request);
  }

  public void refresh() {}

}
