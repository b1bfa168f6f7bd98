/*
 * Binds a sequence of works into a RecyclerView through BaseQuickAdapter, showing each work's
 * first preview image, its title and its description. The row and the optional iv_sequence handle
 * share one click listener and carry their position, item or holder as tags. Touching the handle
 * asks the ItemTouchHelper set in bindTouchHelper to start a drag, so rows can be reordered.
 * maxCount limits the visible rows when it is non-zero.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class SequenceWorkAdapter extends BaseQuickAdapter<Work, BaseViewHolder> {

	private View.OnClickListener onClickListener;
	/**
	 * A value of zero leaves the count uncapped, as getItemCount shows.
	 */
	private int maxCount;
	private ItemTouchHelper mItemTouchHelper;

	public SequenceWorkAdapter(List<Work> data) {
		super(R.layout.item_work_sequence, data);
	}

	public SequenceWorkAdapter(List<Work> data, @LayoutRes int layoutResId) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(final BaseViewHolder helper, Work item) {
		// Stores the position as it is at bind time, for click handling.
		helper.itemView.setTag(R.id.tag_position, helper.getAdapterPosition());
		helper.itemView.setTag(R.id.tag_item, item);
		helper.itemView.setOnClickListener(onClickListener);
		SimpleDraweeView iv = helper.getView(R.id.iv_work);
		// Assumes getImgs() holds at least one image. An empty list would throw at get(0).
		BitmapUtil.loadImage(iv, item.getImgs().get(0).getPreviewUrl(), R.drawable.logo_144);
		// Placeholder rows get 3dp padding around the logo. Rows with a real image are set back to
		// zero, because recycled views keep their old padding.
		if (TextUtils.isEmpty(item.getImgs().get(0).getPreviewUrl())) {
			int padding = DisplayManager.getInstance().dip2px(3);
			iv.setPadding(padding, padding, padding, padding);
		} else {
			iv.setPadding(0, 0, 0, 0);
		}
		// Unlike the search adapter, the heading here comes from the work title.
		helper.setText(R.id.tv_title, item.getWtitle());
		helper.setText(R.id.tv_des, item.getWdesc());
		if (helper.getView(R.id.iv_sequence) != null) {
			// The handle keeps its holder so the click listener can tell which row was tapped.
			helper.getView(R.id.iv_sequence).setTag(R.id.tag_holder, helper);
			helper.getView(R.id.iv_sequence).setOnClickListener(onClickListener);
			helper.getView(R.id.iv_sequence).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Dragging only happens once bindTouchHelper has been called. The touch is
					// consumed either way.
					if (mItemTouchHelper != null) {
						mItemTouchHelper.startDrag(helper);
					}
					return true;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Example: maxCount 4 with 10 works gives 4 rows, and with 2 works gives 2.
		if (maxCount != 0) {
			return Math.min(maxCount, super.getItemCount());
		}
		return super.getItemCount();
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void bindTouchHelper(ItemTouchHelper itemTouchHelper) {
		mItemTouchHelper = itemTouchHelper;
	}
}
