/*
 * Sends network requests for one studio's showcase content and passes the parsed results to a
 * DemeanourView: studio detail, paged master works, slideshow items, service menu and work
 * collections. initData must run first, because it stores the StudioInfo and WorkCollection from
 * the arguments, and many request methods return without sending anything while studioInfo is
 * null. Each method fills a parameter map, picks an endpoint from NLConfigurations and queues a
 * CommonRequest through the inherited addRequestQueue. Replies come back to the view as onResponse
 * calls tagged with the map's "action" value, so one view can tell list, delete and sequence
 * results apart. The last master-works page is cached, so paging and redisplay can reuse it.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkListSignResponse;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView() returns the DemeanourView this presenter is bound to, and every listener below reports
 * to it.
 */
public class DemeanourPresenter  extends IPresenter<DemeanourView> {
    /**
     * The last successful master-works page. getMasterWorkList(boolean) replays it without a
     * request, and getNextPage reads its paging to pick the next page number.
     */
    private WorkListResponse workListResponse;
    /**
     * Read from the "nl.key.parcelable" argument. While it is null, most request methods below
     * return before sending anything.
     */
    StudioInfo studioInfo;
    /**
     * Only rankWorks reads this field, for the pid of type 5 (works inside a collection).
     */
    WorkCollection workCollection;

    @Override
    public void initData(Bundle bundle, Bundle args) {
        super.start(bundle, args);
        // getParcelable is called on args directly, so args must not be null. A missing key leaves
        // the field null.
        studioInfo = args.getParcelable("nl.key.parcelable");
        workCollection = args.getParcelable("param_parcelable_1");
    }

    /**
     * Requests the studio's showcase list by sid and tags a successful result "list". If the
     * server reports no success, the view only gets hideLoading.
     */
    public void getDemeanourDetail(){
        String url = NLConfigurations.getUrl("hl.feed.studio.mienshow");
        HashMap<String ,String> params = new HashMap<>();
        if (studioInfo == null) {
            return;
        }
        params.put("sid",studioInfo.getStudioId());
        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<WorkListResponse>() {

            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response, "list");
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * @param toRefresh 是否是刷新列表
     */
    public void getMasterWorkList(boolean toRefresh){
        if (toRefresh) {
            getMasterWorkList(1);
        } else if (workListResponse != null){
            getView().onResponse(workListResponse, "list");
        } else {
            getMasterWorkList(1);
        }
    }

    /**
     * 获取大神作品列表
     */
    public void getMasterWorkList(int pageNo){
        final String url = NLConfigurations.getUrl("hl.feed.studio.masterworks.show");
        String pageSize = NLConfigurations.getParam("hl.feed.studio.masterworks.show","pageSize");
        // Falls back to 15 items when the config has no pageSize or an empty one.
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("pn", String.valueOf(pageNo));
        params.put("ps", pageSize);
        // The check comes after pn and ps are put, but a null studio still sends nothing.
        if (studioInfo == null) {
            return;
        }
        params.put("sid", studioInfo.getStudioId());
        params.put("action", "list");

        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    // isRightData compares the cached page with the new one. If it rejects the
                    // pair, the view is not updated, but the next line still replaces the cache.
                    if (isRightData(workListResponse, response)) {
                        getView().onResponse(response, params.get("action"));
                    }
                    // Caching every successful page keeps getNextPage counting from the latest
                    // server paging, even for pages that were not displayed.
                    workListResponse = response;
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }
/*================================slide start======================================*/
    /**
     * 获取幻灯片列表
     */
    public void getSlideList(){
        HashMap<String ,String> map = new HashMap<>();
        map.put("action", "list");
        manageSlide(map);
    }

    /**
     * Shared sender for slideshow actions. It writes sid into the caller's map, and the success
     * callback echoes that map's action (list, del or seq) to the view. A failed result only hides
     * loading.
     */
    private void manageSlide(final HashMap<String ,String> params){
        if (studioInfo == null) {
            return;
        }
        params.put("sid", studioInfo.getStudioId());
        String url = NLConfigurations.getUrl("hl.service.studio.slideshowmgr");
        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response, params.get("action"));
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 删除幻灯片
     * @param work 删除的作品
     */
    public void deleteSlide(Work work) {
        HashMap<String ,String> map = new HashMap<>();
        map.put("action", "del");
        // content is a JSON object such as {"cid":"42"}. If the put throws, the exception is
        // printed and "{}" is sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("cid", work.getCid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("content", jo.toString());
        manageSlide(map);
    }

    /**
     * 排序幻灯片
     */
    public void saveMedia(@NotNull List<? extends Work> list) {
        HashMap<String ,String> map = new HashMap<>();
        JSONObject jo = new JSONObject();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The comma goes before every cid except the first, so there is no trailing separator.
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(list.get(i).getCid());
        }
        try {
            jo.put("cids", buffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("content", jo.toString());
        map.put("action", "seq");
        manageSlide(map);
    }

    /**
     * 提交幻灯片作品
     */
    public void submitSlideWorks(ArrayList<Work> slideshows) {
        HashMap<String ,String> map = new HashMap<>();
        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }
        JSONArray jarray = new JSONArray();
        try {
            for (Work slideshow : slideshows) {
                JSONObject jo = new JSONObject();
                jo.put("works_type", slideshow.isVideo() ? "video" : "image");
                jarray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the other slide methods, a null studio does not stop the request; sid is simply
        // left out.
        if (studioInfo != null) {
            map.put("sid", studioInfo.getStudioId());
        }
        map.put("action", "add");
        map.put("content", jarray.toString());

        String url = NLConfigurations.getUrl("hl.service.studio.slideshowmgr");
        managerMedia(map, url);
    }
/*================================slide end======================================*/

    /**
     * 作品排序
     * @param list 排序作品集合
     * @param type -1->幻灯片 0->大神作品 1->合辑 2->风采 3->服务 5->合辑内作品
     */
    public void rankWorks(List<Work> list, int type) {
        HashMap<String ,String> map = new HashMap<>();
        JSONObject jo = new JSONObject();
        StringBuilder buffer = new StringBuilder();
        map.put("action", "seq");
        if (studioInfo == null) {
            return;
        }
        // Types 1 and 5 read the signed-in user's haloha_id without a null check, so they expect
        // getUserInfo() to return a user. Type 5 also expects workCollection to be set.
        if (type == 5) {  //合辑排序
            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    buffer.append(",");
                }
                // Works inside a collection are identified by wid; every other type uses cid.
                buffer.append(list.get(i).getWid());
            }
            try {
                jo.put("wids", buffer.toString());
                jo.put("pid", workCollection.getPid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("content", jo.toString());
            map.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());

        } else {

            if (type == 1) {
                map.put("haloha_id", ShareDataManager.getDefault().getUserInfo().getHaloha_id());
            }

            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    buffer.append(",");
                }
                buffer.append(list.get(i).getCid());
            }
            try {
                if (type == 1) {
                    jo.put("pids", buffer.toString());
                } else {
                    jo.put("cids", buffer.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("content", jo.toString());
            map.put("sid", studioInfo.getStudioId());
        }
        // Maps -1, 0, 1, 2, 3 and 5 to their manager endpoints. Any other type leaves url as an
        // empty string.
        String url = type == -1 ?  NLConfigurations.getUrl("hl.service.studio.slideshowmgr") : type == 0 ? NLConfigurations.getUrl("hl.service.studio.masterworksmgr") : type == 1 ? NLConfigurations.getUrl("hl.service.workcollection.manager"):
                type == 2 ? NLConfigurations.getUrl("hl.service.studio.miensmgr") : type == 3 ? NLConfigurations.getUrl("hl.service.studio.servicemgr") : type == 5 ? NLConfigurations.getUrl("hl.service.collection.worksmgr") : "";

        manageStudioWork(map, url);
    }

    /**
     * Sends a request whose reply is parsed as WorkListSignResponse. On success the returned
     * SubmitWorkSign list goes to onMediaSignGeted. A null list becomes the localized
     * "hl.ui.error.system" message, and a non-success code is localized through NLLocalization.
     */
    private void managerMedia(HashMap<String, String> map, String url) {
        final HLRequestListener requestListener = new HLRequestListener<WorkListSignResponse>() {
            @Override
            public void onResponse(WorkListSignResponse response) {
                if (response.isSuccess()) {
                    // An unchecked cast: getData() is assumed to hold an ArrayList of
                    // SubmitWorkSign.
                    ArrayList<SubmitWorkSign> submitWorkSigns = (ArrayList<SubmitWorkSign>) response.getData();
                    if (submitWorkSigns == null) {
                        getView().onConnectError(NLConfigurations.NLLocalization.getString("hl.ui.error.system"));
                        return;
                    }
                    getView().hideLoading();
                    getView().onMediaSignGeted(submitWorkSigns);
                } else {
                    getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().hideLoading();
                getView().onConnectError(message);
            }
        };

        CommonRequest request = new CommonRequest(url, map, requestListener);
        request.setGenericType(WorkListSignResponse.class);
        this.addRequestQueue(request);
    }

    /**
     * Deletes a master work by cid through the master-works manager. It needs a signed-in user,
     * and it omits sid when the studio is unknown.
     */
    public void deleteWork(Work work) {
        HashMap<String ,String> map = new HashMap<>();
        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        if (studioInfo != null) {
            map.put("sid", studioInfo.getStudioId());
        }
        try {
            jo.put("cid", work.getCid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("action", "del");
        map.put("content", jo.toString());
        String url = NLConfigurations.getUrl("hl.service.studio.masterworksmgr");
        manageStudioWork(map, url);
    }

    /**
     * 工作室作品管理请求
     * @param params
     * @param url
     */
    private void manageStudioWork(final HashMap<String ,String> params, String url) {
        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response, params.get("action"));
                } else {
                    getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * Same request as deleteWork, but sent to the showcase ("miens") manager endpoint.
     */
    public void deleteMienWork(Work work) {
        HashMap<String ,String> map = new HashMap<>();
        if (ShareDataManager.getDefault().getUserInfo() == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        if (studioInfo != null) {
            map.put("sid", studioInfo.getStudioId());
        }
        try {
            jo.put("cid", work.getCid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("action", "del");
        map.put("content", jo.toString());
        String url = NLConfigurations.getUrl("hl.service.studio.miensmgr");
        manageStudioWork(map, url);
    }

    /**
     * Loads the studio's service menu. Its sid comes from getSid(), whereas the other methods use
     * getStudioId().
     */
    public void getStudioMenu() {
        String url = NLConfigurations.getUrl("hl.feed.studio.service.show");
        HashMap<String ,String> params = new HashMap<>();
        if (studioInfo == null) {
            return;
        }
        params.put("sid",studioInfo.getSid());
        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<WorkListResponse>() {

            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response, "list");
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }


    /**
     * 获取合辑列表
     */
    public void getCollectionList(){
        HashMap<String ,String> map = new HashMap<>();
        if (studioInfo == null) {
            return;
        }
        map.put("haloha_id", studioInfo.getHaloha_id());
        map.put("action", "list");
        if (UIUtils.isSelf(studioInfo.getHaloha_id())) {  //判断是否是自己本人主页
            manageCollection(map);
        } else {
            getCollection(map);
        }
    }

    /**
     * 管理合辑操作
     * @param params
     */
    private void manageCollection(final HashMap<String ,String> params){
        String url = NLConfigurations.getUrl("hl.service.workcollection.manager");
        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<CollectionListResponse>() {
            @Override
            public void onResponse(CollectionListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response,params.get("action"));
                } else {
                    getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(CollectionListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 查询合辑内容
     * @param params
     */
    private void getCollection(final HashMap<String ,String> params){
        String url = NLConfigurations.getUrl("hl.service.workcollection.find");
        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<CollectionListResponse>() {
            @Override
            public void onResponse(CollectionListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response,params.get("action"));
                } else {
                    getView().onConnectError(NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(CollectionListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 获取合辑内容
     */
    public void getStudioCollectionWrokList(WorkCollection workCollection){
        String url = NLConfigurations.getUrl("hl.feed.pc.works");
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        HashMap<String ,String> params = new HashMap<>();
        if (userInfo == null) {
            return;
        }
        String pageSize = NLConfigurations.getParam("hl.feed.pc.works","pageSize");
        if (TextUtils.isEmpty(pageSize)) {
            pageSize = "15";
        }
        params.put("haloha_id",userInfo.getHaloha_id());
        params.put("ps",pageSize);
        if (workCollection != null && workCollection instanceof WorkCollection) {
            params.put("pid", workCollection.getPid());
        }
        CommonRequest request = new CommonRequest(url, params, new HLRequestListener<WorkListResponse>() {

            @Override
            public void onResponse(WorkListResponse response) {
                getView().hideLoading();
                if (response.isSuccess()) {
                    getView().onResponse(response, "list");
                }
            }

            @Override
            public void onError(VolleyError error, String message) {
                getView().onConnectError(message);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * Requests the page after the cached one. For example, current 2 gives page 3. With no cache
     * or no paging, it starts at page 1.
     */
    public void getNextPage() {
        if (workListResponse != null && workListResponse.getPaging() != null) {
            getMasterWorkList(workListResponse.getPaging().getCurrent() + 1);
        } else {
            getMasterWorkList(1);
        }
    }

}
