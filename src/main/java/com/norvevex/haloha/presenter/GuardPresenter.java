/*
 * Sends a guard request for one work at a chosen price and reports the outcome to an HLView.
 * initData must run before guardWork, because initData reads from the extra bundle the work whose
 * id is sent. A successful reply calls onWorkGuard; otherwise the reply code is localized and
 * passed to onError. A transport failure goes to onConnectError with its message.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.FansListResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public class GuardPresenter extends IPresenter<HLView> {

  private Work work;

  @Override public void initData(Bundle intentExtra, Bundle extra) {
    super.initData(intentExtra, extra);

    // Stores the work whose id guardWork later sends as work_id.
    work = extra.getParcelable("nl.key.parcelable");
  }

  @Override public void start(Bundle savedInstanceState, Bundle bundle) {
    super.start(savedInstanceState, bundle);
  }

  public void guardWork(String price) {

    String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.work.guard");

    Map<String, String> params = new HashMap<>();
    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
    // Without a signed-in user the call returns without notifying the view.
    if (null == userInfo) {
      return;
    }
    params.put("haloha_id", userInfo.getHaloha_id());
    params.put("work_id", work.getWid());
    params.put("price", price);

    // The reply is parsed as FansListResponse, but only its success flag and code are read.
    CommonRequest<FansListResponse> request = new CommonRequest<>(url, params,
        new HLRequestListener<FansListResponse>() {
          @Override public void onResponse(FansListResponse np) {
            getView().hideLoading();

            if (np.isSuccess()) {
              getView().onWorkGuard();
            } else {
              getView().onError(ConfigurationManager.NLConfigurations.NLLocalization.getString(np.getCode()));
            }
          }

          @Override public void onError(VolleyError volleyError, String message) {
            getView().onConnectError(message);
          }
        });
    request.setGenericType(FansListResponse.class);
    addRequestQueue(request);
  }
}
