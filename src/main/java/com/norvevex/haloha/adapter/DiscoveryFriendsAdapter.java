/*
 * Binds UserInfo items into contact rows showing avatar, nickname and signature. The row, the
 * cancel-follow view and the delete view are each tagged with the user and registered for
 * BaseQuickAdapter child-click callbacks. The host's child-click listener can then read that tag
 * to act on the right user.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class DiscoveryFriendsAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {

    public DiscoveryFriendsAdapter(@Nullable List<UserInfo> data) {
        super(R.layout.item_contect, data);
    }

    public DiscoveryFriendsAdapter(@LayoutRes int layoutResId, @Nullable List<UserInfo> data) {
        super(layoutResId, data);
    }

    //region========================== Methods ==========================
    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        BitmapUtil.loadAvatarImage((SimpleDraweeView) helper.getView(R.id.iv_contect_avatar), item.getAvatar());
        helper.setText(R.id.tv_contect_name, item.getNickname());
        helper.setText(R.id.tv_contect_des, item.getPsignature());
        // The tag on itemView lets handlers recover the user from the clicked row without a
        // position lookup.
        helper.itemView.setTag(R.id.tag_item, item);
        helper.addOnClickListener(R.id.item_user);
        // The tag is set before the click is registered, so a child-click handler always finds the
        // user on the view.
        helper.getView(R.id.tv_follow_cancel).setTag(R.id.tag_item, item);
        helper.addOnClickListener(R.id.tv_follow_cancel);
        helper.getView(R.id.iv_follow_delete).setTag(R.id.tag_item, item);
        helper.addOnClickListener(R.id.iv_follow_delete);
    }
    //endregion
}
