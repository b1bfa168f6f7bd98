/*
 * Renders Comment items into list rows through BaseQuickAdapter's convert callback, and can cap
 * how many rows are shown. A plain comment shows its text as is. A reply gets a localized prefix
 * and a clickable nickname of the target user. The delete view, the avatar and the whole row are
 * each tagged with the comment and share one click listener, so that listener reads the tag to
 * find which comment was tapped. Call setOnClickListener before rows are bound, because convert
 * reads the field at bind time.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Comment;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.spannable.CommentMovementMethod;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.application.manager.DateManager;

import java.util.Date;
import java.util.List;

public class CommentsAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    private View.OnClickListener onClickListener;
    /**
     * Zero or negative means no cap. The field starts at 0, so there is no cap until setMaxCount
     * is called.
     */
    private int maxCount;// 不超过最大行数

    public CommentsAdapter(@Nullable List<Comment> data) {
        super(R.layout.item_comment, data);
    }

    public CommentsAdapter(@Nullable List<Comment> data, @LayoutRes int layoutResId) {
        super(layoutResId, data);
    }

    @Override
    public int getItemCount() {
        // With maxCount 3 and 10 comments this gives 3 rows; with maxCount 0 it gives all 10.
        return maxCount > 0 ? Math.min(maxCount, super.getItemCount()) : super.getItemCount();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        // A new movement method is built on every bind, with the same color passed for both
        // arguments.
        final CommentMovementMethod commentMovementMethod = new CommentMovementMethod(ContextCompat.getColor(mContext, R.color.praise_item_selector_default),
                ContextCompat.getColor(mContext, R.color.praise_item_selector_default));
        // An empty to_hid marks a plain comment; otherwise the text becomes prefix + clickable
        // nickname + ": " + content.
        if (TextUtils.isEmpty(item.getTo_hid())) {
            helper.setText(R.id.tv_comment, item.getContent());
        } else {
            UserInfo userInfo = item.getToUser();
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.replay"));
            spannable.append(UIUtils.setClickableSpan(mContext, userInfo.getNickname(), userInfo));
            spannable.append(": ");
            spannable.append(item.getContent());
            helper.setText(R.id.tv_comment, spannable);
        }
        TextView tvComment = helper.getView(R.id.tv_comment);
        // The movement method lets the clickable span in reply text respond to taps.
        tvComment.setMovementMethod(commentMovementMethod);
        //绑定复制事件
        UIUtils.bindCopyEvent(mContext, tvComment, item.getContent());
        helper.setText(R.id.tv_time, getCommentTime(item.getCtime()));
        helper.setText(R.id.tv_name, item.getNickname());
        SimpleDraweeView imageView = helper.getView(R.id.iv_comment_icon);
        helper.setText(R.id.tv_delete, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete"));
        View deleteView = helper.getView(R.id.tv_delete);
        deleteView.setTag(R.id.tag_item, item);
        // INVISIBLE rather than GONE keeps the view's space, so rows line up whether or not delete
        // is offered.
        deleteView.setVisibility(isSelf(item.getHaloha_id()) ? View.VISIBLE : View.INVISIBLE);
        deleteView.setOnClickListener(onClickListener);
        imageView.setTag(R.id.tag_item, item);
        imageView.setOnClickListener(onClickListener);
        BitmapUtil.loadImage(imageView, item.getAvatar(), R.drawable.ic_avatar);
        helper.getView(R.id.rl_item_comment).setTag(R.id.tag_item, item);
        helper.getView(R.id.rl_item_comment).setOnClickListener(onClickListener);

    }

    /**
     * Returns false when no user info is stored, which hides delete.
     */
    private boolean isSelf(String hi) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        return userInfo != null && TextUtils.equals(userInfo.getHaloha_id(), hi);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public String getCommentTime(long time) {
        // time is milliseconds since the epoch, as Date(long) expects; the pattern prints
        // month-day and hour:minute with no year.
        return DateManager.NLDates.format(new Date(time), "MM-dd HH:mm");
    }
}
