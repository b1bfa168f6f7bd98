/*
 * Builds and sends paged work-list requests for a list screen, and handles like, delete, favorite
 * and collection actions, passing every result to a WorksListView. The pager field records which
 * list is showing. Most list fetchers set it, while the two collection fetchers do not, and
 * getdata, refresh and loadMore read it to run the matching fetcher again. Every list fetcher ends
 * in sendRequest, which keeps the last accepted page in mResponse; loadMore and getCurrentPage
 * take page numbers from it. The userInfo and workCollection fields hold state restored in start,
 * while most actions use the signed-in user from ShareDataManager.
 */
package com.norvevex.haloha.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorksListPresenter extends IPresenter<WorksListView> {

    /**
     * Which list is showing, and so which branch getdata takes. It is assigned by start from saved
     * state and by the fetchers that set it; the collection fetchers leave it unchanged, so those
     * pages depend on start restoring it.
     */
    private SecondActivity.Page pager;

    /**
     * Last page reply accepted by sendRequest, or null before the first page or after a reset. It
     * is cleared by getdata, by sendRequest when pn is 1 or lower, and by both collection fetchers
     * on page 1.
     */
    private WorkListResponse mResponse;

    private String pageSize = "15";
    /**
     * User whose lists are shown, restored in start; it is separate from the signed-in user that
     * ShareDataManager returns. The other-user fetchers send its id as fid, getCollectionWrokList
     * fills it from the signed-in user when empty, and the studio and cover methods require it.
     */
    private UserInfo userInfo;

    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Collection restored in start; its pid scopes the studio list, the cover update and removal
     * of a work from the collection.
     */
    private WorkCollection workCollection;

    private String pId;

    @Override
    public void start(Bundle data, Bundle savedData) {
        super.start(data, savedData);
        // Only saved state restores pager, userInfo and workCollection. If savedData is null and
        // nothing has set pager, getdata(1) matches no branch and sends nothing.
        if (savedData != null) {
            pager = (SecondActivity.Page) savedData.getSerializable("hl.key.page");
            userInfo = savedData.getParcelable("nl.key.parcelable");
            workCollection = savedData.getParcelable("param_parcelable_1");
        }
        getdata(1);
    }

    public void getOtherLifeList(int pn) {
        pager = SecondActivity.Page.OTHER_LIFE_LIST;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.person.workslist");
        HashMap<String, String> data = new HashMap<>();
        // fid is left out when no viewed user is known.
        if (userInfo != null)
            data.put("fid", userInfo.getHaloha_id());
        // Page size comes from this feed's config parameter, or "15" when that is empty; the other
        // fetchers follow the same rule with their own config keys.
        String size = ConfigurationManager.NLConfigurations.getParam("hl.feed.person.workslist", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);
        ArrayList<Category> categores = ConfigsVersionManager.HLDatas.getCategoryList();
        // The life filter is added only when more than one category is configured, whereas
        // getMyLifeList needs just one.
        if (categores != null && categores.size() > 1) {
            data.put("cid", "life");
        }

        sendRequest(url,
                data,
                pn);
    }

    public void getWorkGuarded(int pn) {
        // Sends the same endpoint and parameters as getGuardList. Only the pager value differs,
        // and that changes which fetcher getdata reuses later.
        pager = SecondActivity.Page.WORK_GUARDED;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.guard.list");
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Without a signed-in user nothing is sent, but pager has already been changed.
        if (userInfo == null) {
            return;
        }
        data.put("haloha_id", userInfo.getHaloha_id());

        String size = ConfigurationManager.NLConfigurations.getParam("hl.feed.guard.list", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);

        sendRequest(url,
                data,
                pn);
    }

    public void getGuardList(int pn) {
        pager = SecondActivity.Page.GUARD_WORK_LIST;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.guard.list");
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        data.put("haloha_id", userInfo.getHaloha_id());

        String size = ConfigurationManager.NLConfigurations.getParam("hl.feed.guard.list", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);

        sendRequest(url,
                data,
                pn);
    }


    public void getEventWorkList(int pn) {
        pager = SecondActivity.Page.EVENT_WORK_LIST;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.event.list");
        HashMap<String, String> data = new HashMap<>();
        ShareDataManager.getDefault().getUserInfo();

        // No user id goes into this request's map, only the page size here and the page number in
        // sendRequest.
        String size = ConfigurationManager.NLConfigurations.getParam("hl.feed.event.list", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);

        sendRequest(url,
                data,
                pn);
    }

    public void getMyLifeList(int pn) {
        pager = SecondActivity.Page.MY_LIFE_LIST;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.myworks");
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        data.put("haloha_id", userInfo.getHaloha_id());
        // Page size here comes from the app-wide settings group, not from the myworks feed.
        String size = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);
        ArrayList<Category> categores = ConfigsVersionManager.HLDatas.getCategoryList();
        if (categores != null && categores.size() > 0) {
            data.put("cid", "life");
        }
        sendRequest(url,
                data,
                pn);
    }

    /**
     * Reloads page 1 of the collection list when pager is COLLECTION_WORK_LIST_PAGE, and otherwise
     * of the signed-in user's works, whatever other value pager holds.
     */
    private void getFistPage() {
        if (SecondActivity.Page.COLLECTION_WORK_LIST_PAGE != pager) {
            getMyWorkList(1);
        } else {
            getCollectionWrokList(1, categoryId);
        }
    }

    /**
     * 采藏的作品列表
     *
     * @param cid
     */
    public void getCollectionWrokList(int pn, String cid) {
        // Page 1 drops the cached reply so paging starts again.
        if (pn == 1) {
            mResponse = null;
        }
        // Stores cid so that getdata and loadMore repeat the same filter. A null or empty cid
        // sends no cid parameter.
        this.categoryId = cid;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.favorites");
        HashMap<String, String> data = new HashMap<>();
        // Falls back to the signed-in user and caches it in the field, so later readers of
        // userInfo see this user.
        if (userInfo == null) {
            userInfo = ShareDataManager.getDefault().getUserInfo();
        }
        if (userInfo == null) {
            return;
        }
        data.put("haloha_id", userInfo.getHaloha_id());
        String size = ConfigurationManager.NLConfigurations.getParam("hl.feed.favorites", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);
        if (!TextUtils.isEmpty(cid)) {
            data.put("cid", cid);
        }
        sendRequest(url, data, pn);
    }

    /**
     * 工作室采藏的作品列表
     *
     * @param pn 页码
     */
    public void getStudioCollectionWrokList(int pn) {
        // Unlike getCollectionWrokList, this never falls back to the signed-in user: it needs the
        // userInfo restored in start.
        if (pn == 1) {
            mResponse = null;
        }
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.pc.works");
        HashMap<String, String> data = new HashMap<>();
        if (userInfo == null) {
            return;
        }
        String size = ConfigurationManager.NLConfigurations.getParam("hl.feed.pc.works", "pageSize");
        size = TextUtils.isEmpty(size) ? "15" : size;
        data.put("haloha_id", userInfo.getHaloha_id());
        data.put("ps", size);
        // sendRequest writes pn again with the same value.
        data.put("pn", String.valueOf(pn));
        // pid is sent only when a collection was restored in start.
        if (workCollection != null && workCollection instanceof WorkCollection) {
            data.put("pid", workCollection.getPid());
        }
        sendRequest(url, data, pn);
    }

    public void updateCollectionCover(String cover) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.workcollection.manager");
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = this.userInfo;
        // Both the viewed user and a restored collection are required; otherwise nothing is sent
        // and no view callback runs.
        if (userInfo == null || workCollection == null) {
            return;
        }
        data.put("haloha_id", userInfo.getHaloha_id());
        data.put("action", "update");
        if (workCollection != null)
            data.put("pid", workCollection.getPid());

        // The change goes as a JSON string in content, such as {"pid":"<pid>","cover":"<cover>"}.
        // A JSONException is only printed, and content keeps whatever was put before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", this.workCollection.getPid());
            jsonObject.put("cover", cover);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("content", jsonObject.toString());

        CommonRequest<CollectionResponse> collectionResponseCommonRequest = new CommonRequest<CollectionResponse>(url, data, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse response) {
                getView().hideLoading();
                // Success calls moveSuccess(0); a failure shows the localized text for the reply's
                // code.
                if (response.isSuccess()) {
                    getView().moveSuccess(0);

                } else {
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
            }

            @Override
            public void onError(VolleyError volleyError, String s) {
                getView().onConnectError(s);
            }
        });
        collectionResponseCommonRequest.setGenericType(CollectionResponse.class);
        addRequestQueue(collectionResponseCommonRequest);
    }

    /**
     * 我的作品列表
     */
    public void getMyWorkList(int page) {
        // Marks the page as the signed-in user's works, so refresh and loadMore return here.
        pager = SecondActivity.Page.MY_WORK_LIST;
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.myworks");
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        data.put("haloha_id", userInfo.getHaloha_id());
        String size = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);
        ArrayList<Category> categores = ConfigsVersionManager.HLDatas.getCategoryList();
        if (categores != null && categores.size() > 0) {
            // Same endpoint as getMyLifeList; the two lists differ only in the cid value, works or
            // life.
            data.put("cid", "works");
        }
        sendRequest(url,
                data,
                page);

    }


    /**
     * Shared tail of every list fetcher. It clears the cache on the first page, adds common
     * parameters through addSupport, then sets pn and queues a WorkListResponse request. A reply
     * is used only if it succeeds and isRightData accepts it against the current mResponse.
     * Accepted replies replace mResponse and go to response.
     */
    private void sendRequest(String url, HashMap<String, String> data, int pn) {
        if (pn <= 1) {
            mResponse = null;
        }

        addSupport(data);
        // pn is written after addSupport, so this page number is the one sent.
        data.put("pn", String.valueOf(pn));
        CommonRequest<WorkListResponse> request = new CommonRequest<WorkListResponse>(url, data, new HLRequestListener<WorkListResponse>() {
            @Override
            public void onResponse(WorkListResponse workListResponse) {
                getView().hideLoading();
                if (workListResponse.isSuccess()) {
                    if (isRightData(mResponse, workListResponse))
                        getView().response(mResponse = workListResponse);
                } else {
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(workListResponse.getCode()));
                }
            }

            @Override
            public void onError(VolleyError volleyError, String s) {
                getView().onConnectError(s);
            }
        });
        request.setGenericType(WorkListResponse.class);
        addRequestQueue(request);
    }

    /**
     * 其他用户的作品集
     */
    public void getOtherWorkList(int pageNum) {
        // Requires the userInfo field, whose id is sent as fid; the signed-in user's id goes as
        // haloha_id only when present.
        pager = SecondActivity.Page.OTHER_WORK_LIST;
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo != null) {
            data.put("haloha_id", userInfo.getHaloha_id());
        }
        data.put("fid", this.userInfo.getHaloha_id());
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.person.workslist");
        String size = ConfigurationManager.NLConfigurations.getParam("hl.feed.person.workslist", "pageSize");
        data.put("ps", TextUtils.isEmpty(size) ? "15" : size);
        data.put("pn", String.valueOf(pageNum));
        ArrayList<Category> categores = ConfigsVersionManager.HLDatas.getCategoryList();
        // cid works is added only when more than one category exists.
        if (categores != null && categores.size() > 1) {
            data.put("cid", "works");
        }
        sendRequest(url,
                data,
                pageNum);
    }


    /**
     * Sends action update through manageCollection with the given collection id, name and
     * description.
     */
    public void updateCollection(String pid, String pname, String pdesc) {
        manageCollection("update", pid, pname, pdesc);
    }

    /**
     * Sends a favorites-category action, leaving out pid, pname and pdesc when they are empty.
     * Success calls response(null) rather than passing a list, and an unsuccessful reply only
     * hides loading.
     */
    public void manageCollection(String action, String pid, String pname, String pdesc) {
        // Loading is shown first; every exit path shown here, including the missing-user return,
        // hides it again.
        getView().showLoading("");
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            getView().hideLoading();
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("haloha_id", userInfo.getHaloha_id());
        data.put("action", action);
        if (!TextUtils.isEmpty(pid))
            data.put("pid", pid);// 作品集id
        if (!TextUtils.isEmpty(pname))
            data.put("pname", pname);// 作品集名字
        if (!TextUtils.isEmpty(pdesc))
            data.put("pdesc", pdesc);// 作品集描述
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.favcate.manager");

        CommonRequest request = new CommonRequest<>(url, data, new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
            @Override
            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> arg0) {
                getView().hideLoading();
                if (arg0.isSuccess()) {
                    getView().response(null);
                }
            }

            @Override
            public void onError(VolleyError arg0, String arg1) {
                getView().hideLoading();
                getView().onConnectError(arg1);
            }
        });

        request.setGenericType(NLSResponse.class);
        addRequestQueue(request);
    }

    /**
     * Clears mResponse before dispatch on every page, so a caller must read the current page
     * number before calling here, as loadMore does. STUDIO_COLLECTION_WORK_LIST_PAGE and
     * SELECT_COVER both use the studio fetcher, and a pager with no branch sends nothing.
     */
    public void getdata(int pageNum) {
        mResponse = null;
        if (SecondActivity.Page.MY_WORK_LIST == pager) {
            getMyWorkList(pageNum);
        } else if (SecondActivity.Page.MY_LIFE_LIST == pager) {
            getMyLifeList(pageNum);
        } else if (SecondActivity.Page.OTHER_LIFE_LIST == pager) {
            getOtherLifeList(pageNum);
        } else if (SecondActivity.Page.OTHER_WORK_LIST == pager) {
            getOtherWorkList(pageNum);
        } else if (SecondActivity.Page.COLLECTION_WORK_LIST_PAGE == pager) {
            getCollectionWrokList(pageNum, categoryId);
        } else if (SecondActivity.Page.STUDIO_COLLECTION_WORK_LIST_PAGE == pager) {
            //工作室采藏的作品列表
            getStudioCollectionWrokList(pageNum);
        } else if (SecondActivity.Page.SELECT_COVER == pager) {
            //工作室采藏的作品列表
            getStudioCollectionWrokList(pageNum);
        } else if (SecondActivity.Page.GUARD_WORK_LIST == pager) {
            //守护作品列表
            getGuardList(pageNum);
        } else if (SecondActivity.Page.EVENT_WORK_LIST == pager) {
            //活动作品列表
            getEventWorkList(pageNum);
        } else if (SecondActivity.Page.WORK_GUARDED == pager) {
            //被守护的作品列表
            getWorkGuarded(pageNum);
        }
    }

    /**
     * Asks for the page after the last accepted one: a current page of 3 gives getdata(4). With no
     * accepted reply it loads page 1.
     */
    public void loadMore() {
        getdata(mResponse == null ? 1 : mResponse.getPaging().getCurrent() + 1);
    }

    public void deleteWork(final Work work) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.delete");
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        // Local signs are removed and a WORK_DELETE_GLOBAL event with the work id is sent before
        // the request is queued, so both happen even if the server delete fails.
        LocalWorkManager.getInstance().deleteLocalSigns(work.getWid());
        RxBusPassenger entity =
                new RxBusPassenger(RxBusPassenger.RxBusType.WORK_DELETE_GLOBAL, work.getWid());

        RxBus.get().send(entity);

        data.put("haloha_id", userInfo.getHaloha_id());
        data.put("work_id", work.getWid());
        CommonRequest<NLSResponse> request = new CommonRequest<NLSResponse>(url, data, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse arg0) {
                getView().hideLoading();
                if (arg0.isSuccess()) {
                    // onWorkDeleted runs only after a successful reply; an unsuccessful reply
                    // calls nothing on the view.
                    getView().onWorkDeleted(work);
                }
            }

            @Override
            public void onError(VolleyError arg0, String arg1) {
                getView().onConnectError(arg1);
            }
        });
        request.setGenericType(NLSResponse.class);
        addRequestQueue(request);

    }

    /**
     * 删除工作室作品集中的作品
     */
    public void deleteWorkFromCollection(final Work work) {

        // Removes the work from the restored collection and needs both a signed-in user and
        // workCollection. Local signs are cleared before sending, but no RxBus event is sent,
        // unlike deleteWork.
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.collection.worksmgr");

        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null || workCollection == null) {
            return;
        }
        LocalWorkManager.getInstance().deleteLocalSigns(work.getWid());

        data.put("haloha_id", userInfo.getHaloha_id());

        JSONObject object = new JSONObject();

        try {
            object.put("pid", workCollection.getPid());
            object.put("wid", work.getWid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The target goes as JSON in content, such as {"pid":"<pid>","wid":"<wid>"}, together with
        // action del.
        data.put("content", object.toString());
        data.put("action", "del");

        CommonRequest<NLSResponse> request = new CommonRequest<NLSResponse>(url, data, new HLRequestListener<NLSResponse>() {
            @Override
            public void onResponse(NLSResponse arg0) {
                getView().hideLoading();
                if (arg0.isSuccess()) {
                    getView().onWorkDeleted(work);
                }
            }

            @Override
            public void onError(VolleyError arg0, String arg1) {
                getView().onConnectError(arg1);
            }
        });

        request.setGenericType(NLSResponse.class);
        addRequestQueue(request);
    }


    public void likeWork(final Work workLike, boolean unlikeWork) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.works.likes");
        HashMap<String, String> data = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        data.put("haloha_id", userInfo.getHaloha_id());
        data.put("work_id", workLike.getWid());
        // unlikeWork true sends type no, and false sends yes.
        data.put("type", unlikeWork ? "no" : "yes"); // yes|no

        CommonRequest<WorkResponse> request = new CommonRequest<WorkResponse>(url, data, new HLRequestListener<WorkResponse>() {
            @Override
            public void onResponse(WorkResponse arg0) {
                getView().hideLoading();
                // Success passes the server's updated work. An unsuccessful reply or a network
                // error passes the original workLike back, so the view always gets a work.
                if (arg0.isSuccess()) {
                    getView().onWorkLiked(arg0.getData());
                } else {
                    getView().onWorkLiked(workLike);
                }
            }

            @Override
            public void onError(VolleyError arg0, String arg1) {
                getView().onConnectError(arg1);
                getView().onWorkLiked(workLike);
            }
        });
        request.setGenericType(WorkResponse.class);
        addRequestQueue(request);
    }

    public void removeFromFavorite(final Work work) {
        // Passes the whole work, so the Work overload picks the resource id and type; that
        // overload does not use pname or pdesc.
        manageCollection("del", work, null, null);
    }

    public void addToFavorite(final Work work) {
        manageCollection("add", work, null, null);
    }

    public void manageCollection(String action, final Work work, String pname, String pdesc) {
        getView().showLoading("");
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            getView().hideLoading();
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("haloha_id", userInfo.getHaloha_id());
        data.put("action", action); // add|del

        JSONObject jsonObject = new JSONObject();
        // type stays 0 and no rid is sent when work is null. The checks run in this order:
        // profile, shared studio, spot, then any other work, and a work that matches several takes
        // the first. For example, a spot work that is neither a profile nor a shared studio sends
        // {"rid":"<wid>","type":"1"}.
        int type = 0;
        try {
            if (work != null) {
                if (work.isProfile()) {
                    type = 2;
                    jsonObject.put("rid", work.getSid());
                } else if (work.isShareStudio()) {
                    type = 8;
                    jsonObject.put("rid", work.getStudioId());
                } else if (work.isSpot()) {
                    type = 1;
                    jsonObject.put("rid", work.getWid());
                } else {
                    type = 4;
                    jsonObject.put("rid", work.getWid());
                }
            }
            jsonObject.put("type", String.valueOf(type));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("content", String.valueOf(jsonObject.toString()));
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.profile.favorites");

        CommonRequest<CollectionResponse> request = new CommonRequest<CollectionResponse>(url, data, new HLRequestListener<CollectionResponse>() {
            @Override
            public void onResponse(CollectionResponse arg0) {
                getView().hideLoading();
                if (arg0.isSuccess()) {

                    // Success hands both the reply and the original work to onFavoriteResponse;
                    // failure shows the localized code.
                    getView().onFavoriteResponse(arg0, work);
                } else {
                    getView().onConnectError(ConfigurationManager.NLConfigurations.NLLocalization.getString(arg0.getCode()));
                }
            }

            @Override
            public void onError(VolleyError arg0, String arg1) {
                getView().hideLoading();
                getView().onConnectError(arg1);
            }
        });

        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }

    /**
     * Reloads page 1 of whichever list pager names.
     */
    public void refresh() {
        getdata(1);
    }

    /**
     * Returns 1 when no page is cached, and otherwise the last accepted page number.
     */
    public int getCurrentPage() {
        if (mResponse == null) {
            return 1;
        }
        return mResponse.getPaging().getCurrent();
    }
}
