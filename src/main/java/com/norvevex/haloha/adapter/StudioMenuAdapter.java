/*
 * Binds a user's Works into item_studio_menu_work rows. Each row shows the first preview, a play
 * badge for videos or a multi-image label otherwise, a localized title and a description, plus
 * delete and edit actions. The isSelf flag, set through setSelf, decides whether those owner
 * controls appear and whether UIUtils long-press handling is attached. Delete and edit taps go
 * through BaseQuickAdapter's child-click mechanism, and each button also carries the work under
 * tag_item.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

public class StudioMenuAdapter extends BaseQuickAdapter<Work, BaseViewHolder> {

    /**
     * Read on each bind, so changing it takes effect only when rows are rebound.
     */
    private boolean isSelf;

    public StudioMenuAdapter(@Nullable List<Work> data) {
        super(R.layout.item_studio_menu_work, data);
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder helper, Work item) {
        helper.itemView.setTag(R.id.tag_item, item);
        ImageView ivWork = helper.getView(R.id.iv_work);
        View iv_play = helper.getView(R.id.iv_play);
        helper.setText(R.id.tv_delete, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete"));
        helper.setText(R.id.tv_edit, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit"));
        // Owner rows get long-press handling from UIUtils together with the shared studio info,
        // and show the delete and edit labels.
        if (isSelf) {
            UIUtils.bindLongClickEvent(mContext, helper.itemView, 3, ShareDataManager.getDefault().getStudioInfo());
            helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_edit).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_delete).setVisibility(View.GONE);
            helper.getView(R.id.tv_edit).setVisibility(View.GONE);
        }
        helper.getView(R.id.tv_delete).setTag(R.id.tag_item, item);
        helper.getView(R.id.tv_edit).setTag(R.id.tag_item, item);
        // Registering these child ids sends their taps to the adapter's item-child click listener
        // instead of needing a listener on each view.
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.tv_edit);
        // A video always shows the play badge and hides the multi-image label, using its first
        // image, read at index 0, as the thumbnail.
        if (item.isVideo()) {
            iv_play.setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_long_img).setVisibility(View.GONE);
            ivWork.setVisibility(View.VISIBLE);
            Image image = item.getImgs().get(0);
            Glide.with(mContext).load(image.getPreviewUrl()).into(ivWork);
        } else {
            iv_play.setVisibility(View.GONE);
            TextView textView = helper.getView(R.id.tv_long_img);
            textView.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("multiplyimg"));
            ArrayList<Image> imgs = item.getImgs();
            // A non-video work with no images hides both the picture and the label. With two or
            // more images the "multiplyimg" label appears; for example, 3 images show the label
            // and 1 image hides it.
            if (imgs == null || imgs.size() == 0) {
                ivWork.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else {
                Image image = item.getImgs().get(0);
                ivWork.setVisibility(View.VISIBLE);
                if (imgs.size() > 1) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                Glide.with(mContext).load(image.getPreviewUrl()).into(ivWork);
            }
        }
        // The title is the localized "offer" string followed directly by the work title.
        helper.setText(R.id.tv_work_title, ConfigurationManager.NLConfigurations.NLLocalization.getString("offer") + item.getWtitle());
        helper.setText(R.id.tv_work_desc, item.getWdesc());
    }
}
