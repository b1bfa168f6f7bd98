/*
 * Shows one work's detail page: a header with the designer's avatar, counts, follow button and the
 * work's images, placed above a paged comment list, plus a bottom input bar for new comments and
 * replies. The Work comes from the fragment arguments in onCreate. initViews builds the header and
 * either binds it at once or first asks the presenter for the full detail. Taps go through onClick
 * to presenter calls, and the presenter answers through the SpotDetailView callbacks, which update
 * the views and broadcast changes on RxBus. The fragment is subscribed to RxBus from onCreate to
 * onDestroy, so comment counts, favorite state and browse counts follow events sent elsewhere.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.CommentsAdapter;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.presenter.SpotDetailPresenter;
import com.norvevex.haloha.presenter.SpotDetailView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.CommentListResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkResponse;
import com.norvevex.haloha.ui.activity.CommentsActivity;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.norvevex.haloha.utils.StringUtils;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tencent.TIMConversationType;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance serves as view, load-more listener, swipe-refresh listener and click listener, so
 * every tap and paging request comes back into this class.
 */
public class SpotDetailFragment extends HLBaseMVPFragment<SpotDetailPresenter>
        implements SpotDetailView,
        BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private SimpleDraweeView ivAvatar;
    private View ivStory;
    private View llLike;
    private TextView tvLike;
    private TextView tvPup;
    private TextView tvComment;
    private TextView tvDes;
    private TextView tvNickName;
    private ImageView tvFollow;
    private View split;
    private View headerView;
    private LinearLayout imgContainer;
    private TextView tvWorkDes;
    private View llComment;
    private SwipeRefreshLayout swLayout;
    private EditText etComment;
    private RecyclerView rvComments;
    private CommentsAdapter commentsAdapter;
    /**
     * Target of a reply: set when a comment row is tapped, cleared by the header's comment button,
     * and passed to submitComment, where null means a top-level comment.
     */
    private Comment commentItem;
    /**
     * Comment picked for deletion; onCommentSuccess looks it up again by indexOf once the
     * presenter confirms the delete.
     */
    private Comment deleteItem;
    /**
     * Replaced by bindHeaderViewData whenever fresh detail arrives, so later clicks act on the
     * latest copy.
     */
    private Work work;
    /**
     * Read from the arguments in initViews; only the value "self" changes what onRefresh does.
     */
    private String from;
    private Comment selectedWork;

    @Override
    public void onConnectError(String msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under the same key that getInstance writes; if it is null, initViews returns before
        // any view is wired.
        work = getArguments().getParcelable("nl.key.parcelable");
        setHasOptionsMenu(true);
        getActivity().setTitle("Haloha");
        // Paired with unRegister in onDestroy; while registered, CommentUpdate receives bus
        // events.
        RxBus.get().register(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (getPresenter() != null) {
            getPresenter().addBrowser(work);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means repeated calls do not stack duplicate report items.
        menu.clear();
        getActivity().setTitle("Haloha");
        // This id must match case 1 in onOptionsItemSelected.
        int ID_REPORT = 1;
        menu.add(0, ID_REPORT, 0, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.report"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1: {
                // Reporting needs a logged-in user; otherwise the login screen opens instead.
                if (AuthenticationManager.HLAccess.hasLogined()) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.REPORT, work);
                } else {
                    LoginActivity.actionStart(getActivity());
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spot_detail, container, false);
    }

    @Override
    protected SpotDetailPresenter onLoadPresenter() {
        return new SpotDetailPresenter();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // With no work nothing below runs, so the views, adapter and listeners all stay
        // unassigned.
        if (work == null) {
            return;
        }
        rvComments = rootView.findViewById(R.id.rv_comments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((SimpleItemAnimator) rvComments.getItemAnimator()).setSupportsChangeAnimations(false);
        rvComments.setLayoutManager(layoutManager);
        swLayout = rootView.findViewById(R.id.sl_layout);
        swLayout.setOnRefreshListener(this);
        // The adapter starts empty; rows arrive later through onResponse.
        commentsAdapter = new CommentsAdapter(null);
        // Row views inside the adapter report taps to onClick, which handles the comment-row ids.
        commentsAdapter.setOnClickListener(this);
        commentsAdapter.setOnLoadMoreListener(this, rvComments);
        // The header is created before any binding because bindHeaderViewData writes into the
        // fields that createHeaderView assigns.
        headerView = createHeaderView();
        ArrayList<Image> images = work.getImgs();
        // A work without images is treated as incomplete: the detail is fetched and the header is
        // bound later in response(). Otherwise it is bound from the argument right away.
        if (images == null || images.size() == 0) {
            getPresenter().getWorkDetail(work.getWid());
        } else {
            bindHeaderViewData(work);
        }
        rvComments.setAdapter(commentsAdapter);
        // The header takes adapter position 0, so comment rows sit one position after their data
        // index.
        commentsAdapter.setHeaderView(headerView);
        // getInstance does not store "from", so this value is null unless the caller added it;
        // null never equals "self".
        from = getArguments().getString("from");

        Button sendComments = rootView.findViewById(R.id.tv_submit_comments);
        sendComments.setOnClickListener(this);
        sendComments.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.send"));

        etComment = rootView.findViewById(R.id.et_comment);
        etComment.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.comment"));
        llComment = rootView.findViewById(R.id.ll_comment);
    }

    /**
     * Inflates with rvComments as parent only for layout params (attachToRoot is false);
     * setHeaderView attaches it later. It fills the header fields used by bindHeaderViewData.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_spot_detail, rvComments, false);

        ivAvatar = headerView.findViewById(R.id.iv_avatar);
        ImageView ivChat = headerView.findViewById(R.id.iv_chat);
        View rlPersonInfo = headerView.findViewById(R.id.rl_person_info);
        rlPersonInfo.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        // The chat icon is hidden, so its iv_chat branch in onClick cannot be reached through this
        // view while it is GONE.
        ivChat.setVisibility(View.GONE);

        ivStory = headerView.findViewById(R.id.iv_story);
        ivStory.setOnClickListener(this);

        tvLike = headerView.findViewById(R.id.tv_like);
        llLike = headerView.findViewById(R.id.ll_like);
        llLike.setOnClickListener(this);

        tvPup = headerView.findViewById(R.id.tv_pup);
        tvComment = headerView.findViewById(R.id.tv_comment);

        // This header view shares the id R.id.ll_comment with the input bar found in initViews;
        // only this one gets a listener, so onClick's ll_comment case always means a tap here.
        View llDcomment = headerView.findViewById(R.id.ll_comment);
        llDcomment.setOnClickListener(this);

        View ivShare = headerView.findViewById(R.id.iv_share);
        ivShare.setOnClickListener(this);

        tvDes = headerView.findViewById(R.id.tv_des);
        tvNickName = headerView.findViewById(R.id.tv_nickname);

        tvFollow = headerView.findViewById(R.id.tv_follow);
        tvFollow.setOnClickListener(this);
        tvWorkDes = headerView.findViewById(R.id.tv_work_des);
        UIUtils.bindCopyEvent(getActivity(), tvWorkDes);
        split = headerView.findViewById(R.id.split);
        imgContainer = headerView.findViewById(R.id.container_images);
        return headerView;
    }

    @Override
    public void hideLoading() {
        // Also stops the swipe-refresh spinner, whichever request started it.
        super.hideLoading();
        swLayout.setRefreshing(false);
    }

    @Override
    public void onCommentSuccess(String type, CommentResponse response) {
        // The position is read before removal because indexOf returns -1 once the item is gone;
        // e.g. data index 2 becomes adapter position 3.
        if (TextUtils.equals(type, "del")) {
            int position = commentsAdapter.getData().indexOf(deleteItem);
            commentsAdapter.getData().remove(deleteItem);
            // the header view occupies adapter position 0
            commentsAdapter.notifyItemRemoved(position + 1);
        } else if (TextUtils.equals(type, "add")) {
            // The returned comment is filled with the current user's nickname, avatar and id so
            // its row can show the author without another request.
            UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
            Comment comment = response.getData();
            comment.setNickname(userInfo.getNickname());
            comment.setAvatar(userInfo.getAvatar());
            comment.setHaloha_id(userInfo.getHaloha_id());
            // WORK_COMMNET is also the type that CommentUpdate handles, and that handler refetches
            // the work detail.
            RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_COMMNET, response.getData());
            RxBus.get().send(passenger);
            commentsAdapter.getData().add(0, comment);
            commentsAdapter.notifyItemInserted(0);
            etComment.setText("");
            // Adapter position 1 is the first comment row, just below the header, where the new
            // comment was placed.
            rvComments.scrollToPosition(1);
            // After a successful post the input bar and keyboard are hidden.
            hideComments();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The bar is hidden on every back press; the base class's result still decides whether the
        // press is consumed.
        hideComments();
        return super.onBackPressed();
    }

    @Override
    public void onResponse(CommentListResponse response) {
        // Clears the spinner for both refresh and paging.
        swLayout.setRefreshing(false);
        ArrayList<Comment> list = response.getData();
        // An empty page ends paging and leaves the rows already shown, so a refresh that returns
        // nothing keeps the old list; true asks the adapter to hide its end footer.
        if (list == null || list.size() == 0) {
            commentsAdapter.loadMoreEnd(true);
            return;
        }
        // The first page replaces the list and later pages append to it.
        if (response.isFirstPage()) {
            commentsAdapter.setNewData(response.getData());
        } else {
            commentsAdapter.addData(response.getData());
        }
        // The loading state is reset first; a last page then also ends paging, so no further
        // onLoadMoreRequested follows.
        commentsAdapter.loadMoreComplete();
        if (response.isLastPage()) {
            commentsAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onWorkLiked(Work work) {
        // The count and selected state come from the work the presenter hands back, which keeps
        // llLike in step for the next tap.
        tvLike.setText(StringUtils.getCount(work.getLikes()));
        llLike.setSelected(work.isLiked());
        RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_LIKE, work);
        RxBus.get().send(passenger);
    }

    @Override
    public void onPersonStatus(UserInfoResponse response, UserInfo info) {
        // The new following flag is copied into work, the follow button is redrawn from the
        // response user, and a CONTACTCHANGE event carries the designer to other listeners.
        work.setFollowing(response.getData().getFollowing());
        UIUtils.updateUserListRelation(response.getData(), tvFollow);
        RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.CONTACTCHANGE, work.getDesigner()));
    }

    @Override
    public void onWorkDelete(Work work) {
        // The event is sent before the host activity finishes, so other screens can drop the
        // deleted work.
        RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_DELETE, work);
        RxBus.get().send(passenger);
        getActivity().finish();
    }

    @Override
    public void onFavoriteResponse(CollectionResponse response, Work work) {
        // The favorite icon shows as selected only when the response carries data whose isPrivite
        // is true; null data unselects it. The same COLLECTION_REMOVE event with a null payload is
        // sent after either an add or a remove.
        if (response.isSuccess()) {
            ivStory.setSelected(response.getData() != null && response.getData().isPrivite());
            RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.COLLECTION_REMOVE, null);
            RxBus.get().send(passenger);
        } else {
            // On failure the response code is used as a localization key for the message shown.
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
        }
    }

    @Override
    public void response(WorkResponse workResponse) {
        // A null work leaves the header as it was; only the spinner stops.
        swLayout.setRefreshing(false);
        Work updateWork = workResponse.getData();
        if (updateWork != null) {
            bindHeaderViewData(updateWork);
        }
    }

    /**
     * Rebinds every header view from the given work and rebuilds the image list. It can run many
     * times, from initViews and from each detail response.
     */
    private void bindHeaderViewData(Work work) {
        this.work = work;
        BitmapUtil.loadAvatarImage(ivAvatar, work.getDesigner().getAvatar());
        ivStory.setSelected(work.isFavoriets());
        llLike.setSelected(work.isLiked());
        llLike.setTag(R.id.tag_item, work);
        tvLike.setText(StringUtils.getCount(work.getLikes()));
        tvPup.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.broswer") + String.valueOf(work.getBroswers()));
        tvNickName.setText(work.getNickname());
        tvComment.setText(StringUtils.getCount(work.getComments()));

        tvDes.setText(work.getPsig());
        // The signature line is hidden when the signature is empty or null.
        if (TextUtils.isEmpty(work.getPsig())) {
            tvDes.setVisibility(View.GONE);
        }

        UIUtils.updateUserListRelation(work.getDesigner(), tvFollow);

        // Old image rows are cleared so that rebinding after a refresh does not add duplicates.
        imgContainer.removeAllViews();

        ArrayList<Image> images = work.getImgs();
        // When LocalWorkManager holds a work with the same wid, its image list is used in place of
        // this one, even if that list is null or empty.
        Work localWork = LocalWorkManager.getInstance().getWorkById(work.getWid());
        if (localWork != null) {
            images = localWork.getImgs();
        }

        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                View template = LayoutInflater.from(getActivity()).inflate(R.layout.item_work_image, imgContainer, false);
                SimpleDraweeView imageView = template.findViewById(R.id.iv_work);
                Image imagePager = images.get(i);
                View mImgProgress = template.findViewById(R.id.mImgProgress);
                // Local images use the key as a file path, and the aspect ratio is read from that
                // file; there is nothing to download, so the progress view is hidden.
                if (imagePager.isLocal()) {
                    imageView.setAspectRatio(BitmapUtil.getImageRatio(imagePager.getKey()));
                    BitmapUtil.loadImage(imageView, Uri.fromFile(new File(imagePager.getKey())));
                    mImgProgress.setVisibility(View.GONE);
                } else {
                    // Remote images take their ratio from the image data. The first one loads
                    // through loadImage, the rest through loadImageWithPlaceHolder, each with a
                    // random color and the progress view.
                    imageView.setAspectRatio(images.get(i).getRatioFloat());
                    if (i == 0)
                        BitmapUtil.loadImage(imageView, images.get(i), DisplayManager.getInstance().getRandomColor(), mImgProgress);
                    else BitmapUtil.loadImageWithPlaceHolder(imageView, imagePager, DisplayManager.getInstance().getRandomColor(), mImgProgress);
                }
                // The index is copied into a final local so the listener opens the pager at this
                // image, sized from the view's current width and height.
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePagerActivity.startImagePagerActivity(getActivity(), work, position, new ImagePagerActivity.ImageSize(imageView.getWidth(), imageView.getHeight()));
                    }
                });
                imgContainer.addView(template);
            }
        }
        tvWorkDes.setText(work.getWdesc());
    }

    @Override
    public void onLoadMoreRequested() {
        // Results come back through onResponse, which appends them or ends paging.
        getPresenter().getNextPage();
    }

    @Override
    public void onRefresh() {
        // A "self" page reloads only the work detail, handled in response(); any other origin,
        // including the default null, asks the presenter to refresh.
        if (work == null || TextUtils.equals("self", from)) {
            getPresenter().getWorkDetail(work.getWid());
        } else {
            getPresenter().refresh();
        }
    }

    /**
     * Only the work is stored; "from" is not set here.
     */
    public static SpotDetailFragment getInstance(Work work) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nl.key.parcelable", work);
        SpotDetailFragment spotDetailFragment = new SpotDetailFragment();
        spotDetailFragment.setArguments(bundle);
        return spotDetailFragment;
    }

    /**
     * A single dispatcher by view id for the header, the input bar and the adapter rows. Most
     * branches need a logged-in user; without one they open the login screen and return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_story: {
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                // The icon's selected state decides between add and remove, so it must match the
                // real favorite state. bindHeaderViewData, onFavoriteResponse and
                // COLLECTION_UPDATE events keep it in step.
                if (ivStory.isSelected()) {
                    sendEvent("work_detail_remove_favorite");
                    getPresenter().removeFromFavorite(work);
                } else {
                    sendEvent("work_detail_add_favorite");
                    getPresenter().addToFavorite(work);
                }
                break;
            }
            case R.id.tv_submit_comments: {
                // Empty text sends nothing. commentItem decides between a reply and a top-level
                // comment, both for the event name and for the presenter call.
                String content = etComment.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    if (commentItem != null) {
                        sendEvent("comment_replay");
                    } else {
                        sendEvent("comment");
                    }
                    getPresenter().submitComment(content, commentItem);
                }
                break;
            }
            case R.id.rl_item_comment: {
                // The tag is stored before the login check, so the reply target is already set
                // when the login screen opens.
                commentItem = (Comment) v.getTag(R.id.tag_item);
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                // Tapping one's own comment does nothing; only other users' comments can be
                // replied to, with a hint such as the reply prefix plus their nickname and a
                // colon.
                if (isSelf(commentItem)) {
                    return;
                } else {
                    etComment.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.replay") + commentItem.getNickname()+ ":");
                    showComments();
                }
                break;
            }
            case R.id.tv_comment_more: {
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                CommentsActivity.actionStart(getActivity(), work);
                break;
            }
            case R.id.tv_follow: {
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                final UserInfo userInfo = work.getDesigner();
                // A friend or followed designer needs a confirmation first: "ok" calls unFollow
                // and "cancel" does nothing. Anyone else is followed at once.
                if (userInfo.isFriend() || userInfo.isFollowing()) {
                    showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPresenter().unFollow(userInfo);
                                }
                            }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                } else {
                    getPresenter().follow(userInfo);
                }
                break;
            }
            case R.id.rl_person_info: {
                if (work != null) {
                    Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
                    // The designer is passed as a Parcelable under the same key used for the
                    // work's own arguments.
                    intent.putExtra("nl.key.parcelable", (Parcelable) work.getDesigner());
                    startActivity(intent);
                }
                break;
            }
            case R.id.ll_like: {
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                // The current selected state tells the presenter which way to toggle;
                // bindHeaderViewData and onWorkLiked keep it equal to work.isLiked().
                getPresenter().likeWork(work, v.isSelected());
                break;
            }
            case R.id.iv_chat: {
                if (AuthenticationManager.HLAccess.hasLogined()) {
                    ChatActivity.actionStart(getActivity(), work.getHaloha_id(), TIMConversationType.C2C, work.getNickname());
                } else {
                    LoginActivity.actionStart(getActivity());
                }
                break;
            }
            case R.id.ll_comment: {
                // The tag is kept in selectedWork; onWorkLiked sends the liked work instead.
                selectedWork = (Comment) v.getTag(R.id.tag_item);
                if (!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(getActivity());
                    return;
                }
                sendEvent("work_detail_comment");
                // Clearing the reply target and restoring the hint makes the next submission a
                // top-level comment.
                commentItem = null;
                etComment.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.comment"));
                showComments();
                break;
            }
            case R.id.iv_share: {
                sendEvent("share");
                SimpleDialogUtils.showShareDialog(getActivity(), work);
                break;
            }
            case R.id.tv_delete: {
                // The comment is stored on tap and read only when the dialog is confirmed; a later
                // delete tap replaces it.
                deleteItem = (Comment) v.getTag(R.id.tag_item);
                showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.comment"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendEvent("comment_delete");
                                getPresenter().deleteComment(deleteItem);
                            }
                        }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns false when either the comment or the stored user is null; otherwise it compares
     * haloha ids.
     */
    public boolean isSelf(Comment comment) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        return userInfo != null && comment != null
                && TextUtils.equals(comment.getHaloha_id(), userInfo.getHaloha_id());
    }

    private void showComments() {
        // Opens the bar, raises the keyboard and focuses the field so typing can start at once.
        llComment.setVisibility(View.VISIBLE);
        UIUtils.showSoftInput(getActivity());
        etComment.requestFocus();
    }

    /**
     * Hides the bar and dismisses the keyboard from the comment field.
     */
    private void hideComments() {
        llComment.setVisibility(View.GONE);
        hideSoftInput(etComment);
    }

    /**
     * Handles three bus types. WORK_COMMNET shows the comment's count and refetches the detail,
     * which rebinds the header in response(). COLLECTION_UPDATE changes the icon only when the
     * collection's work_id equals this work's wid. WORK_BROWSER takes the browse count from any
     * Work, without a wid check.
     */
    @Subscribe
    public void CommentUpdate(RxBusPassenger rxBusPassenger) {
        Object passenger;
        passenger = rxBusPassenger.getPassenger();
        if (rxBusPassenger.getType() == RxBusPassenger.RxBusType.WORK_COMMNET
                && passenger instanceof Comment) {
            Comment loadCount = (Comment) passenger;
            tvComment.setText(String.valueOf(loadCount.getCount()));
            getPresenter().getWorkDetail(work.getWid());
        } else if (rxBusPassenger.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE && passenger instanceof WorkCollection) {
            if (TextUtils.equals(work.getWid(), ((WorkCollection) passenger).getWork_id())) {
                ivStory.setSelected(((WorkCollection) passenger).isFavorite());
            }
        } else if (rxBusPassenger.getType() == RxBusPassenger.RxBusType.WORK_BROWSER && passenger != null && passenger instanceof Work) {
            tvPup.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.broswer") + String.valueOf(((Work) passenger).getBroswers()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the fragment is destroyed.
        RxBus.get().unRegister(this);
    }

    @Override
    protected String getPageName() {
        // A fixed page name returned to the base fragment.
        return "WorkDetail";
    }
}
