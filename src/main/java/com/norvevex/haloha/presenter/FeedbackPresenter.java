/*
 * Sends user feedback, or a complaint about a work, to the server, then uploads the attached
 * images through QiNiuUploadManager and tells the FeedbackView once every upload has succeeded.
 * Both submitFeedback and report build a form map and post it with CommonRequest. On a successful
 * reply they pass the returned image signatures to submitWorksToQiNiu, which starts one upload per
 * image. The fields workSize and number are shared by both entry points: each call resets them,
 * and each upload callback counts up until the count equals the image count. With no images,
 * success is reported as soon as the server replies.
 */
package com.norvevex.haloha.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.application.manager.QiNiuUploadManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.ImageSign;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.ImageSignResponse;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackPresenter extends IPresenter<FeedbackView> {

  /**
   * Number of images in the current submission; each submitFeedback or report call resets it, and
   * the upload callback compares number against it.
   */
  private int workSize;
  /**
   * Uploads finished so far; with 3 images, onUploadSuccess fires on the third success, when
   * number reaches workSize.
   */
  private int number;

  public void submitFeedback(String content, String phone, List<Image> datas) {

    getView().showLoading(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.uploading"));

    Map<String, String> params = new HashMap<>();

    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();

    if (userInfo != null) {
      params.put("haloha_id", userInfo.getHaloha_id());
    }

    params.put("content", content);

    if (!TextUtils.isEmpty(phone)) {
      params.put("contact", phone);
    }

    // A null list counts as zero images, so img_count is sent as 0 and the server reply alone
    // completes the flow.
    workSize = datas != null ? datas.size() : 0;
    number = 0;

    params.put("img_count", String.valueOf(workSize));

    params.put("device_info", DeviceManager.NLDevices.getDeviceInfo());

    String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.feedback");

    HLRequestListener<ImageSignResponse> listener = new HLRequestListener<ImageSignResponse>() {

      @Override public void onResponse(ImageSignResponse response) {
        if (!response.isSuccess()) {
          getView().hideLoading();
          getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
          return;
        }

        // The signature list is cast to ArrayList; submitWorksToQiNiu pairs its i-th entry with
        // the i-th image.
        ArrayList<ImageSign> imageSignList = (ArrayList<ImageSign>) response.getData();



        if (datas == null || datas.size() == 0) {
          getView().hideLoading();
          getView().onUploadSuccess(null);
        } else {
          submitWorksToQiNiu(datas, imageSignList);
        }
      }

      // A network error only closes the loading indicator; the view gets no message.
      @Override public void onError(VolleyError volleyError, String message) {
        getView().hideLoading();
      }
    };

    CommonRequest<ImageSignResponse> request = new CommonRequest<>(url, params, listener);
    request.setGenericType(ImageSignResponse.class);
    addRequestQueue(request);
  }

  private void submitWorksToQiNiu(List<Image> images, ArrayList<ImageSign> imageSigns) {
    // Missing images or signatures end the loading state without any success callback.
    if (images == null || images.size() == 0 || imageSigns == null ||
        imageSigns.size() == 0) {
      getView().hideLoading();
      return;
    }
    // Each image key is sent with the key and sig at the same index in imageSigns; all uploads
    // start here and finish asynchronously in any order.
    for (int i = 0; i < images.size(); i++) {
      submitWork(images.get(i).getKey(), imageSigns.get(i).getKey(), imageSigns.get(i).getSig());
    }
  }

  private void submitWork(String token, String key, String sig) {
    QiNiuUploadManager.getDefault()
        .submitWork(token, key, sig, new UpCompletionHandler() {
          @Override
          public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {

            // Only successes increment number, so a single failure keeps the count below workSize
            // and no success callback follows.
            if (responseInfo.isOK()) {
              Log.i("qiniu", "Upload Success");
              number++;

              if (number == workSize) {
                getView().hideLoading();
                getView().onUploadSuccess(null);
              }
            } else {
              Log.i("qiniu", "Upload Fail");
              getView().hideLoading();
            }
          }
        });
  }

  /**
   * Same flow as submitFeedback but against the complaint endpoint, sending work_id instead of
   * contact and device info, with an empty loading text.
   */
  public void report(String workId, String content, List<Image> datas) {
    getView().showLoading("");

    Map<String, String> params = new HashMap<>();

    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();

    if (userInfo != null) {
      params.put("haloha_id", userInfo.getHaloha_id());
    }

    params.put("content", content);

    workSize = datas != null ? datas.size() : 0;
    number = 0;

    params.put("img_count", String.valueOf(workSize));

    params.put("work_id", workId);

    String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.complaint");

    HLRequestListener<ImageSignResponse> listener = new HLRequestListener<ImageSignResponse>() {

      @Override public void onResponse(ImageSignResponse response) {
        if (!response.isSuccess()) {
          getView().hideLoading();
          getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
          return;
        }

        ArrayList<ImageSign> imageSignList = (ArrayList<ImageSign>) response.getData();

        if (datas == null || datas.size() == 0) {
          getView().hideLoading();
          getView().onUploadSuccess(null);
        } else {
          submitWorksToQiNiu(datas, imageSignList);
        }
      }

      @Override public void onError(VolleyError volleyError, String message) {
        getView().hideLoading();
      }
    };

    CommonRequest<ImageSignResponse> request = new CommonRequest<>(url, params, listener);
    request.setGenericType(ImageSignResponse.class);
    addRequestQueue(request);
  }
}
