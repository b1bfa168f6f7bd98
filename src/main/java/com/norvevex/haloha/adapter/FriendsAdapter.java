/*
 * Binds UserInfo items into contact rows with avatar, nickname, signature and a follow control.
 * UIUtils.updateUserListRelation sets the follow control's look for each user. Row and follow
 * clicks are routed through BaseQuickAdapter child-click callbacks, and each view is tagged with
 * its user.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.UIUtils;

import java.util.List;

public class FriendsAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {

    public FriendsAdapter(@Nullable List<UserInfo> data) {
        super(R.layout.item_contect, data);
    }

    public FriendsAdapter(@LayoutRes int layoutResId, @Nullable List<UserInfo> data) {
        super(layoutResId, data);
    }

    //region========================== Methods ==========================
    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        BitmapUtil.loadAvatarImage((SimpleDraweeView) helper.getView(R.id.iv_contect_avatar), item.getAvatar());
        helper.setText(R.id.tv_contect_name, item.getNickname());
        helper.setText(R.id.tv_contect_des, item.getPsignature());
        helper.itemView.setTag(R.id.tag_item, item);
        helper.addOnClickListener(R.id.item_user);
        // The follow control is handled as an ImageView; it is tagged before its look is updated
        // and its click is registered.
        ImageView imageView = helper.getView(R.id.tv_follow);
        imageView.setTag(R.id.tag_item, item);
        UIUtils.updateUserListRelation(item, imageView);
        helper.addOnClickListener(R.id.tv_follow);
    }
    //endregion
}
