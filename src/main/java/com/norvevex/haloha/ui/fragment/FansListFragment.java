/*
 * Shows a paged list of users for either the fans page or the follows page, picked by the "type"
 * argument that getInstance stores. Once the view exists, the fragment asks its FansPresenter for
 * the first page. The presenter calls back into response, which turns each page into section
 * headers and user rows for FriendsSectionAdapter; swipe-to-refresh and load-more requests go back
 * to the presenter. A tap on a follow button stores the row in followInfo and asks the presenter
 * to follow or unfollow, and onPersonStatus then writes the returned following value into that
 * row. The fragment stays registered on RxBus from onCreate to onDestroy, so updateRelations can
 * apply relation changes sent from other screens.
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
import com.norvevex.haloha.adapter.FriendsSectionAdapter;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.UserInfoSection;
import com.norvevex.haloha.presenter.FansPresenter;
import com.norvevex.haloha.presenter.FansView;
import com.norvevex.haloha.response.FansListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

public class FansListFragment extends HLBaseMVPFragment<FansPresenter> implements FansView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private FriendsSectionAdapter friendsAdapter;
    private RecyclerView rvList;
    private UserInfoSection clickInfo;
    /**
     * The row whose follow or unfollow request is waiting for onPersonStatus; a reply is applied
     * only while this exact object is still in the adapter data, so a refresh that replaced the
     * list makes the reply be ignored.
     */
    private UserInfoSection followInfo;
    private SwipeRefreshLayout swLayout;
    private View vEmpty;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, not in the view callbacks, keeps updateRelations receiving events even
        // while the view is destroyed; the matching unRegister is in onDestroy.
        RxBus.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fans_list, container, false);
    }


    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        rvList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        swLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);

        // The adapter starts without data and shows the loading layout as its empty view until
        // response installs vEmpty after the first page.
        friendsAdapter = new FriendsSectionAdapter(null);
        friendsAdapter.setOnItemChildClickListener(this);
        friendsAdapter.setOnLoadMoreListener(this, rvList);
        friendsAdapter.setEmptyView(R.layout.view_loading);

        // Inflated now but attached only in response, so an empty first page shows the localized
        // no-fans or no-follows text instead of the loading layout.
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);

        TextView tvEmpty = (TextView) vEmpty.findViewById(R.id.tv_error);
        // Reads the argument set by getInstance; any value other than "fans" makes this the
        // follows page.
        type = getArguments().getString("type");

        if (isFansPage()) {
            tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.fans.empty"));
        } else {
            tvEmpty.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.follows.empty"));
        }

        rvList.setAdapter(friendsAdapter);
    }

    private boolean isFansPage() {
        // TextUtils.equals accepts a null type, so a missing argument yields false and the follows
        // behaviour.
        return TextUtils.equals("fans", type);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only after initViews has built the adapter that response
        // writes into.
        getPresenter().getFriendList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title key depends on the page type and on whether the presenter reports the viewed
        // user as self, e.g. another user's fans page gives "hl.ui.other.fans".
        if (isFansPage())
            getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString(getPresenter().isSelf() ? "hl.ui.my.fans" : "hl.ui.other.fans"));
        else
            getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString(getPresenter().isSelf() ? "hl.ui.my.follow" : "hl.ui.other.follow"));

    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Stops the swipe spinner whenever the presenter ends any load, whether it started from a
        // pull or from the first request.
        swLayout.setRefreshing(false);
    }

    @Override
    protected FansPresenter onLoadPresenter() {
        return new FansPresenter();
    }


    @Override
    public void onConnectError(String message) {

    }

    @Override
    public void response(final FansListResponse response) {
        // A first page becomes a "may interest" header followed by at most three joint users, then
        // an all-fans or all-follows header followed by every member. For example, 5 joints and 10
        // members give 1 + 3 + 1 + 10 = 15 entries, and the first header's last flag is true
        // because 5 > 3. Later pages add member rows only.
        ArrayList<UserInfoSection> datas = new ArrayList<>();

        ArrayList<UserInfo> members = response.getData().getMembers();

        ArrayList<UserInfo> joints = response.getData().getJoint();
        if (response.isFirstPage()) {
            if (joints != null && joints.size() > 0) {
                datas.add(new UserInfoSection(true, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.mayinterest"), R.color.white, joints.size() > 3));
                for (int i = 0; i < (joints.size() < 3 ? joints.size() : 3); i++) {
                    datas.add(new UserInfoSection(joints.get(i)));
                }
            }
            if (members != null && members.size() > 0) {
                if (isFansPage())
                    datas.add(new UserInfoSection(true, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.all.fans"), R.color.line, false));
                else
                    datas.add(new UserInfoSection(true, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.all.follows"), R.color.line, false));
                for (UserInfo member : members) {
                    datas.add(new UserInfoSection(member));
                }
            }
            // setNewData replaces every row, which is how a refresh resets the list; the error
            // view replaces the loading view only from this point on.
            friendsAdapter.setNewData(datas);
            friendsAdapter.setEmptyView(vEmpty);
        } else {
            if (members != null && members.size() > 0) {
                for (UserInfo member : members) {
                    datas.add(new UserInfoSection(member));
                }
            }
            friendsAdapter.addData(datas);
        }

        // Re-arms load-more after every page. On the last page, loadMoreEnd(true) stops further
        // onLoadMoreRequested calls and hides the end footer.
        friendsAdapter.loadMoreComplete();
        if (response.isLastPage()) {
            friendsAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onPersonStatus(UserInfoResponse response) {
        //点击更新记录为null,同时要更新RxBus
        if (followInfo != null && friendsAdapter.getData().indexOf(followInfo) >= 0) {
            // The event carries the same row object, which the lines below then update with the
            // server's following value.
            RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.FANS_UPDATE, followInfo));

            int indexOf = friendsAdapter.getData().indexOf(followInfo);
            followInfo.t.setFollowing(response.getData().getFollowing());
            // Only the changed row is redrawn, found by position in the current data.
            if (indexOf >= 0) friendsAdapter.notifyItemChanged(indexOf);
        }

    }

    @Override
    public void onRefresh() {
        getPresenter().refresh();
    }


    /**
     * Builds the fragment with its page type; "fans" selects the fans page, and any other string
     * gives the follows page.
     */
    public static FansListFragment getInstance(String type) {
        FansListFragment instance = new FansListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Remembered so updateRelations can update this row after a detail screen; a follow
        // request also keeps it in followInfo for onPersonStatus.
        clickInfo = (UserInfoSection) view.getTag(R.id.tag_item);
        switch (view.getId()) {
            case R.id.tv_more:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.MORE_INTEREST);
                break;
            // Login is checked first. A row that is already a friend or being followed needs
            // confirmation before an unfollow, while any other row is followed at once; in both
            // cases followInfo is set just before the request.
            case R.id.tv_follow:
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                if (clickInfo.t.isFriend() || clickInfo.t.isFollowing()) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Assigned only when OK is pressed, so cancelling the dialog
                                    // leaves any earlier pending row in followInfo.
                                    followInfo = clickInfo;
                                    getPresenter().unFollow(followInfo.t);
                                    sendEvent("unfollow");
                                }
                            }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                } else {
                    sendEvent("follow");
                    followInfo = clickInfo;
                    getPresenter().follow(followInfo.t);
                }
                break;
            case R.id.item_user:
                //点击进入个人详细页
                Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
                // The cast requires the row's user to be Parcelable, or opening the detail screen
                // throws.
                intent.putExtra("nl.key.parcelable", (Parcelable) clickInfo.t);
                startActivity(intent);
                break;
        }
    }

    @Subscribe
    public void updateRelations(RxBusPassenger passenger) {
        Object data = passenger.getPassenger();
        // Only CONTACTCHANGE events with a UserInfo payload count. The payload's user is not
        // matched against any row, so the value goes to the last tapped row, and the whole list is
        // redrawn because no position is looked up.
        if (passenger.getType() == RxBusPassenger.RxBusType.CONTACTCHANGE && data instanceof UserInfo) {
            int following = ((UserInfo) data).getFollowing();
            if (clickInfo == null) return;
            clickInfo.t.setFollowing(following);
            friendsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The presenter answers through response, which appends member rows only.
        getPresenter().getNextPage();
    }

    @Override
    protected String getPageName() {
        // Any non-"fans" type reports the following page name.
        if (isFansPage())
            return "FansList";
        return "FollowingList";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }
}
