/*
 * Keeps two in-memory lists of the signed-in user's work collections and refreshes both from the
 * server each time the dynamic configuration changes. updateWorkCollection fills the general
 * collection list. getStudioCollectionList sends a list action through manageCollection, which
 * also caches the studio list under "_id_collection". getCollectionCategory turns the studio list,
 * falling back to that cache, into a Category tree for display. Both requests are skipped silently
 * when no user is signed in, and failed requests leave the previous lists in place.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;

import com.android.volley.VolleyError;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionListResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;

//收藏夹管理
public class CollectionManager extends BaseManager {

    private ArrayList<WorkCollection> collections;//收藏夹
    private ArrayList<WorkCollection> studioCollections;//我的工作室收藏夹

    /**
     * Both lists start empty, so the getters return empty lists rather than null until a response
     * replaces them.
     */
    @Override
    protected void onCreate(Application app) {
        super.onCreate(app);
        collections = new ArrayList<>();
        studioCollections = new ArrayList<>();
        onConfigLoaded();
    }

    public static CollectionManager getInstance(){
        return (CollectionManager)BaseManager.NLManagers.getManager("lib.manager.collection");
    }

    private void onConfigLoaded() {
        // The listener runs on every configuration change, so both lists are fetched again each
        // time the configuration is reloaded.
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(new ConfigurationManager.OnDynamicConfigurationChangedListener() {
            @Override
            public void onDynamicConfigurationChanged(final ConfigurationManager configurationManager, DynamicConfiguration dynamicConfiguration, boolean changed) {
                updateWorkCollection();
                getStudioCollectionList();
            }
        });
    }

    /**
     * 获取收藏夹
     */
    public void updateWorkCollection() {

        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.find.favcate");

        HashMap<String, String> headerParams = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        headerParams.put("haloha_id", userInfo.getHaloha_id());
        CommonRequest<CollectionListResponse> request = new CommonRequest<>(url, headerParams, new HLRequestListener<CollectionListResponse>() {
            private ArrayList<WorkCollection> workCollections;

            @Override
            public void onResponse(CollectionListResponse response) {
                // Only a successful response replaces the list; an unsuccessful one keeps the old
                // list.
                if (response.isSuccess()) {
                    collections = (ArrayList<WorkCollection>) response.getData();
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
            }
        });

        request.setGenericType(CollectionListResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    public void getStudioCollectionList() {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("haloha_id", userInfo.getHaloha_id());
        // The action value selects the operation on the shared management endpoint; "list" fetches
        // the studio collections.
        headerParams.put("action", "list");
        manageCollection(headerParams);
    }

    /**
     * 管理收藏夹，由 headerParams 中的 action 指定操作
     * list：列表
     */
    private void manageCollection(HashMap<String, String> headerParams) {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.workcollection.manager");

        CommonRequest<CollectionListResponse> request = new CommonRequest<>(url, headerParams, new HLRequestListener<CollectionListResponse>() {
            @Override
            public void onResponse(CollectionListResponse response) {
                if (response.isSuccess()) {
                    // The fresh list is also saved so getCollectionCategory can rebuild it from
                    // the cache while the in-memory list is empty.
                    studioCollections = (ArrayList<WorkCollection>) response.getData();
                    ShareDataManager.getDefault().saveObjectToNative("_id_collection", studioCollections);
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {

            }
        });

        request.setGenericType(CollectionListResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    public ArrayList<WorkCollection> getCollections() {
        return collections;
    }

    /**
     * Builds a two-level Category: a root with abbreviation "collection" and a localized name,
     * whose children map each studio collection's pid to abbreviation, pname to name and ispublic
     * to level, all with type "collection". For example, two studio collections give a root with
     * two subcategories in the same order.
     */
    public Category getCollectionCategory(){
        // The cache is read while the field is null or still empty, as it is after onCreate until
        // a response assigns it.
        if(studioCollections == null || studioCollections.isEmpty()){
            ArrayList<WorkCollection> cached = (ArrayList<WorkCollection>) ShareDataManager.getDefault().objectFromNative("_id_collection");
            if(cached != null){
                studioCollections = cached;
            }
        }
        Category categoryS = new Category();
        categoryS.setCategoryAbbr("collection");
        ArrayList<Category> arrayList = new ArrayList<>();
        for (WorkCollection workCollection : studioCollections){
            Category category = new Category();
            category.setCategoryAbbr(workCollection.getPid());
            category.setCategoryName(workCollection.getPname());
            category.setType("collection");
            category.setLevel(workCollection.getIspublic());
            arrayList.add(category);
        }
        categoryS.setCategoryName(ConfigurationManager.NLConfigurations.NLLocalization.getString("collections"));
        categoryS.setSubCate(arrayList);
        categoryS.setType("collection");
        return categoryS;
    }

    public ArrayList<WorkCollection> getStudioCollections() {
        return studioCollections;
    }
}
