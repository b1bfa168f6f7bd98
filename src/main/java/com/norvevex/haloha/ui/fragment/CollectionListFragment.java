/*
 * Shows the user's collections in a paged, pull-to-refresh list and lets them choose one for an
 * item or create a new collection from a text field. initViews wires the views and asks the
 * presenter for the first page. The presenter answers through response(CollectionListResponse) for
 * pages and response(CollectionResponse) once a collection has been created. Refresh and load-more
 * callbacks forward to refreshList and getNextPage. A card tap calls addToCollection, and the OK
 * button calls addCollection with the typed name.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.CollectionAdapter;
import com.norvevex.haloha.application.manager.CollectionManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.CollectionListPresenter;
import com.norvevex.haloha.presenter.CollectionListView;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CollectionListFragment extends HLBaseMVPFragment<CollectionListPresenter> implements CollectionListView,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private SwipeRefreshLayout swLayout;
    private HeaderRecyclerView rvCollection;
    private EditText etCollection;
    private CollectionAdapter worksAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets the @Subscribe method receive RxBus events; it is undone in onDestroy.
        RxBus.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collection_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.my.favorite"));
    }

    @Override
    protected CollectionListPresenter onLoadPresenter() {
        return new CollectionListPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        swLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swLayout.setOnRefreshListener(this);
        rvCollection = (HeaderRecyclerView) view.findViewById(R.id.rv_collection);
        etCollection = (EditText) view.findViewById(R.id.et_collection);
        etCollection.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.collection"));
        TextView tvOk= (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvOk.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"));
        // Starts with no data; the first page arrives through response(CollectionListResponse).
        // Card clicks come back to onClick.
        worksAdapter = new CollectionAdapter(null);
        worksAdapter.setOnItemClickListener(this);
        View vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error,rvCollection,false);
        TextView tvEmpty= (TextView) vEmpty.findViewById(R.id.tv_error);
        tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.collectionempty"));
        // Shown by the adapter whenever the list has no items, such as after a first page with no
        // data.
        worksAdapter.setEmptyView(vEmpty);
        // Binds paging to this RecyclerView; reaching the end calls onLoadMoreRequested.
        worksAdapter.setOnLoadMoreListener(this,rvCollection);
        rvCollection.setAdapter(worksAdapter);
        // Requests the first page as soon as the views exist.
        getPresenter().getWorkCollection();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Also stops the pull-to-refresh spinner, which otherwise keeps turning after a refresh.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onConnectError(String msg) {
        showMessage(msg);
    }

    @Override
    public void response(CollectionListResponse response) {
        ArrayList<WorkCollection> worksResponses = response.getData();
        // An empty or null first page clears the list; an empty later page ends paging.
        if (worksResponses == null || worksResponses.size() == 0) {
            if (response.isFirstPage()) {
                worksAdapter.setNewData(null);
            } else {
                worksAdapter.loadMoreEnd(true);
            }
        } else {
            // A first page replaces the list and a later page is appended.
            if (response.isFirstPage()) {
                worksAdapter.setNewData(response.getData());
            } else {
                worksAdapter.addData(response.getData());
            }
            // Completing before ending matters: a last page of 5 items is appended, the loading
            // footer is cleared, and then paging is closed so no further request fires.
            worksAdapter.loadMoreComplete();
            if (response.isLastPage()) {
                worksAdapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    public void response(CollectionResponse response) {
        // A local entry holding only the typed name goes to the top of the list at index 0, with
        // an insert animation.
        WorkCollection collection = new WorkCollection();
        collection.setCname(etCollection.getText().toString());
        worksAdapter.getData().add(0,collection);
        worksAdapter.notifyItemInserted(0);
        // Refreshes the shared collection data held by CollectionManager.
        CollectionManager.getInstance().updateWorkCollection();
        WorkCollection newCollection = response.getData();
        // Broadcasts the collection returned by the server as COLLECTION_UPDATE for other
        // subscribers.
        RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.COLLECTION_UPDATE, newCollection);
        RxBus.get().send(rxBusPassenger);
        // Creating a collection closes the screen.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    @Override
    public void onRefresh() {
        getPresenter().refreshList();
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().getNextPage();
    }

    @Subscribe
    public void CollectionUpdate(RxBusPassenger passenger) {
    }

    @Override
    protected String getPageName() {
        // Name this screen reports to the base fragment.
        return "FavoriteList";
    }

    @Override
    public void onClick(View v) {
        // Read before the switch; only the card case uses it.
        WorkCollection collection = (WorkCollection)v.getTag(R.id.tag_item);
        switch (v.getId()){
            case R.id.card_item:
                sendEvent("select_favorite");
                getPresenter().addToCollection(collection);
                break;
            case R.id.tv_ok:
                String cname = etCollection.getText().toString();
                // An empty name sends no request.
                if(TextUtils.isEmpty(cname)){
                    return;
                }
                sendEvent("create_favorite");
                getPresenter().addCollection(cname);
                break;
        }

    }
}
