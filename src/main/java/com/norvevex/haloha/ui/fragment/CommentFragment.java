/*
 * Shows the paged comment list for a work and lets the user post a comment or a reply, delete a
 * comment, or open a commenter's profile. onCreate reads the work and an optional comment to reply
 * to from the arguments. initViews builds the views and shows the keyboard. Clicks from the submit
 * button and from the adapter's rows all arrive in onClick, sorted by view id. The presenter
 * reports back through onResponse for list pages, onCommentSuccess for additions and deletions,
 * and onConnectError on failure, while commentItem and deleteItem carry state between a click and
 * that answer.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.CommentsAdapter;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.CommentPresenter;
import com.norvevex.haloha.presenter.CommentView;
import com.norvevex.haloha.response.CommentListResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;

public class CommentFragment extends HLBaseMVPFragment<CommentPresenter> implements CommentView, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private EditText etComment;
    private TextView tvSubmit;
    private HeaderRecyclerView rvComments;
    private CommentsAdapter commentsAdapter;
    private Work work;
    /**
     * Reply target: null means a top-level comment, and tapping another user's row replaces it.
     */
    private Comment commentItem;
    private SwipeRefreshLayout swLayout;
    /**
     * Comment chosen for deletion; the dialog callback and onCommentSuccess both use it.
     */
    private Comment deleteItem;


    /**
     * Installed as the adapter's empty view only when a page comes back empty.
     */
    private View vEmpty;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            work = bundle.getParcelable("nl.key.parcelable");
            // Optional comment to reply to, which sets the initial hint and reply target.
            commentItem = bundle.getParcelable("param_parcelable_1");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void onConnectError(String msg) {
        // Re-enables the submit button that onClick disabled, so the user can retry.
        tvSubmit.setClickable(true);
        showMessage(msg);
    }

    @Override
    protected CommentPresenter onLoadPresenter() {
        return new CommentPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        tvSubmit = (TextView) view.findViewById(R.id.tv_submit_comments);
        tvSubmit.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.send"));
        tvSubmit.setOnClickListener(this);
        swLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swLayout.setOnRefreshListener(this);
        etComment = (EditText) view.findViewById(R.id.et_comment);
        if (commentItem != null) {
            // The hint shows the localized reply prefix followed by the target's nickname and a
            // colon.
            etComment.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.replay") + commentItem.getNickname() + ":");
        } else {
            etComment.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.comment.hint"));
        }
        rvComments = (HeaderRecyclerView) view.findViewById(R.id.rv_comment);
        // Created only once, so the fragment's list data outlives a recreated view.
        if (commentsAdapter == null) {
            commentsAdapter = new CommentsAdapter(null);
            commentsAdapter.setOnLoadMoreListener(this, rvComments);
            commentsAdapter.setOnClickListener(this);
        }
        rvComments.setAdapter(commentsAdapter);
        // Inflated with no parent because setEmptyView attaches it later.
        vEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, null, false);
        TextView tvEmtpy = (TextView) vEmpty.findViewById(R.id.tv_error);
        tvEmtpy.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.commentempty"));
        // The keyboard opens and the field takes focus as soon as the screen shows.
        UIUtils.showSoftInput(getActivity());
        etComment.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.comments"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_comments:
                String comment = etComment.getText().toString();
                // An empty comment sends nothing.
                if (TextUtils.isEmpty(comment)) {
                    return;
                }
                if (commentItem != null) {
                    sendEvent("comment_replay");
                } else {
                    sendEvent("comment");
                }
                // Blocks duplicate submits until an "add" success or onConnectError makes the
                // button clickable again.
                v.setClickable(false);
                getPresenter().submitComment(comment, commentItem);
                break;
            case R.id.rl_item_comment:
                Comment comment1 = (Comment) v.getTag(R.id.tag_item);
                // Tapping your own comment does not make it a reply target.
                boolean isSelf = isSelf(comment1);
                if (isSelf) {
                    return;
                }
                commentItem = comment1;
                etComment.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.replay") + comment1.getNickname() + ":");
                UIUtils.showSoftInput(getActivity());
                break;
            case R.id.tv_delete:
                deleteItem = (Comment) v.getTag(R.id.tag_item);
                // Confirmation dialog: the OK action deletes deleteItem, and the cancel action
                // does nothing.
                showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete.comment"), new DialogInterface.OnClickListener() {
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
            case R.id.iv_avatar:
                Comment avatarItem = (Comment) v.getTag(R.id.tag_item);
                Intent detailIntent = new Intent(getActivity(), PersonDetailActivity.class);
                // Opens the profile of the user who wrote the tapped comment.
                detailIntent.putExtra("nl.key.parcelable", (Parcelable) avatarItem.getUserInfo());
                startActivity(detailIntent);
                break;
        }
    }

    @Override
    public void onCommentSuccess(String response, CommentResponse commentResponse) {
        // Broadcast on both "add" and "del", carrying the comment data from the response.
        RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.WORK_COMMNET, commentResponse.getData());
        RxBus.get().send(passenger);
        if (TextUtils.equals("del", response)) {
            // The index is read before removal so notifyItemRemoved gets the old position; if the
            // item sits at index 2, row 2 is animated out.
            int itemPosition = commentsAdapter.getData().indexOf(deleteItem);
            commentsAdapter.getData().remove(deleteItem);
            commentsAdapter.notifyItemRemoved(itemPosition);
        } else if (TextUtils.equals("add", response)) {
            tvSubmit.setClickable(true);
            // Author fields are filled from the stored user info before the comment is shown.
            UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
            Comment addComment = commentResponse.getData();
            addComment.setNickname(userInfo.getNickname());
            addComment.setAvatar(userInfo.getAvatar());
            addComment.setHaloha_id(userInfo.getHaloha_id());
            // The new comment goes to the top and the list scrolls there, so the user sees it.
            commentsAdapter.getData().add(0,addComment);
            commentsAdapter.notifyDataSetChanged();
            etComment.setText("");
            rvComments.scrollToPosition(0);
        }
    }

    @Override
    public void onResponse(CommentListResponse commentsResponse) {
        swLayout.setRefreshing(false);
        ArrayList<Comment> comments = commentsResponse.getData();
        if (comments == null || comments.size() == 0) {
            // Any empty page, first or later, sets the empty view and stops paging.
            commentsAdapter.setEmptyView(vEmpty);
            commentsAdapter.loadMoreEnd(true);
        } else {
            if (commentsResponse.isFirstPage()) {
                commentsAdapter.setNewData(commentsResponse.getData());
            } else {
                commentsAdapter.addData(commentsResponse.getData());
            }
            commentsAdapter.loadMoreComplete();
            if (commentsResponse.isLastPage()) {
                commentsAdapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view and its input field are torn down.
        hideSoftInput(etComment);
        super.onDestroyView();
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().getNextPage();
    }

    @Override
    public void onRefresh() {
        getPresenter().refreshComments();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        swLayout.setRefreshing(false);
    }

    public boolean isSelf(Comment result) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // False when either the stored user or the comment is missing; otherwise true only when
        // the two haloha_id values match.
        return userInfo != null && result != null && TextUtils.equals(result.getHaloha_id(), userInfo.getHaloha_id());
    }

    @Override
    protected String getPageName() {
        return "CommentList";
    }
}
