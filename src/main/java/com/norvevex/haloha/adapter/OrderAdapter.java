/*
 * Binds BillInfo entries into order rows showing the order number, fixed status and detail labels,
 * title, price with an HB suffix, an item-count and paid summary, and the product image loaded
 * through BitmapUtil with a random placeholder colour. The BillInfo is stored under tag_item on
 * both the row and the detail label so click handlers can recover it.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.bean.BillInfo;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<BillInfo, BaseViewHolder> {

    public OrderAdapter(@Nullable List<BillInfo> data) {
        super(R.layout.item_order_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillInfo item) {
        helper.itemView.setTag(R.id.tag_item, item);
        helper.getView(R.id.tv_order_detail).setTag(R.id.tag_item, item);
        SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.iv_order_image);
        helper.setText(R.id.tv_order_no, "订单号：" + item.getOrderId());
        helper.setText(R.id.tv_order_status, "交易成功");
        helper.setText(R.id.tv_order_title, item.getTitle());
        helper.setText(R.id.tv_order_price, item.getPrice() + "HB");
        helper.setText(R.id.tv_order_detail, "订单详情");
        // The %d specifiers need integer values from getNum and getGoodsPrice; String.format
        // throws IllegalFormatConversionException for floating-point values.
        helper.setText(R.id.tv_order_info, String.format("共%d件商品 实付%dHB", item.getNum(), item.getGoodsPrice()));
        BitmapUtil.loadImage(imageView, item.getImageUrl(), DisplayManager.getInstance().getRandomColor());
    }

}
