/*
 * Lists AMap PoiItem search results with a name line and a detail line. Each row is tagged with
 * its PoiItem and uses a shared click listener that is read at bind time.
 */
package com.norvevex.haloha.adapter;

import android.text.TextUtils;
import android.view.View;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvevex.haloha.R;

import java.util.List;

public class LocationAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {
    private View.OnClickListener onClickListener;

    public LocationAdapter(List<PoiItem> datas) {
        super(R.layout.item_location, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiItem item) {
        // With a title, the row shows the title plus the snippet. Without one, it shows the city
        // name and hides the snippet line.
        if (!TextUtils.isEmpty(item.getTitle())) {
            helper.setText(R.id.tv_location_name, item.getTitle());
            helper.getView(R.id.tv_location_des).setVisibility(View.VISIBLE);
        } else {
            helper.setText(R.id.tv_location_name, item.getCityName());
            helper.getView(R.id.tv_location_des).setVisibility(View.GONE);
        }
        // The snippet is set even when its view is hidden.
        helper.setText(R.id.tv_location_des, item.getSnippet());
        helper.itemView.setTag(R.id.tag_item, item);
        // Rows bound before setOnClickListener keep whatever listener was set when they were
        // bound.
        helper.itemView.setOnClickListener(onClickListener);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
