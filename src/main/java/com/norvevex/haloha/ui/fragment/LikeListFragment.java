/*
 * Shows a paged list of users tied to a work and lets the viewer open a profile, follow or
 * unfollow someone, or withdraw their own like. The fragment is the view of LikeUsersPresenter.
 * Swipe-to-refresh, load-more and the menu call into the presenter, which answers through
 * response(UserInfoListResponse) for pages, response(UserInfoResponse) for follow changes and
 * onWorkLiked for the like. Follow state passes through two fields: onClick stores the tapped user
 * in clickInfo, and once a follow or unfollow is sent, followInfo marks the row to update when the
 * reply arrives. Changes reach other screens as RxBus messages.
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
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.HLView;
import com.norvevex.haloha.presenter.LikeUsersPresenter;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

public class LikeListFragment
		extends HLBaseMVPFragment<LikeUsersPresenter>
		implements HLView, SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

	private SwipeRefreshLayout swLayout;
	private RecyclerView rvList;
	private UserAdapter friendsAdapter;
	private View vEmpty;
	private String type;
	private UserInfo clickInfo;
	private UserInfo followInfo;
	private Work work;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page enum picks the title. A page other than these two leaves the title unchanged
		// and, like the guard page, gets no options menu.
		SecondActivity.Page page = (SecondActivity.Page) getArguments().getSerializable("hl.key.page");
		if (SecondActivity.Page.GUARD_USER_LIST == page) {
			setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("guardDetail"));
		} else if (SecondActivity.Page.LIKE_USER_LIST == page) {
			setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("likeDetail"));
		}
		// only the like list offers the cancel-like menu
		setHasOptionsMenu(SecondActivity.Page.LIKE_USER_LIST == page);
		// The work whose likers are listed; onWorkLiked patches and rebroadcasts this same object.
		work = getArguments().getParcelable("nl.key.parcelable");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_like_userslist, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cancel) {
			// Only asks the presenter to withdraw the like; the screen reacts later in
			// onWorkLiked.
			getPresenter().cancelLike();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWorkLiked(boolean liked) {
		// Only an unlike is acted on, and only while the fragment is attached to an activity. The
		// local work is patched rather than reloaded: 12 likes become 11 and the flag drops to 0.
		// WORK_LIKE then carries the updated work to other screens before this one closes.
		if (!liked) {
			if (getActivity() != null) {
				work.setLikes_flag(0);
				work.setLikes(work.getLikes() - 1);
				RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_LIKE, work);
				RxBus.get().send(passenger);
				getActivity().finish();
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_likes_list, container, false);
	}

	@Override
	protected void initViews(View view, Bundle args) {
		rvList = (RecyclerView) view.findViewById(R.id.rv_list);
		swLayout = (SwipeRefreshLayout) view.findViewById(R.id.sw_layout);
		swLayout.setOnRefreshListener(this);

		// Starts with no data and a loading view as the empty view. response swaps in the error
		// view only after the first page arrives, so an empty first page shows the nobodyLike text
		// instead of a spinner.
		friendsAdapter = new UserAdapter(null);
		friendsAdapter.setHideRelation(true);
		friendsAdapter.setOnItemClickListener(this);
		friendsAdapter.setOnLoadMoreListener(this, rvList);
		friendsAdapter.setEmptyView(R.layout.view_loading);

		// Inflated against rvList for its layout params but not attached; it becomes the empty
		// view later.
		vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);
		TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);

		// Read from the arguments written by getInstance; only isFansPage consults it.
		type = getArguments().getString("type");

		tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("nobodyLike"));

		rvList.setAdapter(friendsAdapter);
	}


	private boolean isFansPage() {
		return TextUtils.equals("fans", type);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
		// Also stops the swipe spinner, so a pull-to-refresh ends whenever the presenter hides its
		// loading state.
		swLayout.setRefreshing(false);
	}

	@Override
	protected LikeUsersPresenter onLoadPresenter() {
		return new LikeUsersPresenter();
	}

	@Override
	public void onConnectError(String errorMessage) {

	}

	@Override
	public void onError(String errorMessage) {
		showMessage(errorMessage);
	}

	@Override
	public void response(UserInfoListResponse response) {
		// The first page replaces the list and later pages append to it: 20 users, then a second
		// page of 20, gives 40 rows.
		if (response.isFirstPage()) {
			friendsAdapter.setNewData(response.getData());
			friendsAdapter.setEmptyView(vEmpty);
		} else {
			friendsAdapter.addData(response.getData());
		}
		// loadMoreComplete clears the pending load-more state first; on the last page,
		// loadMoreEnd(true) then stops further requests and hides the footer.
		friendsAdapter.loadMoreComplete();
		if (response.isLastPage()) {
			friendsAdapter.loadMoreEnd(true);
		}
	}

	@Override
	public void response(UserInfoResponse response) {
		// The follow result is applied only to the user the request was sent for, and only while
		// that user is still in the list. indexOf relies on UserInfo equality.
		if (followInfo == null) return;
		int index = friendsAdapter.getData().indexOf(followInfo);
		if (index < 0) return;
		// Other screens get FANS_UPDATE with this user. The user's following value is then taken
		// from the reply, and only that row is redrawn.
		RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.FANS_UPDATE, followInfo));
		followInfo.setFollowing(response.getData().getFollowing());
		friendsAdapter.notifyItemChanged(index);
	}

	@Override
	public void onRefresh() {
		getPresenter().refresh();
	}

	/**
	 * Builds the fragment with the type string in its arguments, which initViews reads back.
	 */
	public static LikeListFragment getInstance(String type) {
		LikeListFragment f = new LikeListFragment();
		Bundle b = new Bundle();
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onClick(View v) {
		// Every click records the tagged user; a follow request also keeps it in followInfo so
		// response(UserInfoResponse) can find that row later. The adapter must set R.id.tag_item
		// on each clickable view.
		clickInfo = (UserInfo) v.getTag(R.id.tag_item);
		switch (v.getId()) {
			case R.id.rl_item_user:
				Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
				intent.putExtra("nl.key.parcelable", (Parcelable) clickInfo);
				startActivity(intent);
				break;
			case R.id.tv_follow:
				// A friend or an already-followed user needs a confirming dialog before the
				// unfollow. Anyone else is followed straight away.
				if (clickInfo.isFriend() || clickInfo.isFollowing()) {
					showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice")
							, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow")
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Runs for the OK button; the Cancel listener does nothing, so
									// no request is sent.
									followInfo = clickInfo;
									getPresenter().unFollow(followInfo);
								}
							}, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok")
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel")
					);

				} else {
					followInfo = clickInfo;
					getPresenter().follow(followInfo);
				}
				break;
			case R.id.tv_more:
				// The more button opens the MORE_INTEREST page instead of touching this list.
				SecondActivity.actionStart(getActivity(), SecondActivity.Page.MORE_INTEREST);
				break;
		}
	}

	@Override
	protected String getPageName() {
		return "MoreInteresting";
	}

	@Override
	public void onLoadMoreRequested() {
		// The adapter calls this as the list nears its end; the next page comes back through
		// response(UserInfoListResponse) as a non-first page.
		getPresenter().getNextPage();
	}
}
