/*
 * Shows one work's detail page. The top part is a header with the designer, the work's images or
 * video, likes, guard avatars and its top comments, and below it is a list of related works with
 * pull-to-refresh and load-more. The work arrives as a Parcelable argument. initViews builds the
 * header, binds it at once when the work already has images, and then asks the presenter for the
 * full detail, related works and guard users. Presenter callbacks and RxBus events, registered in
 * onCreate and released in onDestroy, write back into the header views and the list. Two fields
 * carry shared state: work, the header's work, which each bind replaces, and selectedWork, the
 * last tapped row or header, which later like callbacks read.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.CommentsAdapter;
import com.norvevex.haloha.adapter.WorkDetailAdapter;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.FullyLinearLayoutManager;
import com.norvevex.haloha.assist.ItemClickCallback;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.WorkDetailPresenter;
import com.norvevex.haloha.presenter.WorkDetailView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.norvevex.haloha.response.FansListResponse;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.norvevex.haloha.ui.activity.CommentsActivity;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.ui.fragment.callback.MediaListCallBack;
import com.norvevex.haloha.ui.widget.BigImageView;
import com.norvevex.haloha.ui.widget.CommentListView;
import com.norvevex.haloha.ui.widget.FixedRatioLayout;
import com.norvevex.haloha.ui.widget.video.JiaoVideoView;
import com.norvevex.haloha.ui.widget.video.VideoCallBackImpl;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.norvevex.haloha.utils.StringUtils;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;
import com.velrinix.engine.application.manager.DateManager;
import com.tencent.TIMConversationType;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The fragment is its own listener for taps, long list loading, refresh, comment rows, images and
 * related-row gestures. onClick and onItemChildClick therefore dispatch on the id of the tapped
 * view, so a view id used in two layouts reaches the same case.
 */
public class WorkDetailFragment extends HLBaseMVPFragment<WorkDetailPresenter> implements WorkDetailView, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CommentListView.OnItemClickListener, WorkDetailAdapter.OnImageClickListener, ItemClickCallback {

    /**
     * Message code posted by onResume and handled by the Handler built in onCreate, which shows
     * the first-run guide for this page.
     */
    private static final int INDICATE = 120;
    private RecyclerView rvWorks;
    private WorkDetailAdapter workDetailAdapter;
    private SwipeRefreshLayout swLayout;
    /**
     * Header like button. Its selected state mirrors whether the header work is liked, and that
     * state decides between sending a like and opening the liker list.
     */
    private View llLike;
    /**
     * work is the header's work and is replaced by bindHeaderViewData. selectedWork is whichever
     * work was tapped last, a related row or the header, and onWorkLiked and the WORK_LIKE event
     * handler apply their results to it.
     */
    private Work selectedWork, work;
    private TextView tvLike, tvDes, tvPup;
    private TextView tvComment;
    private EditText etComment;
    private TextView tvSubmit;
    private View llComment;
    private LinearLayout imgContainer;
    /**
     * The "from" argument. The value "self" skips the related list in initViews and makes
     * onRefresh reload only the detail.
     */
    private String from;
    private SimpleDraweeView ivAvatar;
    private TextView tvCoin;
    private TextView tvTime;
    private TextView tvNickName;
    private View headerInfo;
    private View ivMaster;
    private TextView tvLocation;
    private View llLocation;
    private TextView tvWorkDes;
    private ImageView tvFollow;
    private CommentsAdapter commentsAdapter;
    private View headerView;
    private TextView tvMore;
    private View lineComments;
    /**
     * Target of the next reply or delete. null means a new top-level comment, and onCommentSuccess
     * uses it to find the row to remove after a delete.
     */
    private Comment commentItem;
    private LinearLayout llGuardUserList;
    /**
     * Created in onCreate. onDestroy drops every pending message so the guide cannot appear after
     * the fragment is gone.
     */
    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one getInstance writes.
        work = getArguments().getParcelable("nl.key.parcelable");
        setHasOptionsMenu(true);
        // Registers the @Subscribe method CommentUpdate. onDestroy unregisters, so events stop
        // once the fragment is destroyed.
        RxBus.get().register(this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The flag is stored right after the guide is shown, so onResume stops posting
                // INDICATE from then on. Other message codes are passed to the default handling
                // only.
                if (msg.what == INDICATE) {
                    new ShowCaseFragment().show(getChildFragmentManager(), "INDICATE");
                    ShareDataManager.getDefault().setShowCaseDetail(true);
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onVisible() {
        // Each time the page becomes visible, a browse is recorded for the header work. The
        // presenter check avoids a call when none is loaded yet.
        super.onVisible();
        // record a view of this work
        if (getPresenter() != null) {
            getPresenter().addBrowser(work);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch on every invalidateOptionsMenu, such as after a
        // favorite change, so items from the previous build never pile up.
        menu.clear();
        // Report, id 1, is offered only on other people's works. Ids 1 to 5 are matched in
        // onOptionsItemSelected.
        if (work != null && !UIUtils.isSelf(work.getHaloha_id())) {
            menu.add(0, 1, 0, NLConfigurations.NLLocalization.getString("hl.ui.report"));
        }
        // Without a work, only the favorite, recommend and collection items are skipped. The
        // report check above already needs a non-null work.
        if (work == null) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }
        // 将当前作品添加到收藏夹
        if (work.isFavoriets()) {
            // Both labels share id 4. onOptionsItemSelected reads isFavoriets again to decide
            // between adding and removing.
            menu.add(0, 4, 0, NLConfigurations.NLLocalization.getString("cancelFavorite"));
        } else {
            menu.add(0, 4, 0, NLConfigurations.NLLocalization.getString("hl.ui.favorite"));
        }
        // 设置、取消优秀作品，仅限列表中的用户，多个按逗号隔开
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // The comma-separated list is split and checked for the current user's id. A matching user
        // gets recommend, id 2, and unrecommend, id 5.
        if (userInfo != null && Arrays.asList("10009,10010,10027".split(",")).contains(userInfo.getHaloha_id())) {
            menu.add(0, 2, 0, getString(R.string.recommend));
            menu.add(0, 5, 0, getString(R.string.unrecommend));
        }
        // 设置作品集
        if (UIUtils.isSelf(work.getHaloha_id())) {
            // On one's own work, id 3 opens the studio collection list. The label says move when
            // the work already belongs to a collection and copy otherwise.
            menu.add(0, 3, 0, NLConfigurations.NLLocalization.getString(work.belongToCollection() ? "moveToStudioCollection" : "copyToStudioCollection"));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.app_name));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids come from onCreateOptionsMenu. Report and recommend send users who are not
        // logged in to the login screen first.
        if (item.getItemId() == 1) {
            if (AuthenticationManager.HLAccess.hasLogined()) {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.REPORT, work);
            } else {
                LoginActivity.actionStart(getActivity());
            }
        } else if (item.getItemId() == 2) {
            if (AuthenticationManager.HLAccess.hasLogined()) {
                // A work that is already recommended only shows a message instead of opening the
                // recommend page.
                if (work.haRecommend()) {
                    showMessage(getString(R.string.recommended));
                } else {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.RECOMMEND_MANAGE_PAGE, work);
                }
            } else {
                LoginActivity.actionStart(getActivity());
            }
        } else if (item.getItemId() == 3) {
            SecondActivity.actionStart(getActivity(), SecondActivity.Page.STUDIO_COLLECTION_LIST_PAGE, work);
        } else if (item.getItemId() == 4) {
            // The result returns through onFavoriteResponse, which copies the new flag onto work
            // and rebuilds the menu so the label flips.
            if (work.isFavoriets()) {
                getPresenter().removeFromFavorite(work);
            } else {
                getPresenter().addToFavorite(work);
            }
        } else if (item.getItemId() == 5) {
            // Unrecommend calls the presenter with only the work id and has no login check.
            getPresenter().cancelRecommendList(work.getWid());
        }

        // Every id still falls through to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_detail, container, false);
    }

    @Override
    protected WorkDetailPresenter onLoadPresenter() {
        return new WorkDetailPresenter();
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        // With no work, every view field stays null, and later callbacks that touch views expect
        // initViews to have run.
        if (work == null) {
            return;
        }
        // The comment box belongs to the fragment layout, not the header. createHeaderView sets
        // its hint, so it must be found before createHeaderView runs.
        etComment = (EditText) v.findViewById(R.id.et_comment);
        tvSubmit = (TextView) v.findViewById(R.id.tv_submit_comments);
        tvSubmit.setText(NLConfigurations.NLLocalization.getString("hl.ui.send"));
        tvSubmit.setOnClickListener(this);
        llComment = v.findViewById(R.id.ll_comment);
        rvWorks = (RecyclerView) v.findViewById(R.id.rv_works);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvWorks.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) rvWorks.getItemAnimator()).setSupportsChangeAnimations(false);

        swLayout = (SwipeRefreshLayout) v.findViewById(R.id.sl_layout);
        swLayout.setOnRefreshListener(this);
        // The adapter starts empty. Related works are added later by response(WorkListResponse).
        workDetailAdapter = new WorkDetailAdapter(null);
        workDetailAdapter.setOnLoadMoreListener(this, rvWorks);
        workDetailAdapter.setOnItemChildClickListener(this);
        workDetailAdapter.setOnImageClickListener(this);
        workDetailAdapter.setItemClickCallback(this);
        // The header must exist first because bindHeaderViewData writes into its views.
        headerView = createHeaderView();
        ArrayList<Image> imgs = work.getImgs();
        // A work passed in without images is not bound here, and its header stays unfilled until
        // the detail response arrives. A work with images is shown at once from the argument.
        if (imgs == null || imgs.size() == 0) {
            getPresenter().getWorkDetail(work.getWid());
        } else {
            bindHeaderViewData(work);
        }
        rvWorks.setAdapter(workDetailAdapter);
        workDetailAdapter.setHeaderView(headerView);

        from = getArguments().getString("from");
        // Spot works return here, so they get no related list, no detail reload, no guard list and
        // no touch listener on the list.
        if (work != null && !TextUtils.equals("self", from)) {
            if (work.isSpot()) {
                return;
            }
            getPresenter().getRelatedList(work.getWid(), 1);
        }
        // The detail is fetched even when the header is already bound, and response(WorkResponse)
        // binds it again with the server's copy.
        getPresenter().getWorkDetail(work.getWid());
        getPresenter().getGuardUserList();

        // Any touch on the list hides the keyboard and the comment box. Returning false lets
        // scrolling and clicks go on as usual.
        rvWorks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(etComment);
                llComment.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private View createHeaderView() {
        // The header is inflated with the list as its parent for layout params but is not
        // attached, because setHeaderView adds it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.header_work_detail, rvWorks, false);
        ivAvatar = (SimpleDraweeView) v.findViewById(R.id.iv_avater);
        ImageView ivChat = (ImageView) v.findViewById(R.id.iv_single_chat);
        View ivComment = v.findViewById(R.id.iv_comment);
        ivComment.setOnClickListener(this);
        TextView tvEdit = (TextView) v.findViewById(R.id.tv_edit);
        TextView tvDelete = (TextView) v.findViewById(R.id.tv_work_delete);
        tvDelete.setText(NLConfigurations.NLLocalization.getString("hl.ui.delete"));
        tvEdit.setText(NLConfigurations.NLLocalization.getString("hl.ui.edit"));
        tvEdit.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        View llChain = v.findViewById(R.id.ll_chain);
        // The chain row shows only when the work is both on chain and completed, and it opens the
        // chain info page.
        llChain.setVisibility(work.isOnChain() && work.isCompleted() ? View.VISIBLE : View.GONE);
        // Delete and edit stay visible only on one's own work that is off chain. For example,
        // another user's work or an own on-chain work hides both.
        if (!UIUtils.isSelf(work.getHaloha_id()) || work.isOnChain()) {
            tvDelete.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        }
        // A rejected chain work shows delete again, whatever the check above decided. Edit stays
        // hidden.
        if (work.isRejectedChain()) {
            tvDelete.setVisibility(View.VISIBLE);
        }
        llChain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.CHAIN_INFO, work);
            }
        });

        headerInfo = v.findViewById(R.id.rl_person_info);
        headerInfo.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        ivChat.setVisibility(View.GONE);
        tvCoin = (TextView) v.findViewById(R.id.tv_hcoin);
        // Filled from the argument's work here and again in bindHeaderViewData.
        tvCoin.setText(String.valueOf(work.getGuardHb()));
        Button btnGuard = (Button) v.findViewById(R.id.btn_guard);
        btnGuard.setText(NLConfigurations.NLLocalization.getString("guard"));
        // The guard button is hidden on one's own work. Otherwise it opens the guard page, after a
        // login check, in onClick.
        if (UIUtils.isSelf(work.getHaloha_id())) {
            btnGuard.setVisibility(View.GONE);
        }
        btnGuard.setOnClickListener(this);
        tvLike = (TextView) v.findViewById(R.id.tv_like);
        llLike = v.findViewById(R.id.ll_like);
        llLike.setOnClickListener(this);
        RecyclerView rvComment = (RecyclerView) v.findViewById(R.id.rv_comment);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(getActivity());
        rvComment.setLayoutManager(layoutManager);
        // Seeded with the argument's top three comments. Each bind calls setNewData, which
        // replaces them.
        commentsAdapter = new CommentsAdapter(work.getTop_three());
        commentsAdapter.setMaxCount(3);
        rvComment.setAdapter(commentsAdapter);
        rvComment.setFocusableInTouchMode(false);
        rvComment.requestFocus();
        commentsAdapter.setOnClickListener(this);
        tvPup = (TextView) v.findViewById(R.id.tv_pup);
        tvComment = (TextView) v.findViewById(R.id.tv_comment);
        tvComment.setText(NLConfigurations.NLLocalization.getString("workComments"));
        View ivShare = v.findViewById(R.id.iv_share);
        ivShare.setOnClickListener(this);
        tvDes = (TextView) v.findViewById(R.id.tv_handy);
        tvNickName = (TextView) v.findViewById(R.id.tv_nick_name);
        tvFollow = (ImageView) v.findViewById(R.id.tv_follow);
        tvFollow.setOnClickListener(this);

        llLocation = v.findViewById(R.id.ll_location);
        tvLocation = (TextView) v.findViewById(R.id.tv_location);

        tvWorkDes = (TextView) v.findViewById(R.id.tv_work_des);
        // Long-press copy is bound on the work description.
        UIUtils.bindCopyEvent(getActivity(), tvWorkDes);
        tvTime = (TextView) v.findViewById(R.id.tv_time);

        llGuardUserList = (LinearLayout) v.findViewById(R.id.ll_guard_list);
        llGuardUserList.setOnClickListener(this);
        tvMore = (TextView) v.findViewById(R.id.tv_comment_more);
        lineComments = v.findViewById(R.id.v_line_comment);
        tvMore.setText(NLConfigurations.NLLocalization.getString("hl.ui.more.comments"));
        tvMore.setOnClickListener(this);
        // Container for the video or image views. bindHeaderViewData clears and refills it, and
        // the share path draws it into a bitmap.
        imgContainer = (LinearLayout) v.findViewById(R.id.img_container);

        // Works only because initViews found etComment before calling this method.
        etComment.setHint(NLConfigurations.NLLocalization.getString("hl.ui.comment.hint"));
        ivMaster = v.findViewById(R.id.tip_master);
        TextView tvRelate = (TextView) v.findViewById(R.id.tv_label_relate);
        tvRelate.setText(NLConfigurations.NLLocalization.getString("relatedWorks"));

        return v;
    }

    @Override
    public void onConnectError(String error) {
        // Connection errors are only shown as a message. No view state is reset.
        showMessage(error);
    }

    @Override
    public void hideLoading() {
        // Also stops the pull-to-refresh spinner started by onRefresh.
        super.hideLoading();
        swLayout.setRefreshing(false);
    }

    @Override
    public void response(WorkListResponse response) {
        ArrayList<Work> data = response.getData();
        if (data == null || data.size() == 0) {
            workDetailAdapter.loadMoreEnd(true);
            return;
        }
        // The first page replaces the related list and later pages append to it. An empty or null
        // page only ends load-more and leaves the data untouched.
        if (response.isFirstPage()) {
            workDetailAdapter.setNewData(response.getData());
        } else {
            workDetailAdapter.addData(response.getData());
        }
        // The current load is marked complete before the last-page check, so a final page both
        // shows its rows and stops further load-more calls.
        workDetailAdapter.loadMoreComplete();
        if (response.isLastPage()) {
            workDetailAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void response(UserInfoListResponse response) {
        ArrayList<UserInfo> data = response.getData();
        // Old avatars are removed first, so a repeated response does not add a second set. An
        // empty or null list hides the whole row.
        llGuardUserList.removeAllViews();
        if (data == null || data.size() <= 0) {
            llGuardUserList.setVisibility(View.GONE);
            return;
        } else {
            llGuardUserList.setVisibility(View.VISIBLE);
        }
        // Shows at most six avatars. For example, 9 guards give 6 avatars and a count label, and 4
        // guards give 4 avatars and no label.
        int maxCount = Math.min(data.size(), 6);
        for (int i = 0; i < maxCount; i++) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.guard_avatar, llGuardUserList, false);
            // From the second avatar on, a list of more than six gets a negative 15dp left margin,
            // so the avatars overlap. Shorter lists sit side by side with no margin.
            if (i != 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
                layoutParams.setMargins(data.size() > 6 ? -(DisplayManager.getInstance().dip2px(15)) : 0, 0, 0, 0);
            }
            BitmapUtil.loadAvatarImage(simpleDraweeView, data.get(i).getAvatar());
            llGuardUserList.addView(simpleDraweeView);
        }
        if (data.size() > 6) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tv_guard, llGuardUserList, false);
            // The label formats the paging total, not the size of the returned list, into the
            // localized guardCount pattern.
            textView.setText(String.format(NLConfigurations.NLLocalization.getString("guardCount"), response.getPaging().getTotal()));
            llGuardUserList.addView(textView);
        }
    }

    @Override
    public void onWorkLiked(boolean isLike) {
        if (selectedWork == null) {
            return;
        }
        // The count is adjusted locally instead of refetched: a work with 12 likes shows 13 after
        // liking and 11 after unliking. A refused call hands back the old state: no change.
        if (selectedWork.isLiked() != isLike) {
            selectedWork.setLikes(selectedWork.getLikes() + (isLike ? 1 : -1));
        }
        // The flag is written after the comparison above, so that comparison sees the old state.
        selectedWork.setLikes_flag(isLike ? 1 : 0);
        // The header is updated only when the liked work is the header's work. The WORK_LIKE event
        // also reaches CommentUpdate and any other subscriber showing the work.
        if (TextUtils.equals(selectedWork.getWid(), work.getWid())) {
            tvLike.setText(StringUtils.getCount(selectedWork.getLikes()));
            llLike.setSelected(selectedWork.isLiked());
            RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_LIKE, selectedWork);
            RxBus.get().send(rxBusPassenger);
        }
        // indexOf finds the row in the related list. The +1 skips the single header view, so index
        // 0 becomes adapter position 1. A work not in the list leaves the rows untouched.
        int indexOfWorkPositionInData = workDetailAdapter.getData().indexOf(selectedWork);
        if (indexOfWorkPositionInData >= 0) {
            workDetailAdapter.notifyItemChanged(indexOfWorkPositionInData + 1);
        }
    }

    @Override
    public void onPersonStatus(UserInfoResponse userInfoResponse, UserInfo userInfo) {
        // Copies the new following state into work, redraws the follow icon, and broadcasts
        // CONTACTCHANGE with the designer so other screens update.
        work.setFollowing(userInfoResponse.getData().getFollowing());
        UIUtils.updateUserListRelation(userInfoResponse.getData(), tvFollow);
        RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.CONTACTCHANGE, work.getDesigner());
        RxBus.get().send(rxBusPassenger);
    }

    @Override
    public void onWorkDelete(Work work) {
        // The delete event is sent before the activity check, so subscribers hear of the deletion
        // even when this fragment is already detached.
        RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_DELETE, work);
        RxBus.get().send(rxBusPassenger);
        if (getActivity() == null) {
            return;
        }
        // Inside MainActivity, a back press pops this page. Any other host activity is finished.
        if (getActivity() instanceof MainActivity) {
            getActivity().onBackPressed();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onFavoriteResponse(CollectionResponse collectionResponse, Work work) {
        if (collectionResponse.isSuccess()) {
            // The parameter shadows the field. The flag is copied from the returned work onto
            // this.work, and the menu is rebuilt so the favorite label flips.
            this.work.setFavoriets_flag(work.getFavorites_flag());
            getActivity().invalidateOptionsMenu();
        } else {
            // On failure, the response code is used as the localization key for the message.
            showMessage(NLConfigurations.NLLocalization.getString(collectionResponse.getCode()));
        }
    }

    @Override
    public void response(WorkResponse response) {
        // The spinner is stopped even when the response carries no work. A null work leaves the
        // current header as it is.
        swLayout.setRefreshing(false);
        Work work = response.getData();
        if (work == null) {
            return;
        }
        bindHeaderViewData(work);
    }

    /**
     * 作品详情页头部数据绑定，由于work信息来源有二，由页面传递和服务器接口，所以提取
     */
    private void bindHeaderViewData(final Work work) {
        // The server's object replaces the field. Later taps, the menu and WORK_LIKE matching by
        // wid then use the new copy.
        this.work = work;
        BitmapUtil.loadAvatarImage(ivAvatar, work.getDesigner().getAvatar());
        llLike.setSelected(work.isLiked());
        commentsAdapter.setNewData(work.getTop_three());
        // Tagging the header work on the like button lets onClick set selectedWork to it.
        // onWorkLiked then sees matching ids and updates the header.
        llLike.setTag(R.id.tag_item, work);
        tvLike.setText(StringUtils.getCount(work.getLikes()));
        tvPup.setText(String.valueOf(work.getBroswers()));
        tvNickName.setText(work.getNickname());
        tvDes.setText(work.getPsig());
        ivMaster.setVisibility(work.isMaster() ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(work.getPsig())) {
            tvDes.setVisibility(View.GONE);
        }
        // 设置用户关系数据
        UIUtils.updateUserListRelation(work.getDesigner(), tvFollow);
        // Clearing first keeps a second bind from stacking another set of images or players.
        imgContainer.removeAllViews();
        // A video work uses its first image for the aspect ratio and the thumbnail, so it needs at
        // least one image.
        if (work.isVideo()) {
            View videoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_player, imgContainer, false);
            FixedRatioLayout rl_photo = (FixedRatioLayout) videoView.findViewById(R.id.rl_photo);
            rl_photo.setRatio(work.getImgs().get(0).getRatio());
            final JiaoVideoView videoPlayer = (JiaoVideoView) videoView.findViewById(R.id.videoplayer);
            // autoBackWhenComplete is a static field on the player class. Setting it here affects
            // every player in the process.
            JiaoVideoView.autoBackWhenComplete = false;
            videoPlayer.setUp(work.getVideoUrl()
                    , 1, work.getWdesc(), new VideoCallBackImpl() {
                        @Override
                        public void onShare(View view) {
                            super.onShare(view);
                            SimpleDialogUtils.showShareDialog(getActivity(), work);
                        }
                    });
            Glide.with(this).load(work.getImgs().get(0).getPreviewUrl()).into(videoPlayer.thumbImageView);
            imgContainer.addView(videoView);
            // Playback starts automatically only when the fragment is visible to the user at bind
            // time.
            if (getUserVisibleHint()) {
                videoPlayer.startButton.performClick();
            }
        } else {
            ArrayList<Image> imgs = work.getImgs();
            // prefer the images of a locally stored copy of this work
            final Work workById = LocalWorkManager.getInstance().getWorkById(work.getWid());
            if (workById != null) {
                imgs = workById.getImgs();
            }
            if (imgs != null && imgs.size() > 0) {
                for (int i = 0; i < imgs.size(); i++) {
                    final Image image = imgs.get(i);
                    final SimpleDraweeView imageView;
                    // PNG images that are flagged as big are shown in a BigImageView from a file.
                    // All other images go into a SimpleDraweeView.
                    if (image.isBigImage() && image.isPng()) {
                        View bigImageView = LayoutInflater.from(getActivity()).inflate(R.layout.item_work_big_image, imgContainer, false);
                        final BigImageView bigImage = (BigImageView) bigImageView.findViewById(R.id.iv_work);
                        // The index is captured per image, so the pager opens at the tapped
                        // picture. The image's on-screen size is passed along.
                        final int position = i;
                        bigImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImagePagerActivity.startImagePagerActivity(getActivity(), work, position, new ImagePagerActivity.ImageSize(bigImage.getWidth(), bigImage.getHeight()));
                            }
                        });
                        bigImage.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Every path returns false, so a long press is never marked as
                                // consumed.
                                if (!AuthenticationManager.HLAccess.hasLogined()) {
                                    LoginActivity.actionStart(getActivity());
                                    return false;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("nl.key.parcelable", work);
                                bundle.putString("key", image.getUrl());
                                // The festival crop page opens only for PNG images and only when
                                // the holidaysign setting is on. It gets the work and the image
                                // URL.
                                if (image.isPng() && NLConfigurations.isEnabled("hl.app.holidaysign")) {
                                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.CROP_FESTIVAL, bundle);
                                }
                                return false;
                            }
                        });
                        final View progressbar = bigImageView.findViewById(R.id.mImgProgress);
                        // A local image's key is a file path, and both the ratio and the pixels
                        // are read from that file. Remote images are downloaded to a file by
                        // Glide, and the progress view is hidden when the file is ready.
                        if (image.isLocal()) {
                            progressbar.setVisibility(View.GONE);
                            bigImage.setRatio(BitmapUtil.getImageRatioStr(image.getKey()));
                            bigImage.setImageFile(new File(image.getKey()));
                        } else {
                            bigImage.setRatio(image.getRatio());
                            Glide.with(this)
                                    .load(image.getPreviewUrl())
                                    .downloadOnly(new SimpleTarget<File>() {
                                        @Override
                                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                            bigImage.setImageFile(resource);
                                            progressbar.setVisibility(View.GONE);
                                        }
                                    });
                        }
                        imgContainer.addView(bigImageView);
                        continue;
                    } else {
                        View imageViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_work_image, imgContainer, false);
                        imageView = (SimpleDraweeView) imageViewLayout.findViewById(R.id.iv_work);
                        final View progress = imageViewLayout.findViewById(R.id.mImgProgress);
                        if (image.isLocal()) {
                            progress.setVisibility(View.GONE);
                            imageView.setAspectRatio(BitmapUtil.getImageRatio(image.getKey()));
                            Uri uri = Uri.fromFile(new File(image.getKey()));
                            BitmapUtil.loadImage(imageView, uri);
                        } else {
                            // The first image uses loadImage. Later ones use the placeholder
                            // variant. Both get a random placeholder color and the progress view.
                            imageView.setAspectRatio(imgs.get(i).getRatioFloat());
                            if (i == 0) {
                                BitmapUtil.loadImage(imageView, imgs.get(i), DisplayManager.getInstance().getRandomColor(), progress);
                            } else {
                                BitmapUtil.loadImageWithPlaceHolder(imageView, image, DisplayManager.getInstance().getRandomColor(), progress);
                            }
                        }
                        final int position = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImagePagerActivity.startImagePagerActivity(getActivity(), work, position, new ImagePagerActivity.ImageSize(imageView.getWidth(), imageView.getHeight()));
                            }
                        });
                        imageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (!AuthenticationManager.HLAccess.hasLogined()) {
                                    LoginActivity.actionStart(getActivity());
                                    return false;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("nl.key.parcelable", work);
                                bundle.putString("key", image.getUrl());
                                if (image.isPng() && NLConfigurations.isEnabled("hl.app.holidaysign")) {
                                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.CROP_FESTIVAL, bundle);
                                }
                                return false;
                            }
                        });
                        imgContainer.addView(imageViewLayout);
                    }
                }
            }
        }
        tvCoin.setText(String.valueOf(work.getGuardHb()));
        tvTime.setText(DateManager.NLDates.getTimeLine(work.getPtime()));
        // The comment label, divider and "more" link are sized to the top three just bound.
        updateCommentStatus(work.getTop_three());
        if (TextUtils.isEmpty(work.getWdesc())) {
            tvWorkDes.setVisibility(View.GONE);
        } else {
            tvWorkDes.setText(work.getWdesc());
        }
        // The area text is set even when empty, and in that case the whole location row is hidden.
        tvLocation.setText(work.getArea());
        if (TextUtils.isEmpty(work.getArea())) {
            llLocation.setVisibility(View.GONE);
        }
    }

    private File getCacheFile(String url) {
        // The URL is the cache key into Fresco's main disk cache, and the result is cast to a file
        // resource to reach the cached file.
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(url));
        return resource.getFile();
    }

    @Override
    public void onLoadMoreRequested() {
        // The presenter pages related works by this work's id. Rows come back through
        // response(WorkListResponse).
        getPresenter().getNextPage(work.getWid());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Every child click first makes the row's tagged work the selected one, so later like
        // callbacks apply to that row.
        selectedWork = (Work) view.getTag(R.id.tag_item);
        switch (view.getId()) {
            case R.id.card_item:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL);
                break;
            case R.id.iv_avater:
            case R.id.tv_nick_name:
                // A host that implements MediaListCallBack handles the designer itself. Otherwise
                // the designer's profile activity is started.
                if (getActivity() instanceof MediaListCallBack) {
                    ((MediaListCallBack) getActivity()).onMediaDesignerSelected(selectedWork.getDesigner());
                } else {
                    Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
                    intent.putExtra("nl.key.parcelable", (Parcelable) selectedWork.getDesigner());
                    startActivity(intent);
                }
                break;
            case R.id.ll_like:
                sendEvent("work_detail_like");
                // A row already liked opens its liker list, so likeWork is only reached with
                // false. The list page opens with the row's work.
                if (view.isSelected()) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.LIKE_USER_LIST, selectedWork);
                } else {
                    getPresenter().likeWork(selectedWork, view.isSelected());
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Outside the "self" case, refresh is left to the presenter. From "self", only the detail
        // is reloaded. The spinner is stopped by hideLoading or response(WorkResponse).
        if (work != null && !TextUtils.equals("self", from)) {
            getPresenter().refresh();
        } else {
            getPresenter().getWorkDetail(work.getWid());
        }
    }

    /**
     * Writes only the work. "from" stays null here, which initViews and onRefresh treat as not
     * "self".
     */
    public static WorkDetailFragment getInstance(Work work) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nl.key.parcelable", work);
        WorkDetailFragment workDetailFragment = new WorkDetailFragment();
        workDetailFragment.setArguments(bundle);
        return workDetailFragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is read before the switch, so taps on tagged views set selectedWork or
        // commentItem for the case below and for later presenter callbacks.
        Object objTag = v.getTag(R.id.tag_item);
        if (objTag instanceof Work) {
            selectedWork = (Work) objTag;
        } else if (objTag instanceof Comment) {
            commentItem = (Comment) objTag;
        }
        switch (v.getId()) {
            case R.id.btn_guard:
                if (AuthenticationManager.HLAccess.hasLogined()) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.GUARD_WORK, work);
                } else {
                    LoginActivity.actionStart(getActivity());
                }
                break;
            case R.id.iv_avater://commet author
                // On the comment author's avatar, the tag is the comment, and its user's profile
                // is opened.
                commentItem = (Comment) v.getTag(R.id.tag_item);
                Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
                intent.putExtra("nl.key.parcelable", (Parcelable) commentItem.getUserInfo());
                startActivity(intent);
                break;
            case R.id.iv_comment:

                if (AuthenticationManager.HLAccess.hasLogined()) {
                    // Opening the box from the comment icon clears any reply target, so the next
                    // submit posts a top-level comment with the default hint.
                    commentItem = null;
                    etComment.setHint(NLConfigurations.NLLocalization.getString("hl.ui.comment.hint"));
                    llComment.setVisibility(View.VISIBLE);
                    showSoftInput(etComment);
                } else {
                    LoginActivity.actionStart(getActivity());
                }
                break;
            case R.id.tv_work_delete:
                showPupwindowDelete(work);
                break;
            case R.id.tv_edit:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.EDIT_DES, work);
                break;
            case R.id.tv_follow:
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                } else {
                    final UserInfo userInfo = work.getDesigner();
                    // A designer who is neither a friend nor followed is followed at once.
                    // Otherwise unfollow waits for the OK button of a dialog, and cancel does
                    // nothing.
                    if (!userInfo.isFriend() && !userInfo.isFollowing()) {
                        getPresenter().follow(userInfo);
                    } else {
                        String unfollowNotice = NLConfigurations.NLLocalization.getString("hl.ui.unfollow");
                        showAlertDialog(NLConfigurations.NLLocalization.getString("hl.ui.notice"), unfollowNotice, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPresenter().unFollow(userInfo);
                            }
                        }, NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                    }
                }
                break;
            case R.id.iv_single_chat:
                if (AuthenticationManager.HLAccess.hasLogined()) {
                    ChatActivity.actionStart(getActivity(), work.getHaloha_id(), TIMConversationType.C2C, work.getNickname());
                } else {
                    LoginActivity.actionStart(getActivity());
                }
                break;
            // The text is read before the login check. Users who are not logged in go to the login
            // screen and keep their text.
            case R.id.tv_submit_comments:
                String comment = etComment.getText().toString();
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                if (!TextUtils.isEmpty(comment)) {
                    // The comment goes out with commentItem, which is the last tapped comment, or
                    // null when the box was opened from the comment icon. Empty text is ignored,
                    // and the box stays open.
                    getPresenter().submitComment(comment, commentItem);
                    llComment.setVisibility(View.GONE);
                    hideSoftInput(etComment);
                }
                break;
            case R.id.ll_comment:
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                } else if (!work.isCompleted()) {
                    showMessage(work.getNotice());
                } else {
                    sendEvent("work_detail_comment");
                    CommentsActivity.actionStart(getActivity(), work);
                }
                break;
            case R.id.ll_guard_list:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.GUARD_USER_LIST, work);
                break;
            case R.id.ll_like:
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                } else if (!work.isCompleted()) {
                    showMessage(work.getNotice());
                } else if (v.isSelected()) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.LIKE_USER_LIST, work);
                } else {
                    getPresenter().likeWork(work, v.isSelected());
                }
                break;
            case R.id.iv_share:
                if (!work.isCompleted()) {
                    showMessage(work.getNotice());
                } else {
                    sendEvent("share");
                    // The images are drawn into a bitmap first. The follow icon is hidden only
                    // while the header is drawn, so it is left out of the shared picture, and then
                    // it is restored.
                    final Bitmap imgContainerBitmap = BitmapUtil.convertViewToBitmap(imgContainer);
                    boolean followButtonImgApplied = false;
                    if (tvFollow.getVisibility() == View.VISIBLE) {
                        followButtonImgApplied = true;
                        tvFollow.setVisibility(View.GONE);
                    }
                    final Bitmap headerInfoBitmap = BitmapUtil.convertViewToBitmap(headerInfo);
                    if (followButtonImgApplied) {
                        tvFollow.setVisibility(View.VISIBLE);
                    }
                    // Only when the isUseImageShareWork setting is exactly "true" does the share
                    // use a composed picture. Any other value uses the plain share dialog.
                    if (TextUtils.equals("true", NLConfigurations.getParam("hl.app.settings", "isUseImageShareWork"))) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_app_qr);
                        // The scale is the QR drawable's width over 180dp in pixels. For example,
                        // a 540px drawable at 3x density gives 540 / 540 = 1.0.
                        float scale = (float) bitmap.getWidth() / (float) DisplayManager.getInstance().dip2px(180f);
                        Bitmap qrBitmap = BitmapUtil.scaleWithWH(bitmap, scale);
                        final Bitmap shareBitmap = BitmapUtil.createShareBitmap(getActivity(), headerInfoBitmap, imgContainerBitmap, qrBitmap, work.getWdesc());
                        File externalCacheDir = getActivity().getExternalCacheDir();
                        String shareFileName = "work_detail_jietu.jpg";
                        // The composed image is saved under one fixed name in the external cache,
                        // so each share overwrites the previous file before the share dialog gets
                        // its path.
                        String path = new File(externalCacheDir, shareFileName).getAbsolutePath();
                        BitmapUtil.saveImage(getActivity(), path, shareBitmap);
                        SimpleDialogUtils.showSmartShareDialog(getActivity(), work, path);
                    } else {
                        SimpleDialogUtils.showShareDialog(getActivity(), work);
                    }
                }
                break;
            case R.id.rl_person_info:
                if (work != null) {
                    intent = new Intent(getActivity(), PersonDetailActivity.class);
                    intent.putExtra("nl.key.parcelable", (Parcelable) work.getDesigner());
                    startActivity(intent);
                }
                break;
            case R.id.tv_comment_more:
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                } else if (!work.isCompleted()) {
                    showMessage(work.getNotice());
                } else {
                    CommentsActivity.actionStart(getActivity(), work);
                }
                break;
            case R.id.rl_item_comment:
                commentItem = (Comment) v.getTag(R.id.tag_item);
                // Tapping one's own comment opens no reply box, but commentItem keeps that
                // comment.
                if (UIUtils.isSelf(commentItem.getHaloha_id())) {
                    // own comments cannot be replied to
                } else {
                    // The hint becomes the localized reply word, then the nickname, then a colon.
                    etComment.setHint(NLConfigurations.NLLocalization.getString("hl.ui.replay")+commentItem.getNickname() + ":");
                    llComment.setVisibility(View.VISIBLE);
                    showSoftInput(etComment);
                }
                break;
            case R.id.tv_delete:
                // The comment is stored before the dialog because onCommentSuccess later removes
                // commentItem from the adapter after a delete.
                commentItem = (Comment) v.getTag(R.id.tag_item);
                showAlertDialog(NLConfigurations.NLLocalization.getString("hl.ui.delete.comment"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEvent("comment_delete");
                        getPresenter().deleteComment(commentItem);
                    }
                }, NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                break;
        }
    }

    @Subscribe
    public void CommentUpdate(RxBusPassenger passenger) {
        Object object = passenger.getPassenger();
        // Any new comment, including the one onCommentSuccess sends, makes the page reload the
        // detail, and its response rebinds the header.
        if (passenger.getType() == RxBusPassenger.RxBusType.WORK_COMMNET && object instanceof Comment) {
            getPresenter().getWorkDetail(work.getWid());
        } else if (passenger.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE && object instanceof WorkCollection) {  //works collection change
            // Favorite changes apply only when the collection's work id matches the header work,
            // and then the menu is rebuilt.
            if (TextUtils.equals(work.getWid(), ((WorkCollection) object).getWork_id())) {
                work.setFavoriets_flag(((WorkCollection) object).getFavorites_flag());
                getActivity().invalidateOptionsMenu();
            }
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_BROWSER && object != null && object instanceof Work) {
            // The browse count is taken from any Work payload without comparing ids.
            tvPup.setText(String.valueOf(((Work) object).getBroswers()));
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_DES_UPGRADE && object instanceof Work) {
            // Description updates are applied without comparing ids. The text is shown or hidden,
            // and the description and tags are copied onto work.
            Work updateWork = (Work) object;
            if (TextUtils.isEmpty(updateWork.getWdesc())) {
                tvWorkDes.setVisibility(View.GONE);
            } else {
                tvWorkDes.setVisibility(View.VISIBLE);
            }
            tvWorkDes.setText(updateWork.getWdesc());
            work.setWdesc(updateWork.getWdesc());
            work.setTags(updateWork.getTags());
        } else if (passenger.getType() == RxBusPassenger.RxBusType.WORK_LIKE && object instanceof Work) {
            // Unlike onWorkLiked, the position here adds the header count reported by the adapter
            // instead of a fixed 1.
            if (selectedWork != null) {
                if (TextUtils.equals(selectedWork.getWid(), ((Work) object).getWid())) {
                    selectedWork.setLikes(((Work) object).getLikes());
                    selectedWork.setLikes_flag(((Work) object).getLikes_flag());
                    int indexOfWorkPositionInData = workDetailAdapter.getData().indexOf(selectedWork);
                    workDetailAdapter.notifyItemChanged(indexOfWorkPositionInData + workDetailAdapter.getHeaderLayoutCount());
                }
            }
            // The header updates whenever the event's work id matches work. After a like made on
            // this page, it is written a second time with the same values.
            if (TextUtils.equals(((Work) object).getWid(), work.getWid())) {
                tvLike.setText(StringUtils.getCount(((Work) object).getLikes()));
                llLike.setSelected(((Work) object).isLiked());
            }
        }
    }

    private void showPupwindowDelete(final Work work) {
        String workIsGoodActionName = NLConfigurations.NLLocalization.getString("hl.ui.delete.work");
        // Confirming sends deleteWork to the presenter. Its result arrives in onWorkDelete, which
        // broadcasts the deletion and leaves the page.
        showAlertDialog(NLConfigurations.NLLocalization.getString("hl.ui.notice"), workIsGoodActionName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getPresenter().deleteWork(work);
            }
        }, NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        },NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every video player, not only this page's one, then stops bus delivery and drops
        // pending guide messages.
        JiaoVideoView.releaseAllVideos();
        RxBus.get().unRegister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onItemClick(View view, int position, Comment comment) {
        // Opens the full comment screen for the work with the tapped comment passed along.
        CommentsActivity.actionStart(getActivity(), work, comment);
    }

    @Override
    public void onSingleClick(View itemView, Work work) {
        // A single tap on a related row opens a new detail page for that work.
        SecondActivity.actionStart(getActivity(), SecondActivity.Page.WORK_DETAIL, work);
    }

    @Override
    public void onDoubleClick(View itemView, Work work) {
        // A double tap only likes and never unlikes. It sets selectedWork so onWorkLiked updates
        // that row.
        if (!work.isLiked()) {
            selectedWork = work;
            getPresenter().likeWork(selectedWork, false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether the video player handled the back press, such as leaving fullscreen.
        return JZVideoPlayer.backPress();
    }

    @Override
    public void onItemClick(View view,Work work) {
        // A like tap on a related row. It works like the header button but has no completed-work
        // check.
        selectedWork=work;
        if(AuthenticationManager.HLAccess.hasLogined()){
            sendEvent("work_detail_like");
            if (view.isSelected()) {
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.LIKE_USER_LIST, selectedWork);
            } else {
                getPresenter().likeWork(selectedWork, view.isSelected());
            }
        }
        else{
            LoginActivity.actionStart(getActivity());
        }
    }

    @Override
    public void onCommentSuccess(String type, CommentResponse commentResponse) {
        // Sent for both adds and deletes. Through CommentUpdate it also makes this page reload the
        // detail.
        RxBusPassenger rxBusPassenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_COMMNET, commentResponse.getData());
        RxBus.get().send(rxBusPassenger);
        if (TextUtils.equals("add", type)) {
            // The new comment lacks author fields, so they are filled from the logged-in user
            // before it is put at the top of the list.
            tvSubmit.setClickable(true);
            UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
            Comment comment = commentResponse.getData();
            comment.setNickname(userInfo.getNickname());
            comment.setAvatar(userInfo.getAvatar());
            comment.setHaloha_id(userInfo.getHaloha_id());
            commentsAdapter.getData().add(0,comment);
            commentsAdapter.notifyDataSetChanged();
            // The status is counted from the adapter after the insert. For example, 3 comments
            // become 4 and the "more" link appears.
            updateCommentStatus(commentsAdapter.getData());
            int[] point = new int[2];
            // Scrolls the list by the like row's vertical position in the window, and then empties
            // the input box.
            llLike.getLocationInWindow(point);
            rvWorks.smoothScrollBy(0, point[1]);
            etComment.setText("");
        } else if (TextUtils.equals("del", type)) {
            // The index is taken before the removal, since notifyItemRemoved needs the old
            // position.
            int index = commentsAdapter.getData().indexOf(commentItem);
            commentsAdapter.getData().remove(commentItem);
            commentsAdapter.notifyItemRemoved(index);
        }
    }

    private void updateCommentStatus(List<Comment> data) {
        // No comments hides the label, divider and "more" link. One to three comments show the
        // label and divider. Four or more also show "more".
        if (data == null || data.size() == 0) {
            tvMore.setVisibility(View.GONE);
            tvComment.setVisibility(View.GONE);
            lineComments.setVisibility(View.GONE);
        } else if (data.size() < 4) {
            tvMore.setVisibility(View.GONE);
            lineComments.setVisibility(View.VISIBLE);
            tvComment.setVisibility(View.VISIBLE);
        } else {
            tvMore.setVisibility(View.VISIBLE);
            lineComments.setVisibility(View.VISIBLE);
            tvComment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getPageName() {
        // The page name the base fragment uses for this screen.
        return "WorkDetail";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts the guide only while its flag is unset. Removing any queued message first keeps
        // repeated resumes from showing it twice.
        if (handler != null && !ShareDataManager.getDefault().isShowCaseDetail()) {
            handler.removeMessages(INDICATE);
            handler.sendEmptyMessage(INDICATE);
        }
    }

    private void showCaseView(View targetView) {
        if (targetView == null) {
            return;
        }
        // Builds a rectangular spotlight over the target. singleUse stores the given id, so the
        // library shows this showcase only once, after a 500 ms delay.
        new MaterialShowcaseView.Builder(
                getActivity(), R.layout.showcase_content_label)
                .setTarget(targetView).setcontentView(R.layout.showcase_content_label)
                .withRectangleShape()
                .setDismissText(NLConfigurations.NLLocalization.getString("hl.ui.got.it"))
                .singleUse("submit_showcase")
                .setMaskColour(ContextCompat.getColor(getActivity(), R.color.bg_black_trans))
                .setContentText("This is some amazing feature you should know about")
                .setDelay(500)
                .show();
    }

    @Override
    public void onMayKnowResponse(FansListResponse response) {

    }
}
