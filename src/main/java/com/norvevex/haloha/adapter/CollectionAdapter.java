/*
 * Lists WorkCollection items by name in item_collection rows. Each row holds its item in the
 * tag_item tag and uses the one click listener given to setOnItemClickListener, which must be set
 * before rows bind.
 */
package com.norvevex.haloha.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.WorkCollection;

import java.util.List;

public class CollectionAdapter extends BaseQuickAdapter<WorkCollection, BaseViewHolder> {

    /**
     * 单击监听
     */
    private View.OnClickListener onItemClickListener;

    private int[] colors;

    public CollectionAdapter(List<WorkCollection> data) {
        super(R.layout.item_collection, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkCollection item) {
        helper.setText(R.id.tv_title, item.getCname());
        helper.itemView.setTag(R.id.tag_item, item);
        helper.itemView.setOnClickListener(onItemClickListener);
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
