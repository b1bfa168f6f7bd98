/*
 * Shows a paged list of studio collections and moves or copies the work passed in the arguments
 * into the collection the user picks. The list loads on every resume and on pull-to-refresh, and
 * pages arrive through response(CollectionListResponse). In move mode that method hides the work's
 * current collection. Tapping a card stores it as the adapter's selection, and the menu's submit
 * action asks the presenter to transfer the work there, sometimes after a confirmation dialog.
 * Success arrives in response(CollectionResponse), which broadcasts STUDIO_SEQ on RxBus and
 * finishes the activity. The fragment stays registered with RxBus from onCreate to onDestroy.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.StudioCollectionAdapter;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.CollectionListPresenter;
import com.norvevex.haloha.presenter.CollectionListView;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

public class StudioCollectionListFragment extends HLBaseMVPFragment<CollectionListPresenter> implements CollectionListView,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private StudioCollectionAdapter worksAdapter;
    private HeaderRecyclerView rvCollection;
    private SwipeRefreshLayout swLayout;
    private View vEmpty;
    private int position;
    private TextView tvTitle;
    //PC/PMS工作单子
    private Work work;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
        // The work may be null if the argument is absent; isMove treats null as copy mode.
        work = getArguments().getParcelable("nl.key.parcelable");
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio_collection_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.portfolio"));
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
            // With no card selected, a prompt is shown and nothing is transferred; the method
            // still returns super's result.
            if (worksAdapter.getSelectItem() == null) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("selectStudioCollection"));
                return super.onOptionsItemSelected(item);
            }
            //PC->PC 直接移动
            if (work.isPrivate() && worksAdapter.getSelectItem().isPrivite()) {
                // Same-kind and mixed-kind pairs transfer at once. If none of the four checks
                // matches, for example when neither flag is set on the work, submit does nothing.
                getPresenter().tansferToCollection(worksAdapter.getSelectItem());
            }
            //PMS->PMS 直接移动
            else if (work.ispublic() && worksAdapter.getSelectItem().ispublic()) {
                getPresenter().tansferToCollection(worksAdapter.getSelectItem());
            }
            //PMS->PC 移动 提示 无法发表
            else if (work.ispublic() && worksAdapter.getSelectItem().isPrivite()) {
                // Only the public-to-private pair asks first. The transfer runs solely from the
                // dialog's positive-button listener, so dismissing the dialog leaves the work
                // where it is.
                showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.move.to.pc"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().tansferToCollection(worksAdapter.getSelectItem());
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), null, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
            }
            //PC->PMS 直接移动
            else if (work.isPrivate() && worksAdapter.getSelectItem().ispublic()) {
                getPresenter().tansferToCollection(worksAdapter.getSelectItem());
            }
        }
        // Every path, including those that started a transfer, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers two choices. The positive one transfers the work to the selected collection. The
     * other opens SecondActivity on the REEDIT_WOKR page with the work and that collection. The
     * parameter shadows the field of the same name.
     */
    private void showPupMenu(final Work work) {
        SimpleDialogUtils.showLeadDialog(getActivity(), ConfigurationManager.NLConfigurations.NLLocalization.getString("pleaseCheck"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("moveOnly"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("moveAndEdit"), new SimpleDialogUtils.OnChooseListener() {
                    @Override
                    public void onPositiveClick() {
                        getPresenter().tansferToCollection(worksAdapter.getSelectItem());
                    }

                    @Override
                    public void onNagativeClick() {
                        SecondActivity.actionStart(getActivity(), SecondActivity.Page.REEDIT_WOKR, work, worksAdapter.getSelectItem());
                    }
                });
    }

    @Override
    protected CollectionListPresenter onLoadPresenter() {
        return new CollectionListPresenter();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        swLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        rvCollection = (HeaderRecyclerView) rootView.findViewById(R.id.rv_collection);
        worksAdapter = new StudioCollectionAdapter(null, true);
        // The fragment is the adapter's click listener, so onClick receives card taps and reads
        // their WorkCollection from the tag_item tag.
        worksAdapter.setOnItemClickListener(this);
        // The empty view is inflated once here but attached only when an empty first page arrives.
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvCollection, false);
        TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);
        tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.collectionempty"));
        // Load-more requests reach onLoadMoreRequested, which asks the presenter for the next
        // page.
        worksAdapter.setOnLoadMoreListener(this, rvCollection);
        rvCollection.setAdapter(worksAdapter);
        ((TextView) rootView.findViewById(R.id.tv_add_text)).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("addStudioCollection"));
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title_msg);
        // In move mode, the title is instead set in response() to name the source collection.
        if (!isMove()) {
            tvTitle.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("copyToStudioCollection"));
        }


    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Stops the pull-to-refresh spinner whenever the base class hides loading, after both
        // refreshes and other requests.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means a return from the ADD_STUDIO_COLLECTION page, opened by
        // btn_submit, shows the new collection.
        getPresenter().getStudioCollectionList();
    }

    @Override
    public void onConnectError(String errorMessage) {
        showMessage(errorMessage);
    }

    @Override
    public void response(CollectionListResponse data) {
        ArrayList<WorkCollection> dataList = (ArrayList<WorkCollection>) data.getData();
        if (dataList != null && dataList.size() != 0) {
            // The size check above runs before this removal. A page holding only the work's own
            // collection passes it and ends up setting an empty list, without the empty view.
            for (WorkCollection item : dataList) {
                //移动 则删除当前作品所在列表 复制 不删除
                if (isMove() && TextUtils.equals(item.getPid(), work.getPid())) {
                    tvTitle.setText(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("moveFromOneToAnother"), item.getPname()));
                    dataList.remove(item);
                    // Only the first match is removed, and breaking right after remove() keeps the
                    // for-each from touching the modified list again, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            // A first page replaces the rows, and any later page is appended.
            if (data.isFirstPage()) {
                worksAdapter.setNewData(dataList);
            } else {
                worksAdapter.addData(data.getData());
            }
            worksAdapter.loadMoreComplete();
            // loadMoreComplete resets the footer first; loadMoreEnd(true) then stops further
            // requests when the server marks this page as the last.
            if (data.isLastPage()) {
                worksAdapter.loadMoreEnd(true);
            }
        } else if (data.isFirstPage()) {
            // An empty first page clears the rows and attaches vEmpty. An empty later page only
            // ends load-more.
            worksAdapter.setNewData(null);
            worksAdapter.setEmptyView(vEmpty);
        } else {
            worksAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void response(CollectionResponse data) {
        // The message key follows the same move/copy test that filtered the list.
        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(isMove() ? "moveSuccess" : "copySuccess"));
        // Other RxBus subscribers receive the server's result. This class's own onMoveSuccess
        // reacts only if that payload is a Work.
        RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ, data.getData());
        RxBus.get().send(rxBusPassenger);
        getActivity().finish();
    }

    @Subscribe
    public void onMoveSuccess(RxBusPassenger rxBusPassenger) {
        // StudioSequenceFragment sends STUDIO_SEQ with an int position, which is not a Work, so
        // that event does not close this screen.
        if (rxBusPassenger.getType() == RxBusPassenger.RxBusType.STUDIO_SEQ && rxBusPassenger.getPassenger() instanceof Work) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering to a destroyed
        // fragment.
        RxBus.get().unRegister(this);
    }

    @Override
    public void onRefresh() {
        getPresenter().getStudioCollectionList();
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().getNextPage();
    }

    @Override
    public void onClick(View view) {
        // The tag is read before the switch but is used only for card taps.
        WorkCollection data = (WorkCollection) view.getTag(R.id.tag_item);
        switch (view.getId()) {
            case R.id.btn_submit:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.ADD_STUDIO_COLLECTION);
                break;
            case R.id.card_item:
                sendEvent("move_work");
                // The selection lives in the adapter and is read back by onOptionsItemSelected and
                // showPupMenu.
                worksAdapter.setSelectItem(data);
                break;
        }
    }


    /**
     * 移动作品时  传递work对象
     */
    private boolean isMove() {
        // Move mode needs a work that already belongs to a collection; any other case, including a
        // null work, is copy mode.
        return work != null && work.belongToCollection();
    }

    @Override
    protected String getPageName() {
        return "FavoriteList";
    }
}
