/*
 * Lists the user's collections in pages and offers a text box for creating a new one. Submitting
 * non-empty text asks the presenter to create the collection. Tapping a card asks the presenter to
 * add to that collection. When creation succeeds, response(CollectionResponse) puts a row for the
 * typed name at the top. It then has CollectionManager update, broadcasts COLLECTION_UPDATE with
 * the server's collection, and finishes the activity. RxBus registration spans onCreate to
 * onDestroy.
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
import com.norvevex.haloha.presenter.StudioImageManagePresenter;
import com.norvevex.haloha.presenter.StudioImageManageView;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

public class StudioImageManagerFragment extends HLBaseMVPFragment<StudioImageManagePresenter> implements StudioImageManageView,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private CollectionAdapter worksAdapter;
    private HeaderRecyclerView rvCollection;
    private SwipeRefreshLayout swLayout;
    private int position;
    private EditText etCollection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    protected StudioImageManagePresenter onLoadPresenter() {
        return new StudioImageManagePresenter();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        swLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        rvCollection = (HeaderRecyclerView) rootView.findViewById(R.id.rv_collection);
        etCollection = (EditText) rootView.findViewById(R.id.et_collection);
        // The hint and the submit label come from the localization table.
        etCollection.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.collection"));
        TextView tvSubmit = (TextView) rootView.findViewById(R.id.rt_tv_submit);
        tvSubmit.setOnClickListener(this);
        tvSubmit.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"));
        worksAdapter = new CollectionAdapter(null);
        // Card taps reach onClick through this listener, with the WorkCollection stored under the
        // tag_item tag.
        worksAdapter.setOnItemClickListener(this);
        View vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvCollection, false);
        TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);
        tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.collectionempty"));
        // The empty view is attached at setup, so it appears whenever the adapter holds no rows,
        // including after a null first page.
        worksAdapter.setEmptyView(vEmpty);
        worksAdapter.setOnLoadMoreListener(this, rvCollection);
        rvCollection.setAdapter(worksAdapter);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Ends the pull-to-refresh spinner each time the base class hides loading.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onConnectError(String errorMessage) {
        showMessage(errorMessage);
    }

    @Override
    public void response(CollectionListResponse data) {
        // Assumes the response list is an ArrayList; any other List type would fail this cast.
        ArrayList<WorkCollection> dataList = (ArrayList<WorkCollection>) data.getData();
        if (dataList != null && dataList.size() != 0) {
            // A first page replaces the rows, and later pages are appended.
            if (data.isFirstPage()) {
                worksAdapter.setNewData(dataList);
            } else {
                worksAdapter.addData(data.getData());
            }
            // The footer is reset first; loadMoreEnd(true) then stops further requests after the
            // last page.
            worksAdapter.loadMoreComplete();
            if (data.isLastPage()) {
                worksAdapter.loadMoreEnd(true);
            }
        } else {
            // A null or empty first page clears all rows; a later one ends load-more.
            if (data.isFirstPage()) {
                worksAdapter.setNewData(null);
            } else {
                worksAdapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    public void response(CollectionResponse data) {
        // The new row is built from the text still in the box, with only its name set. The
        // server's collection is used only for the broadcast.
        WorkCollection collection = new WorkCollection();
        collection.setCname(etCollection.getText().toString());
        worksAdapter.getData().add(0, collection);
        // Notifying position 0 matches the insert at index 0, so the list animates one new row.
        worksAdapter.notifyItemInserted(0);
        // Has the shared CollectionManager update its collections after the add.
        CollectionManager.getInstance().updateWorkCollection();
        WorkCollection collectionFromServer = data.getData();
        RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.COLLECTION_UPDATE,
                collectionFromServer);
        RxBus.get().send(rxBusPassenger);
        // The activity closes right after the broadcast, so subscribers handle the new collection.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks the presenter to refresh the list; its pages come back through
        // response(CollectionListResponse).
        getPresenter().refreshList();
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().getNextPage();
    }

    @Override
    public void onClick(View view) {
        WorkCollection data = (WorkCollection) view.getTag(R.id.tag_item);
        switch (view.getId()) {
            case R.id.rt_tv_submit:
                String text = etCollection.getText().toString();
                // Null or empty text returns before the analytics event or the request. Text of
                // only spaces is not empty and is sent.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                sendEvent("create_favorite");
                getPresenter().addCollection(text);
                break;
            case R.id.card_item:
                sendEvent("select_favorite");
                // Card taps go straight to the presenter with the tapped collection; no
                // confirmation is shown.
                getPresenter().addToCollection(data);
                break;
        }
    }

    @Subscribe
    public void CollectionUpdate(RxBusPassenger rxBusPassenger) {
    }

    @Override
    protected String getPageName() {
        return "FavoriteList";
    }
}
