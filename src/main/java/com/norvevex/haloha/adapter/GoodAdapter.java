/*
 * Binds Good items into rows showing a preview image, title and price, and tags each row with its
 * good for click handlers.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.bean.Good;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class GoodAdapter extends BaseQuickAdapter<Good, BaseViewHolder> {

    public GoodAdapter(@Nullable List<Good> data) {
        super(R.layout.item_good, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Good item) {
        helper.itemView.setTag(R.id.tag_item, item);
        // The placeholder color comes from DisplayManager's random color, so it can differ on each
        // bind.
        BitmapUtil.loadImage((SimpleDraweeView) helper.getView(R.id.image), item.getPreviewHalfUrl(), DisplayManager.getInstance().getRandomColor());
        helper.setText(R.id.title, item.getTitle());
        // A price of 20 shows as "20HB".
        helper.setText(R.id.tv_jifen, item.getPrice() + "HB");
    }
}
