/*
 * Shows a list of works that WorkRankPresenter loads page by page, with pull-to-refresh, load-more
 * and separate empty and error views. The presenter returns each page through response(), which
 * either replaces the adapter data or appends to it and stops load-more after the last page. Every
 * tap, click or double-click stores its Work in likeItem. Like results and most RxBus events then
 * update that one object and redraw its row. The fragment registers on RxBus in onCreate and
 * unregisters in onDestroy, and login, logout and a studio upgrade reload the list.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.WorkDetailAdapter;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.assist.ItemClickCallback;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.HLView;
import com.norvevex.haloha.presenter.WorkRankPresenter;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.ProfileActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;

public class WorkCoinRankListFragment extends HLBaseMVPFragment<WorkRankPresenter> implements HLView
        , BaseQuickAdapter.OnItemChildClickListener, SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.RequestLoadMoreListener, WorkDetailAdapter.OnImageClickListener, ItemClickCallback {
    private HeaderRecyclerView rvList;
    private WorkDetailAdapter mediaAdapter;
    private SwipeRefreshLayout swLayout;
    /**
     * Both views come from the same error layout: vEmpty shows the empty-rank text and vError
     * shows the connection error message.
     */
    private View vEmpty, vError;
    private TextView evError;
    /**
     * The Work the user last acted on. Like results and the browse, following, favorite and
     * comment bus events update only this object, so it has to be set before a like request goes
     * out.
     */
    private Work likeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unRegister in onDestroy, so bus callbacks stop once the fragment is
        // destroyed.
        RxBus.get().register(this);
        this.setHasOptionsMenu(false);
        String title = ConfigurationManager.NLConfigurations.NLLocalization.getString("workWealthRankList");
        this.setTitle(title);
    }

    @Override
    public void onCategoryChanged() {
        super.onCategoryChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected WorkRankPresenter onLoadPresenter() {
        return new WorkRankPresenter();
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        rvList = (HeaderRecyclerView) v.findViewById(R.id.rv_list);
        // The adapter starts with no data, and items arrive only through response().
        mediaAdapter = new WorkDetailAdapter(null);
        // Reaching the end of rvList calls onLoadMoreRequested, which asks the presenter for the
        // next page.
        mediaAdapter.setOnLoadMoreListener(this, rvList);
        mediaAdapter.setOnItemChildClickListener(this);
        mediaAdapter.setItemClickCallback(this);
        mediaAdapter.setOnImageClickListener(this);
        ((SimpleItemAnimator) rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        rvList.setAdapter(mediaAdapter);
        swLayout = (SwipeRefreshLayout) v.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);
        vError = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);
        View vLoading = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, rvList, false);
        TextView tvError = (TextView) vEmpty.findViewById(R.id.tv_error);
        evError = (TextView) vError.findViewById(R.id.tv_error);
        tvError.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.rank"));
        // The loading view acts as the empty view until response() or onConnectError swaps in
        // vEmpty or vError.
        mediaAdapter.setEmptyView(vLoading);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Also stops the swipe spinner, so a pull-to-refresh ends when the presenter hides
        // loading.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onConnectError(String error) {
        swLayout.setRefreshing(false);
        evError.setText(error);
        // The adapter shows its empty view only while it holds no items, so the error text appears
        // only if nothing has been loaded yet.
        mediaAdapter.setEmptyView(vError);
    }

    @Override
    public void onLikeSuccess(boolean selected) {
        // The flag and the count move together: with 10 likes, selected true gives flag 1 and 11
        // likes, and false gives flag 0 and 9.
        likeItem.setLikes_flag(selected ? 1 : 0);
        likeItem.setLikes(likeItem.getLikes() + (selected ? 1 : -1));
        int position = mediaAdapter.getData().indexOf(likeItem);
        // Notifies the row one past the item's data index. If likeItem is not in the list, indexOf
        // gives -1 and row 0 is notified.
        mediaAdapter.notifyItemChanged(position + 1);
    }

    @Subscribe
    public void onBusEvent(RxBusPassenger passenger) {
        Object object = passenger.getPassenger();
        if (passenger.getType() == RxBusPassenger.RxBusType.LOGIN || passenger.getType() == RxBusPassenger.RxBusType.LOGOUT) {
            // Login and logout reload the list from the presenter.
            getPresenter().refresh();
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_LIKE && object instanceof Work) {
            // For the tapped work, the count and flag are copied and its row is redrawn. Events
            // for other works are handled only by the loop below.
            if (likeItem != null && TextUtils.equals(likeItem.getWid(), ((Work) object).getWid())) {
                likeItem.setLikes(((Work) object).getLikes());
                likeItem.setLikes_flag(((Work) object).getLikes_flag());
                int index = mediaAdapter.getData().indexOf(likeItem);
                if (index >= 0) mediaAdapter.notifyItemChanged(index);
            }
            // Copies the values into the first entry with the same wid but does not notify, so
            // that row shows them only when it is next bound.
            for (Work work : mediaAdapter.getData()) {
                if (TextUtils.equals(((Work) object).getWid(), work.getWid())) {
                    work.setLikes(((Work) object).getLikes());
                    work.setLikes_flag(((Work) object).getLikes_flag());
                    break;
                }
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_BROWSER && object != null && object instanceof Work) {
            // Browse counts and following state are applied only to likeItem, and nothing happens
            // before any item has been tapped.
            if (likeItem == null) return;
            likeItem.setBroswers(((Work) object).getBroswers());
            int index = mediaAdapter.getData().indexOf(likeItem);
            if (index >= 0) mediaAdapter.notifyItemChanged(index);
        } else if (passenger.getType() == RxBusPassenger.RxBusType.CONTACTCHANGE && object != null && object instanceof UserInfo) {
            if (likeItem == null) return;
            likeItem.setFollowing(((UserInfo) object).getFollowing());
            int index = mediaAdapter.getData().indexOf(likeItem);
            if (index >= 0) mediaAdapter.notifyItemChanged(index);
        } else if (passenger.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE && object instanceof WorkCollection) {
            // Favorite and comment updates apply only when likeItem is a profile entry, and they
            // do not redraw any row.
            if (likeItem != null && likeItem.isProfile()) {
                likeItem.setFavoriets_flag(((WorkCollection) object).getFavorites_flag());
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_COMMNET && object instanceof Comment) {
            if (likeItem != null && likeItem.isProfile()) {
                likeItem.setComments(((Comment) object).getCount());
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.STUDIO_UPGRADE && object instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) object;
            // Reloads only when the user now has a studio.
            if (userInfo.hasStudio())
                getPresenter().refresh(); // 设置过Studio 则需要重新请求下数据
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The clicked child view carries its Work under tag_item. The designer label opens that
        // work's designer, and any other child opens a profile page or a work detail page.
        likeItem = (Work) view.getTag(R.id.tag_item);
        if (view.getId() == R.id.tv_designer) {
            PersonDetailActivity.Companion.actionStart(getActivity(), likeItem.getDesigner());
        } else {
            if (likeItem == null) return;

            if (likeItem.isProfile()) {
                ProfileActivity.Companion.actionStart(getActivity(), likeItem);
            } else {
                if (likeItem != null) SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, likeItem);
            }
        }
    }

    public void scrollToTop() {
        // Jumps straight to the first row without smooth scrolling.
        rvList.scrollToPosition(0);
    }

    @Override
    public void response(WorkListResponse response) {
        ArrayList<Category> category = (ArrayList) response.getAdditional();
        // Raw casts, so the element types are not checked here.
        ArrayList<Work> data = (ArrayList) response.getData();
        // An empty first page clears the list so the empty-rank view shows. On a later page the
        // existing rows stay, and the empty view stays hidden behind them.
        if (data == null || data.size() == 0) {
            if (response.isFirstPage()) mediaAdapter.setNewData(null);
            mediaAdapter.setEmptyView(vEmpty);
            if (response.isLastPage()) mediaAdapter.loadMoreEnd(true);
            return;
        }

        // A first page replaces the data, so a refresh never appends to stale rows. The list is
        // cleared and scrolled to the top before the new data is set.
        if (response.isFirstPage()) {
            //首页的片子要先清除
            mediaAdapter.setNewData(null);
            rvList.scrollToPosition(0);
            mediaAdapter.setNewData(response.getData());
        } else {
            mediaAdapter.addData(response.getData());
        }

        // Ends the current load-more request. On the last page, loadMoreEnd(true) stops further
        // requests and hides the footer.
        mediaAdapter.loadMoreComplete();
        if (response.isLastPage()) {
            mediaAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onWorkLiked(boolean selected) {
        // Uses the same count arithmetic as onLikeSuccess, but redraws the row at its data index
        // and only if the item is in the list.
        if (likeItem == null) return;
        likeItem.setLikes_flag(selected ? 1 : 0);
        likeItem.setLikes(likeItem.getLikes() + (selected ? 1 : -1));
        int position = mediaAdapter.getData().indexOf(likeItem);
        if (position >= 0) mediaAdapter.notifyItemChanged(position);
        // Broadcasts the updated work so other subscribers with the same wid can copy its count
        // and flag.
        RxBusPassenger passenge = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_LIKE, likeItem);
        RxBus.get().send(passenge);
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
    public void onSingleClick(View view, Work item) {
        likeItem = item;
        // Spot is checked before profile, so a work that is both opens the spot list.
        if (likeItem.isSpot()) {
            SecondActivity.actionStart(getActivity(), SecondActivity.Page.PAGE_SPOT_WORK_LIST, SecondActivity.Page.PAGE_HOME_LIST, likeItem);
        } else if (likeItem.isProfile()) {
            ProfileActivity.Companion.actionStart(getActivity(), likeItem);
        } else {
            SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, likeItem);
        }
    }

    @Override
    public void onDoubleClick(View view, Work item) {
        // A double-click only adds a like: already liked items are ignored, and the request passes
        // false just as the unselected path of onItemClick does.
        if (item.isLiked()) return;
        likeItem = item;
        getPresenter().likeWork(item, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    @Override
    public void onItemClick(View view, Work item) {
        likeItem = item;
        sendEvent("home_like");
        // Logged-out users go to login. A selected like view opens the list of users who liked the
        // work, and an unselected one sends a like request.
        if (AuthenticationManager.HLAccess.hasLogined()) {
            if (view.isSelected()) {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.LIKE_USER_LIST, item);
            } else {
                getPresenter().likeWork(likeItem, view.isSelected());
            }
        } else {
            LoginActivity.actionStart(getActivity());
        }
    }

    /**
     * Sets the view to VISIBLE or INVISIBLE when the animation ends, depending on show. INVISIBLE
     * keeps the view's layout space.
     */
    private class TranslateAnimationListener implements Animation.AnimationListener {
        private boolean show;
        private View view;

        public TranslateAnimationListener(boolean show, View view) {
            this.show = show;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    protected String getPageName() {
        return "Home";
    }

    /**
     * Stores the offset under the "position" argument key.
     */
    public static WorkCoinRankListFragment getInstance(int offset) {
        WorkCoinRankListFragment f = new WorkCoinRankListFragment();
        Bundle args = new Bundle();
        args.putInt("position", offset);
        f.setArguments(args);
        return f;
    }
}
