/*
 * Binds notifications about works to rows showing the sender's avatar, name, time, a thumbnail of
 * the work and either a like icon or the comment text. Replies get a prefix, a clickable span for
 * the replied-to user's nickname, and then the content. One click listener, set through
 * setOnClickListener, is shared by the avatar, the thumbnail and the whole row; each of these
 * views carries the WorkMessage as its tag, so the listener can tell which message was tapped.
 */
package com.norvevex.haloha.adapter;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.WorkMessage;
import com.norvevex.haloha.ui.spannable.CommentMovementMethod;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.application.manager.DateManager;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<WorkMessage, BaseViewHolder> {

    private View.OnClickListener onClickListener;

    public MessageAdapter(List<WorkMessage> data) {
        super(R.layout.item_work_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkMessage item) {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) helper.getView(R.id.icon_header_image);

        BitmapUtil.loadImage(simpleDraweeView, item.getAvatar());
        // The tag lets the shared listener recover this message from the tapped view.
        simpleDraweeView.setTag(R.id.tag_item, item);
        simpleDraweeView.setOnClickListener(onClickListener);

        SimpleDraweeView iv_work = (SimpleDraweeView) helper.getView(R.id.iv_work);
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_logo, null);
        // A deleted work passes a "deleted" drawable to the loader instead of the app logo.
        if (item.isWorkDelete()) {
            VectorDrawableCompat deletedDrawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_img_deleted, null);
            BitmapUtil.loadImage(iv_work, item.getWorkImageUrl(), deletedDrawable);
        } else {
            BitmapUtil.loadImage(iv_work, item.getWorkImageUrl(), vectorDrawableCompat);
        }

        helper.setText(R.id.tv_name, item.getNickname());
        // The creation time is formatted by DateManager into a timeline label.
        helper.setText(R.id.tv_time, DateManager.NLDates.getTimeLine(item.getCtime()));

        // A like shows only the icon; both visibilities are set in every branch because recycled
        // rows may hold either state.
        if (item.isLike()) {
            helper.getView(R.id.iv_like).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_comment).setVisibility(View.GONE);
        } else {
            CommentMovementMethod commentMovementMethod = null;
            if (item.isReplay()) {
                // Normal and pressed span colours are both the same colour, so taps on the
                // nickname give no colour change.
                commentMovementMethod = new CommentMovementMethod(ContextCompat.getColor(mContext, R.color.praise_item_selector_default), ContextCompat.getColor(mContext, R.color.praise_item_selector_default));
                helper.getView(R.id.iv_like).setVisibility(View.GONE);
                helper.getView(R.id.tv_comment).setVisibility(View.VISIBLE);
                TextView textView = helper.getView(R.id.tv_comment);
                UserInfo replayedUser = item.getReplayedUser();
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.replay"));
                // The nickname becomes a clickable span carrying the replied-to user; the movement
                // method set below is what delivers taps to it.
                stringBuilder.append(UIUtils.setClickableSpan(mContext, replayedUser.getNickname(), replayedUser));
                stringBuilder.append(": ");
                // Empty content is skipped, leaving just the prefix, the name and the colon.
                if(!TextUtils.isEmpty(item.getContent())) {
                    stringBuilder.append(item.getContent());
                }
                helper.setText(R.id.tv_comment, stringBuilder);
                textView.setMovementMethod(commentMovementMethod);
            } else {
                helper.getView(R.id.iv_like).setVisibility(View.GONE);
                helper.getView(R.id.tv_comment).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_comment, item.getContent());
            }
        }

        // The whole row and the work thumbnail also use the shared listener, so a listener set
        // after binding only reaches rows bound later.
        helper.itemView.setTag(R.id.tag_item, item);
        helper.itemView.setOnClickListener(onClickListener);
        helper.getView(R.id.iv_work).setTag(R.id.tag_item, item);
        helper.getView(R.id.iv_work).setOnClickListener(onClickListener);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
