/*
 * Binds Work entries for a recommendation manager grid, where a checkbox writes each work's
 * recommend flag as 2 or 1 directly on the item. Rows show description, author, a recommend icon
 * and the first image cropped to fill. setAddition uses a RecommendAddition's two quotas to count
 * how many leading works fit before either quota is exceeded, then rebinds every row. Background
 * colours come from one of two six-colour palettes picked at random per instance.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.assist.ItemClickCallback;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RecommendAddition;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class WorkRecommendAdapter extends BaseQuickAdapter<Work, BaseViewHolder> {

    private RecommendAddition addition;

    /**
     * Number of leading items that fit the quotas from the last setAddition; 0 when no addition is
     * set.
     */
    private int showCount = 0;

    private final int[] colors;

    private ItemClickCallback itemClickCallback;

    public WorkRecommendAdapter(@Nullable List<Work> data) {
        super(R.layout.item_media_manager, data);
        int random = (int) (Math.random() * 2.0);
        if (random == 1) {
            colors = new int[]{R.color.bg_type_11, R.color.bg_type_12, R.color.bg_type_13,
                    R.color.bg_type_14, R.color.bg_type_15, R.color.bg_type_16};
        } else {
            colors = new int[]{R.color.bg_type_21, R.color.bg_type_22, R.color.bg_type_23,
                    R.color.bg_type_24, R.color.bg_type_25, R.color.bg_type_26};
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final Work item) {
        // A new listener per bind captures the current item, so a recycled row reports the work it
        // now shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(v, item);
                }
            }
        });
        //下面的setChecked 会回调的 所以要先设置 listener=null
        CheckBox cb = helper.getView(R.id.cb_life);
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.isRecommendLife());
        // Writes straight into the Work: checked sets flag 2, unchecked sets 1.
        cb.setOnCheckedChangeListener((v, isChecked) -> item.setRecommend_flag(isChecked ? 2 : 1));

        helper.setText(R.id.tv_type_info, item.getWdesc());
        helper.setText(R.id.tv_info, item.getNickname());

        SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.iv_work);

        helper.getView(R.id.card_item).setTag(R.id.tag_view, imageView);

        // Requires a non-null, non-empty image list; only the first image is shown.
        Image image = item.getImgs().get(0);

        ImageView ivSpotIndex = helper.getView(R.id.iv_recommend_index);
        ivSpotIndex.setVisibility(View.VISIBLE);
        if (item.isRecommendWork()) {
            ivSpotIndex.setImageResource(R.drawable.icon_recommend);
        } else if (item.isRecommendLife()) {
            ivSpotIndex.setImageResource(R.drawable.icon_recommend_life);
        } else {
            ivSpotIndex.setVisibility(View.GONE);
        }

        if (item.isSpot() || item.isProfile()) {
            helper.setText(R.id.title, item.getSdesc());
        } else {
            // Cleared for other works so a recycled row does not keep an earlier sdesc.
            helper.setText(R.id.title, "");
        }

        // Set on every bind, so each row crops its image to fill the view.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        BitmapUtil.loadImage(imageView, image.getPreviewUrl(), getItemBgColor());
    }

    private int getItemBgColor() {
        int index = (int) (Math.random() * 6.0);
        return colors[index];
    }

    public void setAddition(RecommendAddition addition) {
        this.addition = addition;
        showCount = 0;
        if (this.addition != null) {
            // Only the first hatu_max plus showCount items are scanned, or the whole list if it is
            // shorter.
            int shouldShowCount = addition.getHatu_max() + addition.getShowCount();
            int maxCount = Math.min(shouldShowCount, mData.size());
            int workCount = 0;
            int lifeCount = 0;
            showCount = -1;
            // Trace with hatu_max 2, showCount 3 and items life, work, life, life: the fourth item
            // raises lifeCount to 3, above 2, so showCount becomes 3.
            for (int index = 0; index < maxCount; index++) {
                if (mData.get(index).isRecommendLife()) {
                    lifeCount++;
                    if (lifeCount > addition.getHatu_max()) {
                        showCount = index;
                        break;
                    }
                    continue;
                }
                workCount++;
                if (workCount > addition.getShowCount()) {
                    showCount = index;
                    break;
                }
            }

            // When no quota is exceeded, all maxCount items count. A break at index 0 leaves
            // 0.
            if (showCount == -1) {
                showCount = maxCount;
            }
        }

        // Rebinds all rows, including when addition is null.
        notifyDataSetChanged();
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }
}
