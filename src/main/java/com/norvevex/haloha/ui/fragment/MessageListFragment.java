/*
 * Shows a paged list of message items backed by MessageListPresenter. The first page loads when
 * the fragment becomes visible with an empty adapter, pull-to-refresh calls refresh, and scrolling
 * to the end calls getNextPage. Each response is broadcast on RxBus and then either replaces the
 * list, appends to it or shows an empty view. Bus events refresh the list after login, clear it
 * after logout and scroll it to the top. Taps on a row, avatar or work image navigate using the
 * WorkMessage stored in the tapped view's tag.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.MessageAdapter;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkMessage;
import com.norvevex.haloha.presenter.MessageListPresenter;
import com.norvevex.haloha.presenter.MessageListView;
import com.norvevex.haloha.response.MessageListResponse;
import com.norvevex.haloha.ui.activity.CommentsActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

public class MessageListFragment extends HLBaseMVPFragment<MessageListPresenter> implements MessageListView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    private RecyclerView rvList;
    private MessageAdapter messageAdapter;
    private SwipeRefreshLayout swLayout;
    private View vEmpty;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Loads only when the adapter is missing or empty, so returning to the page keeps the
        // pages already loaded; the first request passes 0L.
        if (messageAdapter == null || messageAdapter.getData().size() <= 0) {
            getPresenter().getMessageList(0L);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void hideLoading() {
        // Stops the pull-to-refresh spinner along with the base loading state.
        swLayout.setRefreshing(false);
        super.hideLoading();
    }

    @Override
    protected MessageListPresenter onLoadPresenter() {
        return new MessageListPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        rvList = view.findViewById(R.id.rv_list);
        swLayout = view.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        // The adapter is created once and kept when the view is rebuilt, so its data survives;
        // until the first response it shows the loading layout as its empty view.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(null);
            messageAdapter.setOnLoadMoreListener(this, rvList);
            messageAdapter.setEmptyView(R.layout.view_loading);
        }
        // The error layout is reused as the empty view and shown only when a first page comes back
        // with no items.
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, swLayout, false);
        tvEmpty = vEmpty.findViewById(R.id.tv_error);
        tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty"));
        messageAdapter.setOnClickListener(this);
        rvList.setAdapter(messageAdapter);
    }

    @Override
    public void onRefresh() {
        getPresenter().refresh();
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().getNextPage();
    }

    @Override
    public void response(MessageListResponse response) {
        // Every response is broadcast before its data is checked, including empty pages.
        RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.CLEAN_MESSAGE_WORK, response));
        ArrayList<WorkMessage> data = (ArrayList) response.getData();
        // A first page with no items replaces the whole list with the empty message. A later page
        // with no items ends loading and keeps the loaded messages.
        if (data == null || data.size() == 0) {
            if (!response.isFirstPage()) {
                messageAdapter.loadMoreEnd(true);
                return;
            }
            messageAdapter.setNewData(null);
            tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.message"));
            messageAdapter.setEmptyView(vEmpty);
            return;
        }
        // A first page replaces the list and later pages append. For example, a first page of 20
        // items that is also the last is set as new data, then loadMoreComplete and
        // loadMoreEnd(true) stop further paging.
        if (response.isFirstPage()) {
            messageAdapter.setNewData(data);
        } else {
            messageAdapter.addData(data);
        }
        messageAdapter.loadMoreComplete();
        if (response.isLastPage()) {
            messageAdapter.loadMoreEnd(true);
        }
    }

    @Subscribe
    public void newEvent(RxBusPassenger passenger) {
        if (passenger.getType() == RxBusPassenger.RxBusType.LOGIN) {
            // Login reloads through refresh, logout empties the adapter without switching to the
            // empty message view, and TO_TOP jumps to the first row.
            getPresenter().refresh();
        } else if (passenger.getType() == RxBusPassenger.RxBusType.LOGOUT) {
            messageAdapter.setNewData(null);
        } else if (passenger.getType() == RxBusPassenger.RxBusType.TO_TOP) {
            rvList.scrollToPosition(0);
        }
    }

    /**
     * Connection errors show nothing here; the list keeps its current state.
     */
    @Override
    public void onConnectError(String msg) {

    }

    @Override
    protected String getPageName() {
        return "MessageList";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    @Override
    public void onClick(View v) {
        // Views without a WorkMessage under tag_item are ignored.
        WorkMessage item = (WorkMessage) v.getTag(R.id.tag_item);
        if (item == null) return;
        switch (v.getId()) {
            case R.id.ll_message:
                // A deleted work shows a notice instead of opening the comments.
                if (item.isWorkDelete()) {
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.work.delete"));
                } else {
                    CommentsActivity.actionStart(getActivity(), item.getWork(), item.getComment());
                }
                break;
            case R.id.icon_header_image:
                PersonDetailActivity.Companion.actionStart(getActivity(), item.getSendUser());
                break;
            case R.id.iv_work:
                if (item.isWorkDelete()) {
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.work.delete"));
                } else {
                    // The detail page receives a Work with only wid set.
                    Work work = new Work();
                    work.setWid(item.getWid());
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, work);
                }
                break;
        }
    }
}
