/*
 * Binds ActivityInfo items into item_activity rows, showing an image, title, status and heat
 * count. The constructor picks one of two six-color palettes at random, once per adapter. Each
 * bind then draws a random color from that palette and passes it to BitmapUtil.loadImage, so the
 * color changes per bind, not per item. Clicks go to one shared listener, which can recover the
 * clicked item from the row's tag_item tag. Set the listener before rows are bound, because
 * convert copies the current reference onto each row.
 */
package com.norvevex.haloha.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.ActivityInfo;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.List;

public class ActivityAdapter extends BaseQuickAdapter<ActivityInfo, BaseViewHolder> {

    /**
     * 单击监听
     */
    private View.OnClickListener onItemClickListener;

    private int[] colors;

    private boolean hasCoin;

    public ActivityAdapter(@Nullable List<ActivityInfo> data) {
        super(R.layout.item_activity, data);

        // (int)(Math.random() * 2) gives 0 or 1 with equal odds; 1 selects the first palette and 0
        // the second.
        if((int) (Math.random() * 2) == 1){
            colors = new int[]{
                    R.color.bg_type_11, R.color.bg_type_12, R.color.bg_type_13, R.color.bg_type_14, R.color.bg_type_15, R.color.bg_type_16
            };
        }else{
            colors = new int[]{
                    R.color.bg_type_21, R.color.bg_type_22, R.color.bg_type_23, R.color.bg_type_24, R.color.bg_type_25, R.color.bg_type_26
            };
        }
    }

    private int getItemBgColor() {
        // Math.random() lies in [0,1), so the index runs from 0 to length-1; with six colors, a
        // draw of 0.5 gives index 3.
        return colors[(int) (Math.random() * colors.length)];
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityInfo item) {
        BitmapUtil.loadImage((SimpleDraweeView) helper.getView(R.id.iv_work), item.getImg(), getItemBgColor());
        helper.itemView.setOnClickListener(onItemClickListener);
        helper.itemView.setTag(R.id.tag_item, item);

        helper.setText(R.id.tv_title, item.getTitle());
        // Ended items show the ended string in the light text color, and running ones show the
        // underway string in the dark color.
        helper.setText(R.id.tv_activity_status, item.isOutOfDate() ? mContext.getString(R.string.ended) : mContext.getString(R.string.underway));
        ((TextView)helper.getView(R.id.tv_activity_status)).setTextColor(ContextCompat.getColor(mContext, item.isOutOfDate() ? R.color.txt_light : R.color.txt_dack));
        // The empty string in front forces string concatenation of the heat number before the
        // popularity suffix.
        helper.setText(R.id.tv_pup, "" + item.getHeat() + "人气");
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
