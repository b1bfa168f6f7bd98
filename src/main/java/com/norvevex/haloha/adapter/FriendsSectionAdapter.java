/*
 * Drives a sectioned user list from UserInfoSection items. Header items go to convertHead and read
 * item.header, and user items go to convert and read item.t. Row, follow and "more" clicks go
 * through BaseQuickAdapter child-click callbacks. The studio icon opens StudioActivity directly.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.UserInfoSection;
import com.norvevex.haloha.ui.activity.StudioActivity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.List;

public class FriendsSectionAdapter extends BaseSectionQuickAdapter<UserInfoSection, BaseViewHolder> {

    public FriendsSectionAdapter(@Nullable List<UserInfoSection> data) {
        super(R.layout.item_fans, R.layout.header_fans, data);
    }

    //region========================== Methods ==========================
    @Override
    protected void convertHead(BaseViewHolder helper, UserInfoSection item) {
        // The "more" link is visible only when the section says it has more.
        helper.setVisible(R.id.tv_more, item.isMore());
        helper.setText(R.id.tv_more, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.more.interest"));
        helper.setText(R.id.tv_section, item.header);
        helper.addOnClickListener(R.id.tv_more);
        // getBgColor returns a color resource id, which ContextCompat resolves to a color value.
        helper.setBackgroundColor(R.id.ll_header, ContextCompat.getColor(mContext, item.getBgColor()));

    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfoSection item) {
        final UserInfo userInfo = item.t;
        BitmapUtil.loadAvatarImage((SimpleDraweeView) helper.getView(R.id.iv_contect_avatar), userInfo.getAvatar());
        helper.setText(R.id.tv_contect_des, userInfo.getPsignature());
        // The tag is the section item, not the UserInfo, so click handlers must read its t field.
        helper.itemView.setTag(R.id.tag_item, item);
        helper.addOnClickListener(R.id.item_user);
        ImageView imageView = helper.getView(R.id.tv_follow);
        helper.getView(R.id.tv_master).setVisibility(userInfo.isMaster() ? View.VISIBLE : View.GONE);
        String fansRemarkName = userInfo.getRname();
        if (TextUtils.isEmpty(fansRemarkName)) {
            helper.setText(R.id.tv_contect_name, userInfo.getNickname());
        } else {
            // A nickname "nick" with remark "note" shows as "nick(note)".
            helper.setText(R.id.tv_contect_name, userInfo.getNickname() + "(" + fansRemarkName + ")");
        }
        // GONE removes an empty signature line so the row collapses.
        if (TextUtils.isEmpty(userInfo.getPsignature())) {
            helper.getView(R.id.tv_contect_des).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_contect_des).setVisibility(View.VISIBLE);
        }
        imageView.setTag(R.id.tag_item, item);
        UIUtils.updateUserListRelation(userInfo, imageView);
        helper.addOnClickListener(R.id.tv_follow);
        if (userInfo.hasStudio()) {
            helper.getView(R.id.iv_studio).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_studio).setVisibility(View.GONE);
        }
        // A new listener on each bind captures this row's userInfo; the variable is final so the
        // anonymous class can use it.
        helper.getView(R.id.iv_studio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudioActivity.Companion.actionStart(mContext, userInfo);
            }
        });
    }
    //endregion
}
