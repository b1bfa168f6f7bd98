/*
 * Shows works as image cards with the item_spot_light layout. Each card is sized by the work's
 * aspect ratio and loaded with a random placeholder colour. Each card shows a localized
 * browse-count label, a like count and a like state. One listener serves the card, the like area
 * and the share area, and each of these views carries the Work in its tag_item tag. That lets the
 * listener tell the views apart by their ids.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.utils.BitmapUtil;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.List;

public class SpotLightAdapter extends BaseQuickAdapter<Work, BaseViewHolder> {

	private View.OnClickListener onItemClickListener;

	public SpotLightAdapter(@Nullable List<Work> data) {
		super(R.layout.item_spot_light, data);
	}

	@Override
	public int getItemCount() {
		// This only passes the count through, so the row count is the same as the base adapter's.
		return super.getItemCount();
	}

	@Override
	protected void convert(BaseViewHolder helper, Work item) {
		SimpleDraweeView iv = helper.getView(R.id.iv_work);
		// The ratio is set before loading, so the view reserves the right height before the image
		// arrives.
		iv.setAspectRatio(item.getRatioFloat());
		BitmapUtil.loadImage(iv, item.getCurl(), DisplayManager.getInstance().getRandomColor());
		helper.itemView.setOnClickListener(onItemClickListener);
		helper.itemView.setTag(R.id.tag_item, item);
		// The localized prefix is joined directly to the browse count, with no separator added
		// here.
		helper.setText(R.id.tv_pup, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.broswer") + item.getBroswers());
		helper.setText(R.id.tv_like, item.getLikes() + "");
		helper.getView(R.id.ll_like).setTag(R.id.tag_item, item);
		// The selected state follows isLiked on each bind, so recycled cards never show another
		// work's like state.
		helper.getView(R.id.ll_like).setSelected(item.isLiked());
		helper.getView(R.id.ll_like).setOnClickListener(onItemClickListener);
		helper.getView(R.id.fl_share).setTag(R.id.tag_item, item);
		helper.getView(R.id.fl_share).setOnClickListener(onItemClickListener);
	}

	public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
