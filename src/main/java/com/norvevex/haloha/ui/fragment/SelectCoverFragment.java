/*
 * Lets the user pick one work from a collection and make that work's first image the collection's
 * cover. Works arrive page by page through response, which replaces or extends the adapter's list,
 * and a tap on an item marks it as the selected one. The submit menu action sends the chosen image
 * key to the presenter. Its moveSuccess callback announces the change on RxBus with the collection
 * and closes the activity. The fragment registers with RxBus in onCreate and unregisters in
 * onDestroy, so the registration spans the fragment's life.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.CollectionCoverAdapter;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.WorksListPresenter;
import com.norvevex.haloha.presenter.WorksListView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;

public class SelectCoverFragment extends HLBaseMVPFragment<WorksListPresenter> implements WorksListView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The collection whose cover is being set, read from the arguments in onCreate and sent on
     * RxBus after a successful update.
     */
    private WorkCollection collection;
    private CollectionCoverAdapter worksAdapter;

    private SwipeRefreshLayout swLayout;
    private HeaderRecyclerView rvCollection;
    private TextView tvTitle;
    private View vEmpty;
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegister in onDestroy, so the bus stops referring to this fragment once it
        // is destroyed.
        RxBus.get().register(this);
        // Requires an arguments bundle; with none, getArguments returns null and this line throws.
        collection = getArguments().getParcelable("param_parcelable_1");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_submit_works, menu);
        menu.findItem(R.id.action_submit).setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // With nothing selected yet, a localized prompt is shown instead of calling the
            // presenter.
            if (worksAdapter.getSelectItem() == null) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("selectCollectionCover"));
            } else {
                // Assumes the selected work has at least one image; the key of the first one
                // becomes the cover.
                Image cover = worksAdapter.getSelectItem().getImgs().get(0);
                getPresenter().updateCollectionCover(cover.getKey());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio_collection_list, container, false);
    }

    @Override
    protected WorksListPresenter onLoadPresenter() {
        return new WorksListPresenter();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        swLayout = (SwipeRefreshLayout) root.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        rvCollection = (HeaderRecyclerView) root.findViewById(R.id.rv_collection);

        worksAdapter = new CollectionCoverAdapter(null, true);
        worksAdapter.setOnItemClickListener(this);
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvCollection, false);
        TextView tvEmpty = (TextView) vEmpty.findViewById(R.id.tv_error);
        tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("noWorksInThisCollection"));
        worksAdapter.setEmptyView(vEmpty);
        worksAdapter.setOnLoadMoreListener(this, rvCollection);
        rvCollection.setAdapter(worksAdapter);

        TextView tvAdd = (TextView) root.findViewById(R.id.tv_create_collection);
        tvAdd.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("addStudioCollection"));
        root.findViewById(R.id.btn_continue).setOnClickListener(this);
        tvTitle = (TextView) root.findViewById(R.id.tv_description);
        tvTitle.setVisibility(View.GONE);

        // Each tap reads the Work stored under the tag_item tag of the tapped view and makes it
        // the adapter's selection, which onOptionsItemSelected later reads on submit.
        worksAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Work work = (Work) v.getTag(R.id.tag_item);
                worksAdapter.setSelectItem(work);
            }
        });
    }

    @Override
    protected String getPageName() {
        return "FavoriteList";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = ConfigurationManager.NLConfigurations.NLLocalization.getString("setCover");
        setTitle(title);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Also stops the pull-to-refresh spinner started by a swipe, so it does not keep spinning
        // once loading ends.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // A swipe hands the reload to the presenter.
        getPresenter().refresh();
    }

    @Override
    public void onConnectError(String code) {
        showMessage(code);
    }

    @Override
    public void onFavoriteResponse(CollectionResponse collectionResponse, Work favorite) {
    }

    @Override
    public void onWorkDeleted(Work work) {

    }

    @Override
    public void onWorkLiked(Work work) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    /**
     * Merges one page of works into the adapter. An empty first page clears the list and shows the
     * empty view, and an empty later page changes nothing. A non-empty first page replaces the
     * list and a later one is appended. After either, the load-more footer is reset and, on the
     * last page, switched to its end state.
     */
    public void response(WorkListResponse response) {
        ArrayList<Work> works = (ArrayList<Work>) response.getData();
        if (works == null || works.size() == 0) {
            if (response.isFirstPage()) {
                worksAdapter.setNewData(null);
                // Reattached after setNewData(null) so the no-works message shows for the cleared
                // list.
                worksAdapter.setEmptyView(vEmpty);
            }
        } else {
            if (response.isFirstPage()) {
                worksAdapter.setNewData(works);
            } else {
                worksAdapter.addData(works);
            }

            worksAdapter.loadMoreComplete();
            // Passing true to loadMoreEnd hides the end-of-list footer instead of showing it.
            if (response.isLastPage())
                worksAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void moveSuccess(int index) {
        // Only index 0 counts as a successful cover change: it shows a message and sends
        // STUDIO_SEQ with the collection to bus subscribers.
        if (index == 0) {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("setSuccess"));
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ, collection));
        }
        // The activity is finished for every index, including nonzero ones; the null check covers
        // a fragment that is already detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
