/*
 * Keeps a saved list of SubmitWorkSign records for works whose files are being uploaded to Qiniu
 * storage, and sends a worksuploaded request to the server once a sign's files are all in. Each
 * submit method builds a Work, attaches it to the sign, starts one upload per key, adds the sign
 * to localSigns and saves the list under "work_id_local". A timer started in onCreate runs every
 * 30 seconds. On each run it resubmits signs not marked uploading and drops signs that report
 * themselves out of date. A dropped sign whose files were not all uploaded also gets a server
 * delete request. The uploading flag on each sign keeps the timer from starting a second round
 * while one is in flight, and a failed upload or a failed notify request clears it.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.LocalImageInfo;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.NLSResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocalWorkManager extends BaseManager {

    /**
     * Holds only the wid most recently passed to deleteLocalSigns, so each call replaces the
     * previous one. The cancellation signals built by the submit methods and the private
     * uploadMedia compare their sign's wid with it.
     */
    private String cancelWorkId;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // A timer pass collects out-of-date signs here and removes them from localSigns after its
        // loop, because removing inside a for-each over that ArrayList would throw.
        localOutOfDateSigns = new ArrayList<>();
        // Reads back the same key that saveWorkToLocal and deleteOutOfDateSigns write. A null
        // result, meaning nothing was stored, is replaced by an empty list below.
        localSigns = (ArrayList<SubmitWorkSign>) ShareDataManager.getDefault().objectFromNative("work_id_local");
        if (localSigns == null) {
            localSigns = new ArrayList<>();
        }
        // Uploading flags saved by a previous process refer to uploads that no longer run.
        // Clearing them lets the timer resubmit these signs. A fully uploaded sign keeps its flag,
        // so one already reported (or never to be reported) is not reported again.
        for (SubmitWorkSign sign :
                localSigns) {
            if (!sign.isUploadAll()) {
                sign.setUploading(false);
            }
        }
        // The timer starts only after localSigns is ready, because its first run, one second
        // later, iterates that list.
        initTimeTicker();
    }

    private void initTimeTicker() {
        // Each new Timer runs uploadLocalImage on its own background thread, first after 1000 ms
        // and then every 30 000 ms. No reference to it is kept, so nothing in this class cancels
        // it.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                uploadLocalImage();
            }
        }, 1000, 30 * 1000);
    }

    /**
     * Synchronized with the public methods, so a submit or delete call cannot change localSigns
     * during a pass. Signs already uploading are skipped inside submitLocalWorksToQiNiu.
     * deleteOutOfDateSigns runs and saves the list on every pass, even when nothing expired.
     */
    private synchronized void uploadLocalImage() {
        for (SubmitWorkSign sign :
                localSigns) {
            if (!sign.isOutOfDate()) {
                submitLocalWorksToQiNiu(sign);

            } else {
                localOutOfDateSigns.add(sign);
            }
        }
        deleteOutOfDateSigns();
    }

    /**
     * Resumes one sign. If every key is already uploaded, for example when the uploads finished
     * but the notify request failed, only the server is told. Otherwise only the keys not yet
     * marked uploaded are sent again: with three keys of which two are done, one upload starts.
     * The uploading flag set here stays on until a callback or the notify request fails.
     */
    private void submitLocalWorksToQiNiu(SubmitWorkSign sign) {
        if (sign.isUploading()) {
            return;
        }
        sign.setUploading(true);
        if (sign.isUploadAll()) {
            notifyServer(sign);
            return;
        }
        for (int i = 0; i < sign.getKeys().size(); i++) {
            LocalImageInfo localImageInfo = sign.getKeys().get(i);
            if (!localImageInfo.isUploaded()) {
                QiNiuUploadManager.getDefault().submitWork(localImageInfo.getLocalPath(), localImageInfo.getKey(),
                        localImageInfo.getSig(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Each success marks only its own key. isUploadAll turns true only
                                // when the last pending key succeeds, so with two pending keys
                                // only the later success notifies the server.
                                if (info.isOK()) {
                                    Log.i("qiniu", "Upload Success");
                                    localImageInfo.setUploaded(true);
                                    if (sign.isUploadAll()) {
                                        notifyServer(sign);
                                    }
                                } else {
                                    // Clearing the flag lets the next timer pass retry whichever
                                    // keys are still not uploaded. Other uploads of this sign may
                                    // still be running at that point.
                                    sign.setUploading(false);
                                }
                            }
                        }, new UploadOptions(null, null, false,
                                null, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                return false;
                            }
                        }));
            }
        }

    }

    /**
     * Scratch list that is filled and then emptied within a single uploadLocalImage pass.
     */
    private ArrayList<SubmitWorkSign> localOutOfDateSigns;

    /**
     * Fully uploaded signs are removed only locally. Incomplete ones first get a server delete
     * request for their wid. The scratch list is then cleared, and localSigns is saved whether or
     * not anything was removed.
     */
    private void deleteOutOfDateSigns() {
        for (SubmitWorkSign sign :
                localOutOfDateSigns) {
            if (!sign.isUploadAll()) {
                deleteWork(sign.getWid());
            }
            localSigns.remove(sign);
        }
        localOutOfDateSigns.clear();
        ShareDataManager.getDefault().savaWorkSigns("work_id_local", localSigns);
    }

    /**
     * Pending signs shared by the timer thread and callers. Every public method that reads or
     * changes this list, and the timer pass, is synchronized on this manager.
     */
    private ArrayList<SubmitWorkSign> localSigns;

    public static LocalWorkManager getInstance() {
        return (LocalWorkManager) NLManagers.getManager("lib.manager.local.work");
    }

    /**
     * Linear search returning the Work of the first sign with this wid, or null when none matches.
     * notifyServer uses the null result to skip signs that have already been removed.
     */
    public synchronized Work getWorkById(String id) {
        for (SubmitWorkSign sign : localSigns) {
            if (TextUtils.equals(sign.getWid(), id)) {
                return sign.getWork();
            }
        }
        return null;
    }

    /**
     * Delegates to the three-argument overload with notifyServer set to true.
     */
    public synchronized void submitWorksToQiNiu(List<Image> works, final SubmitWorkSign signs) {
        submitWorksToQiNiu(works, signs, true);
    }

    /**
     * For a video, an extra Image keyed by the video path is appended to the work's own image
     * list. signs.getKeys() must then hold one entry per image plus one for the video: three
     * images and a video need four keys, or get(i) throws.
     */
    public synchronized void submitWorksToQiNiu(Work work, final SubmitWorkSign signs) {
        work.setWid(signs.getWid());
        signs.setWork(work);
        ArrayList<Image> imgs = work.getImgs();
        if (work.isVideo()) {
            Image image = new Image();
            image.setKey(work.getVideoUrl());
            imgs.add(image);

        }
        // Each key records its local path so the timer can resume the upload after a restart. The
        // index is copied into a final variable for use in the callback.
        work.setStatus("none");
        signs.setCreateTime(new Date().getTime());
        for (int i = 0; i < imgs.size(); i++) {
            final int index = i;
            signs.getKeys().get(i).setLocalPath(imgs.get(i).getKey());
            QiNiuUploadManager.getDefault().submitWork(imgs.get(i).getKey(), signs.getKeys().get(i).getKey(),
                    signs.getKeys().get(i).getSig(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                Log.i("qiniu", "Upload Success");
                                // imageUploaded and uploadFinish track progress on the sign
                                // itself. The per-key uploaded flag set next is what the resume
                                // path reads.
                                signs.imageUploaded();
                                signs.getKeys().get(index).setUploaded(true);
                                if (signs.uploadFinish()) {
                                    notifyServer(signs);
                                }
                            } else {
                                signs.setUploading(false);
                            }
                        }
                    }, new UploadOptions(null, null, false,
                            null, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            // Uploads of this sign stop once deleteLocalSigns has been called with
                            // its wid, unless a later call has replaced that wid.
                            return isCancell(signs);
                        }
                    }));
        }
        // The sign is added, saved and flagged only after every upload has been started. Because
        // the whole method holds the lock, a timer pass cannot see the sign before it is flagged.
        localSigns.add(signs);
        saveWorkToLocal();
        signs.setUploading(true);
    }

    /**
     * Builds the Work from the given list, which must really be an ArrayList because of the cast.
     * The server is notified on completion only when notifyServer is true. When it is false, the
     * sign stays flagged uploading, and the timer skips it.
     */
    public synchronized void submitWorksToQiNiu(List<Image> works, final SubmitWorkSign signs, boolean notifyServer) {
        Work work = new Work();
        work.setImgs((ArrayList<Image>) works);
        work.setWid(signs.getWid());
        signs.setWork(work);
        work.setStatus("none");
        signs.setCreateTime(new Date().getTime());
        for (int i = 0; i < works.size(); i++) {
            final int index = i;
            signs.getKeys().get(i).setLocalPath(works.get(i).getKey());
            QiNiuUploadManager.getDefault().submitWork(works.get(i).getKey(), signs.getKeys().get(i).getKey(),
                    signs.getKeys().get(i).getSig(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                Log.i("qiniu", "Upload Success");
                                signs.imageUploaded();
                                signs.getKeys().get(index).setUploaded(true);
                                if (signs.uploadFinish() && notifyServer) {
                                    notifyServer(signs);
                                }
                            } else {
                                signs.setUploading(false);
                            }
                        }
                    }, new UploadOptions(null, null, false,
                            null, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return isCancell(signs);
                        }
                    }));
        }
        localSigns.add(signs);
        saveWorkToLocal();
        signs.setUploading(true);
    }

    /**
     * Requires a non-empty list. The first image's video URL is appended to the caller's own list,
     * so the sign needs keys for works.size() after that add. This overload also sets the work
     * type and cid and posts MEDIA_ADDED on RxBus before any upload starts.
     */
    public synchronized void submitVideoToQiNiu(List<Image> works, final SubmitWorkSign signs, boolean notifyServer) {
        Work work = new Work();
        Image image = works.get(0);
        Image videoImage = new Image();
        videoImage.setKey(image.getVideoUrl());
        works.add(videoImage);
        work.setImgs((ArrayList<Image>) works);
        work.setWid(signs.getWid());
        signs.setWork(work);
        work.setWorks_type("video");
        work.setStatus("none");
        signs.setCreateTime(new Date().getTime());
        work.setCid(signs.getCid());
        //rxbus
        RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.MEDIA_ADDED, work));
        for (int i = 0; i < works.size(); i++) {
            final int index = i;
            signs.getKeys().get(i).setLocalPath(works.get(i).getKey());
            QiNiuUploadManager.getDefault().submitWork(works.get(i).getKey(), signs.getKeys().get(i).getKey(),
                    signs.getKeys().get(i).getSig(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                Log.i("qiniu", "Upload Success");
                                signs.imageUploaded();
                                signs.getKeys().get(index).setUploaded(true);
                                if (signs.uploadFinish()) {
                                    notifyServer(signs);
                                }
                            } else {
                                signs.setUploading(false);
                            }
                        }
                    }, new UploadOptions(null, null, false,
                            null, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return isCancell(signs);
                        }
                    }));
        }
        localSigns.add(signs);
        saveWorkToLocal();
        signs.setUploading(true);
    }

    /**
     * Single-file variant: key 0 of the sign receives the image. The sign is stored and flagged
     * before the upload is started in uploadMedia(Image, SubmitWorkSign).
     */
    public synchronized void submitStudioMediaToQiNiu(Image image, SubmitWorkSign signs, boolean notifyServer) {
        Work work = new Work();
        ArrayList<Image> mediaList = new ArrayList<>();
        mediaList.add(image);
        work.setImgs((ArrayList<Image>) mediaList);
        work.setWid(signs.getWid());
        signs.setWork(work);
        work.setStatus("none");
        signs.setCreateTime(new Date().getTime());
        work.setCid(signs.getCid());

        //rxbus
        RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.MEDIA_ADDED, work));
        signs.getKeys().get(0).setLocalPath(image.getKey());
        localSigns.add(signs);
        saveWorkToLocal();
        signs.setUploading(true);
        uploadMedia(image, signs);
    }

    /**
     * On success, marks key 0 and notifies the server without checking any other keys. On failure,
     * clears the flag so the timer's resume path retries key 0 from the local path the caller
     * saved.
     */
    private void uploadMedia(Image work, final SubmitWorkSign signs) {
        QiNiuUploadManager.getDefault().submitWork(work.getKey(), signs.getKeys().get(0).getKey(),
                signs.getKeys().get(0).getSig(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            Log.i("qiniu", "Upload Success");
                            signs.getKeys().get(0).setUploaded(true);
                            notifyServer(signs);
                        } else {
                            signs.setUploading(false);
                        }
                    }
                }, new UploadOptions(null, null, false,
                        null, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return isCancell(signs);
                    }
                }));
    }

    /**
     * Not tied to any sign, so nothing is stored, cancelled or reported. A failed result is not
     * acted on.
     */
    public void uploadMedia(String filePath, String key, String sig) {
        QiNiuUploadManager.getDefault().submitWork(filePath, key,
                sig, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            Log.i("qiniu", "Upload Success");
                        }
                    }
                }, new UploadOptions(null, null, false,
                        null, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                }));
    }

    /**
     * Drops the first pending sign with this wid and records wid so that its in-flight uploads
     * cancel. Breaking right after the remove avoids ConcurrentModificationException. Storage is
     * rewritten right away.
     */
    public synchronized void deleteLocalSigns(String wid) {
        // An empty or null wid returns before cancelWorkId is touched, so the previous
        // cancellation stays in force.
        if (TextUtils.isEmpty(wid)) {
            return;
        }

        for (SubmitWorkSign sign :
                localSigns) {
            if (TextUtils.equals(sign.getWid(), wid)) {
                localSigns.remove(sign);
                saveWorkToLocal();
                break;
            }
        }
        // Set even when no sign matched, so uploads already started for that wid still see
        // themselves cancelled.
        cancelWorkId = wid;
    }

    /**
     * Skips signs no longer in localSigns, such as one removed by deleteLocalSigns while its last
     * upload was finishing. On success only a SUBMIT_WORK_SUCCESS event is posted, and the sign
     * stays listed and flagged, so the timer does not report it again. Any failure clears the
     * flag, so the next pass finds all keys uploaded and repeats only this request.
     */
    private void notifyServer(final SubmitWorkSign signs) {
        if (getWorkById(signs.getWid()) == null) {
            return;
        }
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.worksuploaded");
        HashMap<String, String> params = new HashMap<>();
        params.put("work_id", signs.getWid());
        CommonRequest request = new CommonRequest<NLSResponse<LinkedTreeMap<String, String>>>(url, params, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {
                if (response.isSuccess()) {
                    RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.SUBMIT_WORK_SUCCESS, null));
                } else {
                    signs.setUploading(false);
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                signs.setUploading(false);
            }
        });
        request.setGenericType(NLSResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    private void saveWorkToLocal() {
        ShareDataManager.getDefault().savaWorkSigns("work_id_local", localSigns);
    }

    /**
     * Nothing is sent when no user info is stored, and the response is ignored. A failed delete is
     * therefore not retried, because the sign is removed from the list either way.
     */
    private void deleteWork(String id) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.delete");
        HashMap<String, String> params = new HashMap<>();
        UserInfo info = ShareDataManager.getDefault().getUserInfo();
        if (info == null) {
            return;
        }
        params.put("haloha_id", info.getHaloha_id());
        params.put("work_id", id);
        CommonRequest request = new CommonRequest<NLSResponse>(url, params, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse response) {

            }

            @Override
            public void onError(VolleyError error, String message) {

            }
        });
        request.setGenericType(NLSResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    /**
     * True only for the wid most recently given to deleteLocalSigns. TextUtils.equals also returns
     * true when both values are null.
     */
    private boolean isCancell(SubmitWorkSign sign) {
        return TextUtils.equals(sign.getWid(), cancelWorkId);
    }
}
