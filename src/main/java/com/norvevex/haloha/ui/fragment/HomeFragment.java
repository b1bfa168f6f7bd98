/*
 * Shows one category's works as a paged, pull-to-refresh list; the recommended category also gets
 * a header with a banner carousel and a top-three coin ranking. The presenter loads the data and
 * calls back the response overloads, which fill the adapter, the ranking views or the banner
 * pager. Scroll, click and like callbacks either open activities or call the presenter. The field
 * likeItem holds the work the user last acted on; like results and RxBus events update that object
 * in place and refresh its row. RxBus registration in onCreate is paired with unregistration in
 * onDestroy, and initViews must bind the views before any response callback writes to them.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.CategoryHeaderAdapter;
import com.norvevex.haloha.adapter.WorkDetailAdapter;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.ItemClickCallback;
import com.norvevex.haloha.bean.Banner;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.Coins;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.HLView;
import com.norvevex.haloha.presenter.HomePresenter;
import com.norvevex.haloha.response.BannerListResponse;
import com.norvevex.haloha.response.CoinListResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.ProfileActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.WebViewActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.ui.fragment.dialog.SubCategoryDialogFragment;
import com.norvevex.haloha.ui.widget.LoopViewPager;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tencent.qcloud.ui.GalleryDotsView;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Description: 主界面Fragment
 */
public class HomeFragment extends HLBaseMVPFragment<HomePresenter>
        implements HLView,
        View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, WorkDetailAdapter.OnImageClickListener, ItemClickCallback {

    /**
     * Its data list does not count the header, so each notifyItemChanged here adds
     * getHeaderLayoutCount to turn a data index into an adapter position.
     */
    private WorkDetailAdapter mediaAdapter;
    private SwipeRefreshLayout swLayout;
    /**
     * Read from the arguments and replaced by getWorkList; isRecommend, enterFromHead and
     * onRefresh all read it, and a null value hides both the header and the sub-category button.
     */
    private Category category;
    private HeaderRecyclerView rvList;
    private View vEmpty;
    private View vError;
    private TextView evError;
    /**
     * Set by the click, double-click and like callbacks, and null until the user acts on an item;
     * later like results and bus events write into this same object.
     */
    private Work likeItem;
    private CategoryHeaderAdapter categoryHeaderAdapter;
    /**
     * ivCategory and ivSubCategory are both looked up by R.id.iv_sub_category, so they are the
     * same view: ivCategory gets the click listener and the first visibility, and ivSubCategory is
     * used by the scroll animations.
     */
    private View ivCategory;
    private View ivSubCategory;
    /**
     * Index from the arguments; a HOME_SCROLL_TO_TOP event carries an Integer that is compared
     * with position - 1.
     */
    private int position;

    /*
     * 週總排行榜 頭像、姓名 、HB數量
     * */
    private TextView tvNickNameFirst;
    private SimpleDraweeView ivAvatorFirst;
    private TextView tvHbFirst;
    private TextView tvNickNameSecond;
    private SimpleDraweeView ivAvatorSecond;
    private TextView tvHbSecond;
    private TextView tvNickNameThird;
    private SimpleDraweeView ivAvatorThird;
    private TextView tvHbThird;

    private LoopViewPager vpHeader;
    private GalleryDotsView vpDots;
    /**
     * Ranking rows from the latest successful CoinListResponse; null until then, so every header
     * click handler checks it before indexing.
     */
    private ArrayList<Coins> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the fragment keeps receiving bus
        // events for its whole lifetime.
        RxBus.get().register(this);
        // getInstance puts both keys into the arguments, so this read expects the fragment to have
        // been built there.
        category = getArguments().getParcelable("nl.key.parcelable");
        position = getArguments().getInt("position");
        registerReceiver();
        setHasOptionsMenu(false);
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
    protected HomePresenter onLoadPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        rvList = rootView.findViewById(R.id.rv_menu);
        categoryHeaderAdapter = new CategoryHeaderAdapter(null);
        categoryHeaderAdapter.setOnClickListener(this);
        ivCategory = rootView.findViewById(R.id.iv_sub_category);
        ivCategory.setOnClickListener(this);

        mediaAdapter = new WorkDetailAdapter(null);
        mediaAdapter.setOnLoadMoreListener(this, rvList);
        mediaAdapter.setOnItemChildClickListener(this);
        mediaAdapter.setItemClickCallback(this);
        mediaAdapter.setOnImageClickListener(this);
        ((SimpleItemAnimator) rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        rvList.setAdapter(mediaAdapter);
        swLayout = rootView.findViewById(R.id.sw_layout);
        swLayout.setOnRefreshListener(this);
        // vEmpty and vError come from the same layout but are separate instances: vEmpty shows the
        // empty-category or login text, and vError shows the connection error message.
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);
        vError = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, rvList, false);
        View vLoading = LayoutInflater.from(getActivity()).inflate(R.layout.view_loading, rvList, false);
        TextView textView = vEmpty.findViewById(R.id.tv_error);
        evError = vError.findViewById(R.id.tv_error);
        textView.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.category"));
        // The loading view stays the empty view until the first response replaces it with items,
        // vEmpty or vError.
        mediaAdapter.setEmptyView(vLoading);
        // The sign of dy drives the sub-category button: dy > 0 (scrolling toward later items)
        // slides it out, and dy < 0 slides it back in; dy == 0 does nothing.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    leaveFromHead();
                } else if (dy < 0) {
                    enterFromHead();
                }
            }
        });
        Bundle args = getArguments();
        if (args != null && args.getParcelable("nl.key.parcelable") != null) {
            category = args.getParcelable("nl.key.parcelable");
            // A follow category needs a login; when logged out, no request is made and the empty
            // view becomes a login prompt that opens LoginActivity when tapped.
            if (category.isFollow()) {
                if (AuthenticationManager.HLAccess.hasLogined())
                    getPresenter().getNewWorkRelated(category);
                else {
                    textView.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.login"));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginActivity.actionStart(getActivity());
                        }
                    });
                    mediaAdapter.setEmptyView(vEmpty);
                }
            } else
                getPresenter().getNewWorkRelated(category);

            // The button is shown only when the category has at least one sub-category;
            // enterFromHead repeats the same test before bringing it back.
            if (category.getSubCate() == null || category.getSubCate().size() <= 0)
                ivCategory.setVisibility(View.GONE);
            else
                ivCategory.setVisibility(View.VISIBLE);
        } else
            getPresenter().getRelatedList(null, 1);

        ivSubCategory = rootView.findViewById(R.id.iv_sub_category);

        // The header is built only for the category whose abbreviation is "recommend"; in every
        // other category, the ranking fields, vpHeader and vpDots stay null.
        if (isRecommend()) {//首页
            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_list, rvList, false);
            headView.findViewById(R.id.tv_money_rank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AuthenticationManager.HLAccess.hasLogined())
                        SecondActivity.actionStart(getActivity(), SecondActivity.Page.COINS_RANK_PAGE);
                    else
                        LoginActivity.actionStart(getActivity());
                }
            });

            tvNickNameSecond = headView.findViewById(R.id.tv_nickname_second);
            ivAvatorSecond = headView.findViewById(R.id.iv_avatar_second);
            tvHbSecond = headView.findViewById(R.id.tv_hb_second);

            vpHeader = headView.findViewById(R.id.vp_header);
            vpDots = headView.findViewById(R.id.vp_dots);
            // The dots are bound before auto-scroll starts so they track the first page change;
            // onDestroy stops the pager.
            vpHeader.bindPagerDotsView(vpDots);
            vpHeader.startAutoScroll();
            // Each of the three avatar blocks opens that person's detail page, and each requires
            // at least three ranking entries, the same count response(CoinListResponse) needs
            // before it fills the header.
            headView.findViewById(R.id.rl_first).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.size() < 3) return;
                    PersonDetailActivity.Companion.actionStart(getActivity(), data.get(0).getUserInfo());
                }
            });
            headView.findViewById(R.id.rl_second).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.size() < 3) return;
                    PersonDetailActivity.Companion.actionStart(getActivity(), data.get(1).getUserInfo());
                }
            });
            headView.findViewById(R.id.rl_third).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.size() < 3) return;
                    PersonDetailActivity.Companion.actionStart(getActivity(), data.get(2).getUserInfo());
                }
            });
            tvNickNameFirst = headView.findViewById(R.id.tv_nickname_first);
            ivAvatorFirst = headView.findViewById(R.id.iv_avatar_first);
            tvHbFirst = headView.findViewById(R.id.tv_hb_first);

            tvNickNameThird = headView.findViewById(R.id.tv_nickname_third);
            ivAvatorThird = headView.findViewById(R.id.iv_avatar_third);
            tvHbThird = headView.findViewById(R.id.tv_hb_third);
            // The coin labels open the ranking page for that user, and each checks only that its
            // own index exists: one entry for the first label, two for the second, three for the
            // third.
            tvHbFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.size() < 1) return;
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.COINS_RANK_PAGE, data.get(0).getUserInfo());
                }
            });
            tvHbSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.size() < 2) return;
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.COINS_RANK_PAGE, data.get(1).getUserInfo());
                }
            });
            tvHbThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.size() < 3) return;
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.COINS_RANK_PAGE, data.get(2).getUserInfo());
                }
            });
            ((TextView) headView.findViewById(R.id.tv_money_rank))
                    .setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("weekRankList"));
            // Added as an adapter header, this shifts every work row down by getHeaderLayoutCount
            // positions.
            mediaAdapter.addHeaderView(headView);
        }
    }

    @Override
    public void response(CoinListResponse coinListResponse) {
        // On success, data is replaced even when it holds fewer than three rows; the header is
        // rewritten only with three or more, so a shorter list leaves the previous texts on
        // screen.
        if (coinListResponse.isSuccess()) {
            data =(ArrayList<Coins>)coinListResponse.getData();
            if (data.size() >= 3) {
                // Locale.CHINA fixes how the digits are formatted; for example, hcoin 1200 is
                // shown as "1200HB".
                tvHbSecond.setText(String.format(Locale.CHINA, "%dHB", data.get(1).getHcoin()));
                ivAvatorSecond.setImageURI(data.get(1).getAvatar());
                tvNickNameSecond.setText(data.get(1).getNickname());

                tvHbFirst.setText(String.format(Locale.CHINA, "%dHB", data.get(0).getHcoin()));
                ivAvatorFirst.setImageURI(data.get(0).getAvatar());
                tvNickNameFirst.setText(data.get(0).getNickname());

                tvHbThird.setText(String.format(Locale.CHINA, "%dHB", data.get(2).getHcoin()));
                ivAvatorThird.setImageURI(data.get(2).getAvatar());

                tvNickNameThird.setText(data.get(2).getNickname());

            }
        } else
            onError(ConfigurationManager.NLConfigurations.NLLocalization.getString(coinListResponse.getCode()));
    }

    /**
     * A null category counts as not recommended, which keeps the header out.
     */
    private boolean isRecommend() {//首页
        return category != null && TextUtils.equals("recommend", category.getCategoryAbbr());
    }

    private void leaveFromHead() {
        // Nothing happens when the button is already hidden, either by the INVISIBLE this class's
        // listener sets or by the GONE from initViews.
        if (ivSubCategory.getVisibility() == View.INVISIBLE || ivSubCategory.getVisibility() == View.GONE)
            return;
        // Clearing any running animation makes the slide-out start fresh; while it runs, the view
        // stays VISIBLE, so each further upward scroll event restarts it.
        ivSubCategory.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_top);
        animation.setAnimationListener(new TranslateAnimationListener(false, ivSubCategory));
        ivSubCategory.startAnimation(animation);
    }

    private void enterFromHead() {
        if (ivSubCategory.getVisibility() == View.VISIBLE)
            return;

        if (category != null && category.getSubCate() != null && category.getSubCate().size() != 0) {
            // The view is made VISIBLE before the slide-in so the animation is drawn; the
            // sub-category check keeps a category without sub-categories from ever showing the
            // button.
            ivSubCategory.setVisibility(View.VISIBLE);
            ivSubCategory.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_top);
            animation.setAnimationListener(new TranslateAnimationListener(true, ivSubCategory));
            ivSubCategory.startAnimation(animation);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (category != null) {
            getActivity().setTitle(category.getCategoryName());
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the button opens the sub-category dialog under the tag "SUBCATEGORY". An
        // item_category view must carry its Category under tag_item; untagged views are ignored,
        // otherwise the host, cast to MainActivity, is told and works for the tapped category are
        // requested.
        switch (v.getId()) {
            case R.id.iv_sub_category:
                SubCategoryDialogFragment.Companion
                        .getInstance(category)
                        .show(getChildFragmentManager(), "SUBCATEGORY");
                break;
            case R.id.item_category:
                Category category = (Category) v.getTag(R.id.tag_item);
                if (category == null) return;
                ((MainActivity) getActivity()).onCategoryClick(this.category);
                getPresenter().getNewWorkRelated(category);
                break;
        }
    }

    /**
     * A view animation alone does not change visibility, so this listener applies the final state
     * when the animation ends: show true gives VISIBLE, false gives INVISIBLE.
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
    public void hideLoading() {
        super.hideLoading();
        // The refresh spinner is also cleared, so a refresh started by swiping ends with the
        // presenter's loading state.
        swLayout.setRefreshing(false);
    }

    @Override
    public void onConnectError(String msg) {
        swLayout.setRefreshing(false);
        evError.setText(msg);
        // vError only becomes the empty view, so the error text appears only while the adapter
        // holds no works.
        mediaAdapter.setEmptyView(vError);
    }

    @Override
    public void onLikeSuccess(boolean isLike) {
        // The flag and count change together; for example, 10 likes and isLike true give flag 1
        // and 11 likes, while false gives flag 0 and 9.
        likeItem.setLikes_flag(isLike ? 1 : 0);
        likeItem.setLikes(likeItem.getLikes() + (isLike ? 1 : -1));
        int i = mediaAdapter.getData().indexOf(likeItem);
        mediaAdapter.notifyItemChanged(i + mediaAdapter.getHeaderLayoutCount());
    }

    @Subscribe
    public void onBusEvent(RxBusPassenger passenger) {
        Object object = passenger.getPassenger();
        // A login or logout reloads the list through the presenter, since follow state and like
        // flags can differ per user.
        if (passenger.getType() == RxBusPassenger.RxBusType.LOGIN || passenger.getType() == RxBusPassenger.RxBusType.LOGOUT)
            getPresenter().refresh();
        else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_LIKE && object instanceof Work) {
            // A WORK_LIKE event that matches likeItem by wid copies its count and flag; the row
            // refresh is posted to rvList so it runs after the current event returns.
            if (likeItem != null && TextUtils.equals(likeItem.getWid(), ((Work) object).getWid())) {
                likeItem.setLikes(((Work) object).getLikes());
                likeItem.setLikes_flag(((Work) object).getLikes_flag());
                final int index = mediaAdapter.getData().indexOf(likeItem);
                if (index >= 0) {
                    rvList.post(new Runnable() {
                        @Override
                        public void run() {
                            mediaAdapter.notifyItemChanged(index + mediaAdapter.getHeaderLayoutCount());
                        }
                    });
                }
            }
            // Entries in the adapter that share the wid may be other objects than likeItem, so the
            // first match is updated too; that return leaves the whole method.
            for (Work wk : mediaAdapter.getData())
                if (TextUtils.equals(((Work) object).getWid(), wk.getWid())) {
                    wk.setLikes(((Work) object).getLikes());
                    wk.setLikes_flag(((Work) object).getLikes_flag());
                    return;
                }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_BROWSER
                && object != null && object instanceof Work) {
            // Browse counts and follow state are applied only to likeItem, and its row is
            // refreshed only when it is still in the adapter (index 0 or more).
            if (likeItem == null)
                return;
            likeItem.setBroswers(((Work) object).getBroswers());
            int i = mediaAdapter.getData().indexOf(likeItem);
            if (i < 0) return;
            mediaAdapter.notifyItemChanged(i + mediaAdapter.getHeaderLayoutCount());

        } else if (passenger.getType() == RxBusPassenger.RxBusType.CONTACTCHANGE
                && object != null && object instanceof UserInfo) {
            if (likeItem == null)
                return;

            likeItem.setFollowing(((UserInfo) object).getFollowing());
            int i = mediaAdapter.getData().indexOf(likeItem);
            if (i < 0) return;
            mediaAdapter.notifyItemChanged(i + mediaAdapter.getHeaderLayoutCount());
        } else if (passenger.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE && object instanceof WorkCollection) {
            // Favorite flags and comment counts change only for profile items, and their rows are
            // not refreshed here.
            if (likeItem == null || !likeItem.isProfile()) return;

            likeItem.setFavoriets_flag(((WorkCollection) object).getFavorites_flag());
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_COMMNET && object instanceof Comment) {
            if (likeItem == null || !likeItem.isProfile()) return;

            likeItem.setComments(((Comment) object).getCount());
        } else if (passenger.getType() == RxBusPassenger.RxBusType.STUDIO_UPGRADE) {
            // A studio upgrade causes a reload only when the event carries a UserInfo that now has
            // a studio.
            if (object instanceof UserInfo && ((UserInfo) object).hasStudio()) {
                getPresenter().refresh();
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.HOME_SCROLL_TO_TOP) {
            // The comparison is with position - 1: a fragment created with position 3 scrolls to
            // the top for an event carrying 2.
            if (object instanceof Integer && (int) object == position - 1)
                scrollToTop();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {//item点击
        // likeItem is replaced on every child click, even when the tag is missing and the click is
        // then ignored.
        likeItem = (Work) view.getTag(R.id.tag_item);
        // The tv_hb child opens the designer's detail page; any other child opens a profile item's
        // profile or a work's detail page.
        if (view.getId() == R.id.tv_hb) {
            if (likeItem == null) return;
            PersonDetailActivity.Companion.actionStart(getActivity(), likeItem.getDesigner());
        } else {
            if (likeItem == null) return;
            if (likeItem.isProfile()) {
                ProfileActivity.Companion.actionStart(getActivity(), likeItem);
            } else {
                if (likeItem != null)
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, likeItem);
            }
        }
    }

    @Override
    public void response(WorkListResponse workListResponse) {
        // Empty or missing works: the first page clears the list, vEmpty becomes the empty view,
        // and only the last page ends load-more; loadMoreComplete is not called on this path.
        ArrayList<Category> categories = (ArrayList<Category>) workListResponse.getAdditional();
        ArrayList<Work> works = (ArrayList<Work>) workListResponse.getData();
        if (works == null || works.size() == 0) {
            if (workListResponse.isFirstPage())
                mediaAdapter.setNewData(null);
            mediaAdapter.setEmptyView(vEmpty);
            if (workListResponse.isLastPage())
                mediaAdapter.loadMoreEnd(true);
            return;
        }
        // The first page clears the list, scrolls to the top and sets new data, and later pages
        // append; for example, page 1 with 20 works replaces the list, then page 2 adds 20 more.
        if (workListResponse.isFirstPage()) {
            mediaAdapter.setNewData(null);
            rvList.scrollToPosition(0);
            mediaAdapter.setNewData(workListResponse.getData());
        } else
            mediaAdapter.addData(workListResponse.getData());
        mediaAdapter.loadMoreComplete();
        // loadMoreEnd(true) runs after loadMoreComplete, so the last page stops further requests.
        if (workListResponse.isLastPage())
            mediaAdapter.loadMoreEnd(true);
    }

    @Override
    public void onWorkLiked(boolean isLike) {
        // Does the same counting as onLikeSuccess, but skips a null likeItem, then sends a
        // WORK_LIKE event so other bus subscribers can copy the new flag and count.
        if (likeItem == null) return;
        likeItem.setLikes_flag(isLike ? 1 : 0);
        likeItem.setLikes(likeItem.getLikes() + (isLike ? 1 : -1));
        int i = mediaAdapter.getData().indexOf(likeItem);
        mediaAdapter.notifyItemChanged(i + mediaAdapter.getHeaderLayoutCount());
        RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_LIKE, likeItem);
        RxBus.get().send(passenger);
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onRefresh() {//下拉刷新
        // A logged-out follow category gets an empty list instead of a request; the spinner is
        // then cleared right away, not when loading ends.
        if (category != null && category.isFollow()) {
            if (AuthenticationManager.HLAccess.hasLogined())
                getPresenter().refresh();
            else mediaAdapter.setNewData(new ArrayList<Work>());
        } else
            getPresenter().refresh();
        swLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMoreRequested() {//上拉加载更多
        // The presenter tracks the page number, so this only asks for the next page.
        getPresenter().getNextPage();
    }

    @Override
    public void onSingleClick(View v, Work item) {//单击跳转
        // likeItem is set even for a null item; a spot work opens the spot list, a profile item
        // its profile page, and anything else the work detail page.
        likeItem = item;
        if (item != null)
            if (likeItem.isSpot())
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.PAGE_SPOT_WORK_LIST, SecondActivity.Page.PAGE_HOME_LIST, item);
            else if (likeItem.isProfile())
                ProfileActivity.Companion.actionStart(getActivity(), likeItem);
            else SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, item);
    }

    @Override
    public void onDoubleClick(View v, Work item) {//双击
        // A double click only likes; an already liked work is left alone, and the false second
        // argument matches what onItemClick passes for an unselected button.
        if (!item.isLiked()) {
            likeItem = item;
            getPresenter().likeWork(item, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vpHeader != null)
            vpHeader.stop();
        RxBus.get().unRegister(this);
    }

    @Override
    public void onItemClick(View v, Work item) {//点赞
        likeItem = item;
        sendEvent("home_like");
        if (AuthenticationManager.HLAccess.hasLogined())
            if (v.isSelected())
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.LIKE_USER_LIST, item);
            else
                getPresenter().likeWork(likeItem, v.isSelected());
        else LoginActivity.actionStart(getActivity());
    }

    public void scrollToTop() {
        rvList.scrollToPosition(0);
    }

    @Override
    public void response(BannerListResponse bannerListResponse) {
        // A non-empty banner list shows the pager and dots, reusing the existing adapter by
        // swapping its list and notifying the pager; an empty list hides both, and a failure shows
        // the localized message for the code.
        if (bannerListResponse.isSuccess()) {
            ArrayList<Banner> bannerList = (ArrayList<Banner>) bannerListResponse.getData();
            if (bannerList != null && bannerList.size() > 0) {
                vpHeader.setVisibility(View.VISIBLE);
                vpDots.setVisibility(View.VISIBLE);
                ImageAdapter bannerAdapter = (ImageAdapter) vpHeader.getAdapter();
                if (bannerAdapter != null) {
                    bannerAdapter.setBanners(bannerList);
                    vpHeader.notifyDataSetChanged();
                } else {
                    bannerAdapter = new ImageAdapter(bannerList);
                    vpHeader.setAdapter(bannerAdapter);
                }
                // A single banner needs no page indicator, so the dots are hidden.
                if (bannerList.size() == 1)
                    vpDots.setVisibility(View.GONE);
                else
                    vpDots.setVisibility(View.VISIBLE);
            } else {
                vpHeader.setVisibility(View.GONE);
                vpDots.setVisibility(View.GONE);
            }
        } else
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(bannerListResponse.getCode()));
    }

    /**
     * Replaces the category before the request so that later refreshes and the sub-category checks
     * use the new one.
     */
    public void getWorkList(Category category) {
        this.category = category;
        getPresenter().getNewWorkRelated(category, true);
    }

    /**
     * Pager adapter for the banner images; getItemPosition returns POSITION_NONE, so every page is
     * rebuilt after notifyDataSetChanged and a swapped banner list shows at once.
     */
    private class ImageAdapter extends PagerAdapter {

        private ArrayList<Banner> banners;

        public ImageAdapter(ArrayList<Banner> banners) {
            this.banners = banners;
        }

        public ArrayList<Banner> getBanners() {
            return banners;
        }

        public void setBanners(ArrayList<Banner> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return banners == null ? 0 : banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return o == view;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.item_image_edit, container, false);
            Glide.with(HomeFragment.this).load(banners.get(position).getImageUrl()).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner tap needs a login; when logged in, only web banners act, and other
                    // banners ignore the tap.
                    if (!ShareDataManager.getDefault().hasLogin()) {
                        LoginActivity.actionStart(getActivity());
                        return;
                    }
                    if (banners.get(position).isWeb()) {
                        Bundle bundle = new Bundle();
                        Banner banner = banners.get(position);
                        UserInfo user = ShareDataManager.getDefault().getUserInfo();
                        // The page address is the banner's point with "?halohaId=" and the user's
                        // id appended, or the text "undefined" when no user info is stored.
                        bundle.putString("web_url", banners.get(position).getPoint() + "?halohaId=" + (user != null ? user.getHaloha_id() : "undefined"));
                        bundle.putString("actionbar_title", banner.getTitle());
                        bundle.putString("share_title", banner.getTitle());
                        bundle.putString("share_des", banner.getSubhead());
                        bundle.putParcelable("nl.key.parcelable", banner.getShareInfo());
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are removed by the same view that instantiateItem returned, which matches
            // isViewFromObject's identity check.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Packs the category and position under the keys onCreate reads, so use this instead of the
     * constructor.
     */
    public static HomeFragment getInstance(Category category, int position) {
        HomeFragment fragmentMain = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("nl.key.parcelable", category);
        bundle.putInt("position", position);
        fragmentMain.setArguments(bundle);
        return fragmentMain;
    }

    @Override
    protected String getPageName() {
        return "Home";
    }
}
