/*
 * Binds UserInfo rows for a user list: the name with an optional remark, a master badge and
 * subtitle that depend on community mode, an avatar, a follow button and a studio shortcut. The
 * item view and the follow button share one click listener and both carry the UserInfo as a tag,
 * so that listener tells them apart by view and reads the user from the tag. The flags and the row
 * cap are plain fields read during binding or counting, so a change shows only after the list is
 * next refreshed.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.StudioActivity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.List;

public class UserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {

    private View.OnClickListener onItemClickListener;

    /**
     * Upper bound on the number of rows reported; 0 means no cap.
     */
    private int maxCount;

    /**
     * In community mode every row shows the master circle and the personal signature instead of
     * the number line.
     */
    private boolean community;

    private boolean hideRelation;

    public boolean isCommunity() {
        return community;
    }

    public void setCommunity(boolean community) {
        this.community = community;
    }

    public boolean isHideRelation() {
        return hideRelation;
    }

    public void setHideRelation(boolean hideRelation) {
        this.hideRelation = hideRelation;
    }

    public UserAdapter(@Nullable List<UserInfo> data) {
        super(R.layout.item_user, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final UserInfo item) {
        helper.itemView.setTag(R.id.tag_item, item);
        helper.itemView.setOnClickListener(onItemClickListener);

        helper.getView(R.id.rl_item_user).setTag(R.id.tag_item, item);
        helper.getView(R.id.tv_follow).setTag(R.id.tag_item, item);
        helper.getView(R.id.iv_studio).setTag(R.id.tag_item, item);

        String rname = item.getRname();

        if(TextUtils.isEmpty(rname)) {
            helper.setText(R.id.tv_contect_name, item.getNickname());
        } else {
            // E.g. nickname Ann with remark Bo is shown as "Ann(Bo)"; an empty or null remark
            // shows the nickname alone.
            helper.setText(R.id.tv_contect_name, item.getNickname() + "(" + rname + ")");
        }
        if (community) {
            helper.getView(R.id.iv_master_circle).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_contect_des, item.getPsignature());
        } else {
            helper.getView(R.id.iv_master_circle).setVisibility(item.isMaster() ? View.VISIBLE : View.GONE);
            helper.setText(R.id.tv_contect_des, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.haloha.number") + ": " + item.getHaloha_id());
        }
        SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.iv_contact_img);
        BitmapUtil.loadAvatarImage(imageView, item.getAvatar());

        ImageView followView = (ImageView) helper.getView(R.id.tv_follow);
        followView.setTag(R.id.tag_item, item);
        UIUtils.updateUserListRelation(item, followView);
        followView.setTag(R.id.tag_item, item);
        followView.setOnClickListener(onItemClickListener);

        View studioView = helper.getView(R.id.iv_studio);
        // A fresh listener per bind captures this row's item, so a recycled view opens the studio
        // of the user it currently shows.
        studioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudioActivity.Companion.actionStart(mContext, item);
            }
        });

        if (item.hasStudio()) {
            studioView.setVisibility(View.VISIBLE);
        } else {
            studioView.setVisibility(View.GONE);
        }

        // Runs after the relation update, so hiding takes precedence over whatever visibility that
        // update set.
        if (hideRelation) {
            followView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // E.g. maxCount 3 with 10 users yields 3 rows, and with 2 users yields 2; a cap of 0 falls
        // through to the full count.
        if (maxCount != 0) {
            return Math.min(maxCount, super.getItemCount());
        } else {
            return super.getItemCount();
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Does not notify the adapter, so the new cap takes effect when the list is next refreshed.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
