/*
 * Binds Works into item_studio cells showing the author avatar, the first image preview, the
 * nickname and a localized intro line. An optional cap limits how many cells appear: getItemCount
 * consults maxCount, so a shorter preview of the data is shown without trimming the list itself.
 * Row clicks go to one outside listener that finds its work through tag_item.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Work;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.List;

public class StudioAdapter extends BaseQuickAdapter<Work, BaseViewHolder> {

    /**
     * The display cap; 0 means no cap.
     */
    private int maxCount;

    public StudioAdapter(@Nullable List<Work> data) {
        super(R.layout.item_studio, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Work item) {
        helper.itemView.setTag(R.id.tag_item, item);
        helper.itemView.setOnClickListener(onItemClickListener);
        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        ImageView ivWork = helper.getView(R.id.iv_work);
        Glide.with(mContext).load(item.getAvatar()).into(ivAvatar);
        // The work picture is loaded only when at least one image exists, while the avatar and the
        // texts are set on every bind.
        if (item.getImgs() != null && item.getImgs().size() > 0) {
            Glide.with(mContext).load(item.getImgs().get(0).getPreviewUrl()).into(ivWork);
        }
        helper.setText(R.id.tv_uername, item.getNickname());
        helper.setText(R.id.tv_desc, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.intro") + ":" + item.getWdesc());
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getItemCount() {
        // For example, maxCount 4 with 10 works shows 4, maxCount 4 with 2 works shows 2, and
        // maxCount 0 shows all 10.
        if (maxCount != 0) {
            return Math.min(maxCount, super.getItemCount());
        }
        return super.getItemCount();
    }

    private View.OnClickListener onItemClickListener;

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
