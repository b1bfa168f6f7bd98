/*
 * Shows a paged user list backed by LikeUsersPresenter, with pull-to-refresh, load-more and follow
 * controls. The first page is requested once the view exists. response(UserInfoListResponse) then
 * replaces or appends rows and ends paging on the last page, while hideLoading stops the refresh
 * spinner. Tapping a row opens the user's detail screen. The follow button either follows directly
 * or confirms an unfollow, and response(UserInfoResponse) writes the new following state into the
 * matching row. The type argument only selects the empty-list text, and the menu's cancel item
 * calls cancelLike.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.UserAdapter;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.HLView;
import com.norvevex.haloha.presenter.LikeUsersPresenter;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.List;

public class ExchangeRecordFragment extends HLBaseMVPFragment<LikeUsersPresenter> implements HLView,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Set by getInstance. "fans" selects the fans empty text, and any other value selects the
     * follows text.
     */
    private String type;
    private RecyclerView rvList;
    private UserAdapter friendsAdapter;
    private SwipeRefreshLayout swLayout;
    private View vEmpty;
    private UserInfo clickInfo;
    /**
     * User of the last follow or confirmed unfollow, whose row response(UserInfoResponse) updates.
     */
    private UserInfo followInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before the view exists, and setHasOptionsMenu lets the cancel item
        // appear.
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("likeDetail"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_like_userslist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cancel item asks the presenter to cancel a like; other items only reach the
        // superclass.
        if (item.getItemId() == R.id.action_cancel)
            getPresenter().cancelLike();
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_likes_list, container, false);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        swLayout = (SwipeRefreshLayout) view.findViewById(R.id.ll_swipe_refresh);
        swLayout.setOnRefreshListener(this);
        // Starts with no data and the loading layout as its empty view, so a loading view shows
        // until the first page arrives.
        friendsAdapter = new UserAdapter(null);
        friendsAdapter.setHideRelation(true);
        // Item clicks reach onClick, which reads the row's UserInfo from the view tag
        // R.id.tag_item.
        friendsAdapter.setOnItemClickListener(this);
        friendsAdapter.setOnLoadMoreListener(this, rvList);
        friendsAdapter.setEmptyView(R.layout.view_loading);
        // Inflated without attaching, so it can be installed as the empty view after the first
        // page loads.
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);
        TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);
        // Requires the arguments bundle that getInstance sets.
        type = getArguments().getString("type");
        if (isFansPage())
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.fans.empty"));
        else
            tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.follows.empty"));
        rvList.setAdapter(friendsAdapter);
    }

    private boolean isFansPage() {
        // TextUtils.equals accepts a null type, which counts as not a fans page.
        return TextUtils.equals("fans", type);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first page request once the view and presenter are ready.
        getPresenter().getFriendList();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Also stops the pull-to-refresh spinner, whichever request just ended.
        swLayout.setRefreshing(false);
    }

    @Override
    protected LikeUsersPresenter onLoadPresenter() {
        return new LikeUsersPresenter();
    }

    /**
     * Connection errors show a message and mark a pending load-more as failed.
     */
    @Override
    public void onConnectError(String info) {
        showMessage(info);
        friendsAdapter.loadMoreFail();
    }

    @Override
    public void onError(String info) {
        // Only shows the message. Unlike onConnectError, it leaves the load-more state as it is.
        showMessage(info);
    }

    @Override
    public void response(UserInfoListResponse response) {
        // The first page replaces the rows and swaps the loading view for the error view, so an
        // empty first page shows the empty text. Later pages are appended.
        if (response.isFirstPage()) {
            friendsAdapter.setNewData((List) response.getData());
            friendsAdapter.setEmptyView(vEmpty);
        } else
            friendsAdapter.addData((List) response.getData());
        // Every page clears the pending load-more. On the last page, loadMoreEnd(true) stops
        // further requests and hides the end footer.
        friendsAdapter.loadMoreComplete();
        if (response.isLastPage())
            friendsAdapter.loadMoreEnd(true);
    }

    @Override
    public void response(UserInfoResponse response) {
        // Acts only if the user sent the follow request is still in the list (found by indexOf, so
        // by equals). The event carries the same object whose following flag is updated right after.
        if (null != followInfo && friendsAdapter.getData().indexOf(followInfo) >= 0) {
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.FANS_UPDATE, followInfo));
            int index = friendsAdapter.getData().indexOf(followInfo);
            followInfo.setFollowing(response.getData().getFollowing());
            friendsAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onRefresh() {
        // Refreshing is left to the presenter, and the spinner is cleared in hideLoading.
        getPresenter().refresh();
    }

    /**
     * Factory that stores the list type under the "type" argument, which initViews reads.
     */
    public static ExchangeRecordFragment getInstance(String type) {
        ExchangeRecordFragment followersFragment = new ExchangeRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        followersFragment.setArguments(bundle);
        return followersFragment;
    }

    @Override
    public void onClick(View v) {
        // Stored for later use by the unfollow dialog. Every click overwrites it; the user a
        // follow request is sent for is kept in followInfo for the response.
        clickInfo = (UserInfo) v.getTag(R.id.tag_item);
        switch (v.getId()) {
            case R.id.rl_item_user:
                Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
                intent.putExtra("nl.key.parcelable", (Parcelable) clickInfo);
                startActivity(intent);
                break;
            case R.id.tv_follow:
                // Friends and already-followed users get a confirm dialog before unfollowing;
                // anyone else is followed at once.
                if (clickInfo.isFriend() || clickInfo.isFollowing()) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // followInfo is copied from clickInfo when the user confirms,
                                    // so the response is matched to that user.
                                    followInfo = clickInfo;
                                    getPresenter().unFollow(followInfo);
                                }
                            }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                    return;
                } else {
                    followInfo = clickInfo;
                    getPresenter().follow(followInfo);
                }
                break;
            case R.id.tv_more:
                // The more link opens the MORE_INTEREST page instead of a user's details.
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.MORE_INTEREST);
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Results of the next page come back through response(UserInfoListResponse), which appends
        // them.
        getPresenter().getNextPage();
    }

    @Override
    protected String getPageName() {
        return "MoreInteresting";
    }
}
