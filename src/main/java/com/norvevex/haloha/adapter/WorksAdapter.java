/*
 * Binds each Work to an item_work row: a coin line shown only when hasCoin is set, an on-chain
 * label, a rounded image loaded with Glide, a status mark and a video mark. The image comes from
 * the local copy LocalWorkManager holds for the work id when there is one, otherwise from the
 * studio avatar or the first remote thumbnail. Row clicks go to one shared listener that reads the
 * bound Work from the row's tag, and long clicks on the card go through BaseQuickAdapter's child
 * long-click handling.
 */
package com.norvevex.haloha.adapter;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.ui.glide.GlideRoundTransform;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.io.File;
import java.util.List;

public class WorksAdapter extends BaseQuickAdapter<Work,BaseViewHolder> {

    private int[] colors;
    private View.OnClickListener onItemClickListener;
    private boolean hasCoin;

    public WorksAdapter(@Nullable List<Work> data) {
        super(R.layout.item_work,data);

        // (int)(Math.random() * 2) is 0 or 1, so each adapter instance picks one of two six-colour
        // palettes once and uses it for every row.
        if((int) (Math.random() * 2) == 1) {
            colors = new int[]{R.color.bg_type_11,R.color.bg_type_12,R.color.bg_type_13,R.color.bg_type_14,R.color.bg_type_15,R.color.bg_type_16};
        }else{
            colors = new int[]{R.color.bg_type_21,R.color.bg_type_22,R.color.bg_type_23,R.color.bg_type_24,R.color.bg_type_25,R.color.bg_type_26};
        }
    }

    public boolean isHasCoin() {
        return hasCoin;
    }

    public void setHasCoin(boolean hasCoin) {
        this.hasCoin = hasCoin;
    }

    private int getItemBgColor(){
        // Math.random() is below 1, so the index runs 0 to 5 and always fits the six-entry
        // palette; each call may give a different colour, even for the same row.
        return colors[(int) (Math.random() * 6)];
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder helper, Work item) {
        ImageView imageView = helper.getView(R.id.iv_work);
        View llCoin = helper.getView(R.id.ll_hcoin);
        // Both branches set visibility because rows are recycled, and a row first bound with
        // hasCoin true would otherwise keep its coin line. The text is the guardHb value followed
        // by the localized coin label.
        if (hasCoin){
            llCoin.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_hcoin,item.getGuardHb() + ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hcoin"));
        }else{
            llCoin.setVisibility(View.GONE);
        }
        TextView tvOnChain = helper.getView(R.id.tv_work_chain);
        tvOnChain.setText(mContext.getString(R.string.onChain));

        if (item.isOnChain() && item.isCompleted()){
            tvOnChain.setVisibility(View.VISIBLE);
        }else{
            tvOnChain.setVisibility(View.GONE);
        }

        // The local lookup wins: a work held on the device is shown from its first image's key
        // used as a file path. The local and remote branches read get(0), so those works need at
        // least one image; only the studio branch does not.
        Work work = LocalWorkManager.getInstance().getWorkById(item.getWid());

        if (work != null) {
            Uri uri = Uri.fromFile(new File(work.getImgs().get(0).getKey()));
            Glide.with(mContext)
                    .load(uri)
                    .asBitmap()
                    .placeholder(getItemBgColor())
                    .transform(new GlideRoundTransform(mContext, 5))
                    .into(imageView);
        }else if(item.isStudio()){
            Glide.with(mContext)
                    .load(item.getAvatar())
                    .asBitmap()
                    .transform(new GlideRoundTransform(mContext, 5))
                    .placeholder(getItemBgColor())
                    .into(imageView);
        }
        else {
            Glide.with(mContext).load(item.getImgs().get(0).getThumbnailUrl())
                    .asBitmap().transform(new GlideRoundTransform(mContext, 5)).placeholder(getItemBgColor()).into(imageView);
        }

        //处理work状态
        helper.getView(R.id.iv_work_mark).setVisibility(View.VISIBLE);
        // The mark is made visible first so a recycled row hidden by an earlier bind can show it
        // again. The first matching state wins, so an item both uploading and failed shows the
        // uploading icon.
        if (item.isCompleted()){
            helper.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        }
        else if (item.isCheckingChain() && item.isOnChain()){
            ((ImageView)helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_checking_small);
        }
        else if (item.isUploading()){
            ((ImageView)helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_uploading_small);
        }
        else if (item.isUploadFailed()){
            ((ImageView)helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_upload_failed_small);
        }
        else if (item.isChecking()){
            ((ImageView)helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_checking_small);
        }
        else if (item.isRejected() || item.isRejectedChain()){
            ((ImageView)helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_checking_failed_small);
        }
        else if (item.isBlocked()){
            // Blocked items and any state not matched above show no mark.
            helper.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        }
        else {
            helper.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        }

        //视频标记
        if (item.isVideo()) {
            helper.getView(R.id.iv_video_mark).setVisibility(View.VISIBLE);
        }
        else {
            helper.getView(R.id.iv_video_mark).setVisibility(View.GONE);
        }

        //点击监听
        helper.itemView.setOnClickListener(onItemClickListener);
        // The listener is read from the field at bind time, so one set later reaches only rows
        // bound afterwards.
        helper.itemView.setTag(R.id.tag_item, item);

        //长按监听
        helper.addOnLongClickListener(R.id.card_item);
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
