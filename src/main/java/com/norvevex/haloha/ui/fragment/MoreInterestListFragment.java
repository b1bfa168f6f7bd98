/*
 * Shows a paged, pull-to-refresh list of users as either a fans page or a follows page, chosen by
 * the "type" argument, and lets each row be opened or followed. Loading is left to
 * MoreInterestPresenter. The first page is requested when the view is created, swipe-refresh calls
 * refresh, and the adapter's load-more calls getNextPage. Every page comes back through response,
 * which replaces or appends rows. A follow or unfollow request remembers its row in followInfo,
 * and the presenter's answer in onPersonStatus updates that row and broadcasts it over RxBus.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.UserAdapter;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.MoreInterestPresenter;
import com.norvevex.haloha.presenter.MoreInterestView;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.List;

public class MoreInterestListFragment extends HLBaseMVPFragment<MoreInterestPresenter>
        implements MoreInterestView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView rvList;
    private SwipeRefreshLayout swLayout;
    private View vEmpty;

    private UserAdapter friendsAdapter;
    private String type;
    /**
     * User read from the tag of the most recently clicked view; the unfollow dialog's OK handler
     * reads it when pressed.
     */
    private UserInfo clickInfo;
    private UserInfo followInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fans_list_more, container, false);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swLayout = (SwipeRefreshLayout) view.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);


        // Starts with no rows; rows arrive only through response.
        friendsAdapter = new UserAdapter(null);
        friendsAdapter.setOnItemChildClickListener(this);
        // UserAdapter hands its row and follow-button clicks to a plain click listener.
        friendsAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is passed as 0 because onItemChildClick never reads it: the user comes
                // from the clicked view's R.id.tag_item tag and the action from the view id.
                onItemChildClick(friendsAdapter, v, 0);
            }
        });
        friendsAdapter.setOnLoadMoreListener(this, rvList);
        // The loading layout serves as the empty view until the first page arrives; response swaps
        // in vEmpty only then, so an empty first page shows the error text instead of a spinner.
        friendsAdapter.setEmptyView(R.layout.view_loading);

        // Inflated against rvList without attaching, so it gets the list's layout params but
        // appears only once set as the adapter's empty view.
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);
        TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);
        // Expects the fragment to be created through getInstance, which stores this string in the
        // arguments.
        type = getArguments().getString("type");
        if (isFansPage()) {
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.fans.empty"));
        } else {
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.follows.empty"));
        }
        rvList.setAdapter(friendsAdapter);
    }

    private boolean isFansPage() {
        // TextUtils.equals accepts null, so any type other than "fans", null included, gets the
        // follows wording.
        return TextUtils.equals("fans", type);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first page is requested here; later pages come from onLoadMoreRequested and a
        // reload from onRefresh.
        getPresenter().getFriendList();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Runs whenever the presenter ends a request, so a pull-to-refresh spinner stops whichever
        // request finishes.
        swLayout.setRefreshing(false);
    }

    @Override
    protected MoreInterestPresenter onLoadPresenter() {
        return new MoreInterestPresenter();
    }

    @Override
    public void response(UserInfoListResponse response) {
        // A first page replaces all rows and a later one is appended; the raw List casts hand the
        // response data straight to the adapter.
        if (response.isFirstPage()) {
            friendsAdapter.setNewData((List) response.getData());
            friendsAdapter.setEmptyView(vEmpty);
        } else {
            friendsAdapter.addData((List) response.getData());
        }
        // Re-arms load-more so the next scroll to the bottom can request another page; on the last
        // page loadMoreEnd(true) then stops it and hides the load-more footer.
        friendsAdapter.loadMoreComplete();
        // 已经是最后一页了，停止加载更多
        if (response.isLastPage()) {
            friendsAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onConnectError(String msg) {

    }

    @Override
    public void onPersonStatus(UserInfoResponse response) {
        // followInfo is the row the last follow request was sent for. The row is redrawn only if
        // that user is still in the list, matched with equals. Other subscribers get the user
        // through RxBus, and the row takes its following state from the server reply.
        if (followInfo != null) {
            int index = friendsAdapter.getData().indexOf(followInfo);
            if (index >= 0) {
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.FANS_UPDATE, followInfo));
                index = friendsAdapter.getData().indexOf(followInfo);
                followInfo.setFollowing(response.getData().getFollowing());
                friendsAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().refresh();
    }

    public static MoreInterestListFragment getInstance(String type) {
        // Stores the page kind under "type", the key initViews reads; pass "fans" for the fans
        // page.
        MoreInterestListFragment fragment = new MoreInterestListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Kept in a field; the row a follow request is sent for is kept in followInfo so the
        // asynchronous follow result in onPersonStatus can find it again.
        clickInfo = (UserInfo) view.getTag(R.id.tag_item);
        switch (view.getId()) {
            case R.id.rl_item_user:
                Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
                // The user goes to PersonDetailActivity as a Parcelable under "nl.key.parcelable",
                // the same key OtherWorksFragment reads its UserInfo from.
                intent.putExtra("nl.key.parcelable", (Parcelable) clickInfo);
                startActivity(intent);
                break;
            case R.id.tv_more: // 更多有趣的人
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.MORE_INTEREST);
                break;
            case R.id.tv_follow: // 关注/取消关注 人
                // Friends and followed users get a confirmation dialog before unfollow, and anyone
                // else is followed at once. followInfo is set only when a request is sent, so
                // Cancel leaves it on the previous request's row.
                if (clickInfo.isFriend() || clickInfo.isFollowing()) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    followInfo = clickInfo;
                                    getPresenter().unFollow(followInfo);
                                }
                            }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                } else {
                    followInfo = clickInfo;
                    getPresenter().follow(followInfo);
                }
                break;

        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by the adapter when the list reaches its end; the page arrives through response.
        getPresenter().getNextPage();
    }

    @Override
    protected String getPageName() {
        return "MoreInteresting";
    }
}
