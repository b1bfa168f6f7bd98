/*
 * Lists WorkCollection folders in item_studio_collection cells, each with a cover or an empty
 * placeholder, the collection name, and an icon that is a lock for private collections or a share
 * button otherwise. When built with m true, every cell also shows a radio button and a shadow
 * overlay, and selectItem marks which collection is chosen. setSelectItem redraws all cells so
 * that only the cell with the matching pid appears checked. Row clicks and long clicks go to
 * outside listeners, which identify the collection through tag_item.
 */
package com.norvevex.haloha.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.List;

public class StudioCollectionAdapter extends BaseQuickAdapter<WorkCollection, BaseViewHolder> {

    private View.OnClickListener onItemClickListener;
    private View.OnLongClickListener onLongClickListener;

    public StudioCollectionAdapter(@Nullable List<WorkCollection> data) {
        super(R.layout.item_studio_collection, data);
    }
    /**
     * True enables the selection controls (radio button and shadow); false hides them on every
     * cell.
     */
    private boolean move = false;
    public StudioCollectionAdapter(@Nullable List<WorkCollection> data, boolean m) {
        super(R.layout.item_studio_collection, data);
        this.move = m;
    }
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkCollection workCollection) {
        helper.itemView.setOnClickListener(onItemClickListener);
        helper.itemView.setOnLongClickListener(onLongClickListener);
        ImageView mImageView = helper.getView(R.id.tv_private_collection);
        // Private collections show the lock. Others show a gray-tinted share icon, which is
        // visible only when a collection share URL is configured.
        if (workCollection.isPrivite()) {
            mImageView.setImageResource(R.drawable.ic_lock);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(ConfigurationManager.NLConfigurations.getUrl("hl.service.share.workscoll"))) {
                mImageView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
            // mutate gives this cell its own drawable state, so tinting it does not alter the
            // instance that other users of the resource draw.
            Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_menu_share).mutate();
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.gray_collection)));
            mImageView.setImageDrawable(drawable);
        }
        // The listener is attached in both branches, but the share dialog opens only when ispublic
        // returns true; otherwise the tap does nothing.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workCollection.ispublic()) {
                    SimpleDialogUtils.showShareDialog(mContext, workCollection.getShareInfo());
                }
            }
        });
        RadioButton rb_collection = helper.getView(R.id.rb_collection);
        View v_shadow = helper.getView(R.id.v_shadow);
        // Cells are matched by pid rather than by object identity, so a selectItem obtained
        // separately still highlights the right cell. The selected cell loses its shadow, and
        // every other cell stays dimmed.
        if (selectItem != null && TextUtils.equals(selectItem.getPid(), workCollection.getPid())) {
            v_shadow.setVisibility(View.GONE);
            rb_collection.setChecked(true);
        } else {
            v_shadow.setVisibility(View.VISIBLE);
            rb_collection.setChecked(false);
        }
        // Outside that mode this step overrides the selection branch above and hides both controls
        // whatever selectItem is.
        if(!move){
            rb_collection.setVisibility(View.GONE);
            v_shadow.setVisibility(View.GONE);
        }
        helper.itemView.setTag(R.id.tag_item, workCollection);
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        // An empty cover replaces the photo with an empty icon and the localized "noCover" text.
        if (TextUtils.isEmpty(workCollection.getCover())) {
            helper.getView(R.id.iv_photo).setVisibility(View.GONE);
            helper.getView(R.id.iv_empty).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_empty).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_empty, ConfigurationManager.NLConfigurations.NLLocalization.getString("noCover"));
        } else {
            helper.getView(R.id.iv_photo).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_empty).setVisibility(View.GONE);
            helper.getView(R.id.tv_empty).setVisibility(View.GONE);
        }
        // The load runs for every cell, and a random color from DisplayManager fills the view
        // while the image loads.
        Glide.with(mContext).load(workCollection.getCover()).placeholder(DisplayManager.getInstance().getRandomColor()).into(ivPhoto);
        helper.setText(R.id.tv_collection_des, workCollection.getPname());
    }

    /**
     * The collection currently chosen in selection mode; null means no cell is checked.
     */
    private WorkCollection selectItem;

    public WorkCollection getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(WorkCollection selectItem) {
        this.selectItem = selectItem;
        // A full refresh is needed because the position of the previously checked cell is not
        // tracked.
        notifyDataSetChanged();
    }
}
