/*
 * Requests upload signatures and media actions from the server for a user's works and for a
 * studio's slideshow, master works, service menu and mien sections, and moves a work between
 * collections. Each submit method optionally shows a loading message and stops if no user is
 * logged in. It then adds fields to the caller's params map and hands off to managerWork or
 * managerMedia. managerWork reports one sign through onUploadSuccess, and managerMedia reports a
 * list through onMediaSignGeted. initData must run first, because it creates the upload client and
 * reads studioInfo, which supplies the "sid" field.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.WorkListSignResponse;
import com.norvevex.haloha.response.WorkSignResponse;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitWorksPresenter extends IPresenter<SubmitWorksView> {

    /**
     * Qiniu upload client, created in initData with a FixedZone.zone1 configuration.
     */
    private UploadManager uploadManager;

    /**
     * Set to the image count and reset to zero by submitWorks and submitSlideMedias.
     */
    private int workSize;
    private int number;
    /**
     * Read from the intent; only used when it is a StudioInfo, to add its sid to requests.
     */
    private Parcelable studioInfo;
    /**
     * Latest single sign from managerWork, overwritten on every successful response that carries
     * data.
     */
    private SubmitWorkSign mSigns;

    /**
     * intentData must be non-null, since getParcelable is called on it directly.
     */
    @Override
    public void initData(Bundle savedState, Bundle intentData) {
        super.initData(savedState, intentData);

        Configuration configuration = new Configuration.Builder().zone(FixedZone.zone1).build();

        uploadManager = new UploadManager(configuration);
        studioInfo = intentData.getParcelable("nl.key.parcelable");
    }

    /**
     * The caller's params map is modified in place, and images is read only for its size; isShow
     * affects only whether loading is shown, because the response handlers hide it in most
     * outcomes.
     */
    public void submitWorks(final List<Image> images, HashMap<String, String> params, boolean isShow) {

        if (isShow) {
            getView().showLoading(NLLocalization.getString("hl.ui.uploading"));
        }

        // With no logged-in user, nothing is sent and any loading message shown above is hidden
        // again.
        if (ShareDataManager.getDefault().getUserInfo() == null) {
            if (isShow) {
                getView().hideLoading();
            }
            return;
        }

        workSize = images.size();
        number = 0;

        params.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
        managerWork(params, NLConfigurations.getUrl("hl.service.publishworks"));
    }

    /**
     * Builds "content" as a JSON array with one object per image in list order, e.g. [image,
     * video] gives [{"wtype":"image"},{"wtype":"video"}], and expects a list of signs back.
     */
    public void submitSlideMedias(final List<Image> images, HashMap<String, String> params, boolean isShow) {
        if (isShow) {
            getView().showLoading(NLLocalization.getString("hl.ui.uploading"));
        }

        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }

        workSize = images.size();
        number = 0;
        // Without a StudioInfo, the request goes out with no sid.
        if (studioInfo != null && studioInfo instanceof StudioInfo) {
            params.put("sid", ((StudioInfo) studioInfo).getSid());
        }
        params.put("action", "add");

        JSONArray jsarr = new JSONArray();
        for (Image image : images) {
            JSONObject jsob = new JSONObject();
            // If put throws, that image's object is not added, so the array can be shorter than
            // images.
            try {
                jsob.put("wtype", image.isVideo() ? "video" : "image");
                jsarr.put(jsob);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("content", jsarr.toString());
        managerMedia(params, NLConfigurations.getUrl("hl.service.studio.slideshowmgr"));
    }

    public void submitMasterMedias(final List<Image> images, HashMap<String, String> params, boolean isShow) {
        if (isShow) {
            getView().showLoading(NLLocalization.getString("hl.ui.uploading"));
        }

        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }

        if (studioInfo != null && studioInfo instanceof StudioInfo) {
            params.put("sid", ((StudioInfo) studioInfo).getSid());
        }
        params.put("action", "add");
        managerWork(params, NLConfigurations.getUrl("hl.service.studio.masterworksmgr"));
    }

    /**
     * Shares the master works endpoint with submitMasterMedias but sends action "del" and routes
     * through managerMedia, so the result arrives as a list.
     */
    public void deleteMasterMedias(final List<Image> images, HashMap<String, String> params, boolean isShow) {
        if (isShow) {
            getView().showLoading(NLLocalization.getString("hl.ui.uploading"));
        }

        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }

        if (studioInfo != null && studioInfo instanceof StudioInfo) {
            params.put("sid", ((StudioInfo) studioInfo).getSid());
        }
        params.put("action", "del");
        managerMedia(params, NLConfigurations.getUrl("hl.service.studio.masterworksmgr"));
    }

    public void submitCollectionMedias(final List<Image> images, HashMap<String, String> params, boolean isShow) {
    }

    /**
     * Same shape as submitMasterMedias but targets the studio service endpoint.
     */
    public void submitMenuMedias(final List<Image> images, HashMap<String, String> params, boolean isShow) {
        if (isShow) {
            getView().showLoading(NLLocalization.getString("hl.ui.uploading"));
        }

        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }

        if (studioInfo != null && studioInfo instanceof StudioInfo) {
            params.put("sid", ((StudioInfo) studioInfo).getSid());
        }
        params.put("action", "add");
        managerWork(params, NLConfigurations.getUrl("hl.service.studio.servicemgr"));
    }

    /**
     * Same shape as submitMasterMedias but targets the studio miens endpoint.
     */
    public void submitMienMedias(final List<Image> images, HashMap<String, String> params, boolean isShow) {
        if (isShow) {
            getView().showLoading(NLLocalization.getString("hl.ui.uploading"));
        }

        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }

        if (studioInfo != null && studioInfo instanceof StudioInfo) {
            params.put("sid", ((StudioInfo) studioInfo).getSid());
        }
        params.put("action", "add");
        managerWork(params, NLConfigurations.getUrl("hl.service.studio.miensmgr"));
    }

    /**
     * Sends params to url and expects one sign; success with data stores it and calls
     * onUploadSuccess without hiding loading, while every other outcome hides it.
     */
    private void managerWork(HashMap<String, String> params, String url) {
        HLRequestListener<WorkSignResponse> listener = new HLRequestListener<WorkSignResponse>() {
            @Override
            public void onResponse(WorkSignResponse response) {
                if (response.isSuccess()) {
                    SubmitWorkSign sign = response.getData();
                    // A successful response with no data is reported as a generic system error.
                    if (sign == null) {
                        getView().hideLoading();
                        getView().onConnectError(NLLocalization.getString("hl.ui.error.system"));
                        return;
                    }
                    mSigns = sign;
                    getView().onUploadSuccess(sign);
                } else {
                    // The server's response code doubles as the localization key for the error
                    // text.
                    getView().onConnectError(NLLocalization.getString(response.getCode()));
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(VolleyError volleyError, String code) {
                getView().hideLoading();
                getView().onConnectError(code);
            }
        };

        // The generic type set on the request matches the listener's response class.
        CommonRequest<WorkSignResponse> request = new CommonRequest<>(url, params, listener);
        request.setGenericType(WorkSignResponse.class);
        addRequestQueue(request);
    }

    /**
     * Like managerWork, but the data is a list of signs and loading is hidden before it is
     * delivered.
     */
    private void managerMedia(HashMap<String, String> params, String url) {
        HLRequestListener<WorkListSignResponse> listener = new HLRequestListener<WorkListSignResponse>() {
            @Override
            public void onResponse(WorkListSignResponse response) {
                if (response.isSuccess()) {
                    // Unchecked cast; the parsed data is assumed to be an ArrayList.
                    ArrayList<SubmitWorkSign> signList = (ArrayList<SubmitWorkSign>) response.getData();
                    if (signList == null) {
                        getView().hideLoading();
                        getView().onConnectError(NLLocalization.getString("hl.ui.error.system"));
                        return;
                    }

                    getView().hideLoading();
                    getView().onMediaSignGeted(signList);

                } else {
                    getView().onConnectError(NLLocalization.getString(response.getCode()));
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(VolleyError volleyError, String code) {
                getView().hideLoading();
                getView().onConnectError(code);
            }
        };

        CommonRequest<WorkListSignResponse> request = new CommonRequest<>(url, params, listener);
        request.setGenericType(WorkListSignResponse.class);
        addRequestQueue(request);
    }

    /**
     * Moves a work between collections. haloha_id comes from the work, not the current user, and
     * params is modified in place.
     */
    public void tansferToCollection(WorkCollection collection, Work work, HashMap<String, String> params) {
        // A null collection or work returns silently with no view callback.
        if (collection == null) {
            return;
        }

        if (work == null) {
            return;
        }

        params.put("haloha_id", work.getHaloha_id());
        String url = NLConfigurations.getUrl("hl.service.collection.worksmgr");
        params.put("action", "move");

        // The JSON is built from params after haloha_id and action are set, so content also
        // carries them, e.g.
        // {"haloha_id":..,"action":"move","wid":..,"from":A,"to":B,"republish":true}.
        JSONObject jsob = new JSONObject(params);

        try {
            jsob.put("wid", work.getWid());
            jsob.put("from", work.getPid());
            jsob.put("to", collection.getPid());
            jsob.put("republish", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Moving to the collection the work is already in reports an error and sends nothing.
        // params has already gained haloha_id and action at this point.
        if (TextUtils.equals(work.getPid(), collection.getPid())) {
            getView().onConnectError(NLLocalization.getString("theSameCollection"));
            return;
        }

        params.put("content", jsob.toString());

        HLRequestListener<CollectionResponse> listener = new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // An empty list tells the view the move finished, reusing the same callback as
                    // the media requests.
                    getView().onMediaSignGeted(new ArrayList<SubmitWorkSign>());
                } else {
                    getView().onConnectError(NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError volleyError, String code) {
                // Network errors only report the raw code here.
                getView().onConnectError(code);
            }
        };
        CommonRequest<CollectionResponse> request = new CommonRequest<>(url, params, listener);
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }
}
