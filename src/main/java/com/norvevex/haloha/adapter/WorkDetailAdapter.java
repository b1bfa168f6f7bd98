/*
 * Binds Work entries into media cards showing author, counters, chain and review status,
 * recommendation marks and a preview image. Each card gets its own listeners for like, studio and
 * chain info, plus child-click registrations that BaseQuickAdapter routes to its item-child click
 * listener, with the Work stored as a view tag. Parts that depend on the image are bound only when
 * the work has at least one image, using the first. One of two six-colour palettes is picked at
 * random per adapter instance, and each small-image load takes a random colour from it.
 */
package com.norvevex.haloha.adapter;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.assist.ItemClickCallback;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.StudioActivity;
import com.norvevex.haloha.ui.widget.FixedRatioLayout;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.StringUtils;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.application.manager.DateManager;

import java.util.List;

public class WorkDetailAdapter extends BaseQuickAdapter<Work, BaseViewHolder> {

    /**
     * Receives single and double taps on the image container; when null, a double tap still plays
     * the heart animations.
     */
    private OnImageClickListener onImageClickListener;

    /**
     * Notified on like clicks, but only for logged-in users, with the like view and the work.
     */
    private ItemClickCallback itemClickCallback;

    /**
     * Colour resource ids; getItemBgColor indexes 0 to 5, so the array needs at least six entries.
     */
    private final int[] colors;

    /**
     * Callbacks for taps on the image container, forwarded from FixedRatioLayout together with the
     * bound Work.
     */
    public interface OnImageClickListener {
        void onDoubleClick(View view, Work work);

        void onSingleClick(View view, Work work);
    }

    public WorkDetailAdapter(@Nullable List<Work> data) {
        super(R.layout.item_media, data);
        // Math.random() is below 1.0, so the cast yields 0 or 1 with about equal odds, choosing
        // one of the two palettes.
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

        TextView tvWorkChain = helper.getView(R.id.tv_work_chain);
        ImageView ivChain = helper.getView(R.id.iv_chain);
        tvWorkChain.setText(mContext.getString(R.string.onChain));
        // The chain label needs both flags; an on-chain work still under chain check shows the
        // status view further down instead.
        if (item.isOnChain() && item.isCompleted()) {
            tvWorkChain.setVisibility(View.VISIBLE);
            ivChain.setVisibility(View.VISIBLE);
        } else {
            tvWorkChain.setVisibility(View.GONE);
            ivChain.setVisibility(View.GONE);
        }

        ivChain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecondActivity.actionStart(mContext,
                        SecondActivity.Page.CHAIN_INFO, item);
            }
        });

        helper.setText(R.id.title, item.getWdesc());
        helper.getView(R.id.iv_master).setVisibility(item.isMaster() ? View.VISIBLE : View.GONE);
        helper.setText(R.id.tv_work_name, item.getNickname());
        helper.getView(R.id.tv_work_name).setTag(R.id.tag_item,item);
        // Registers the name as a child-click target; BaseQuickAdapter passes such clicks to the
        // adapter's item-child click listener, which can read the Work from tag_item.
        helper.addOnClickListener(R.id.tv_work_name);
        helper.getView(R.id.iv_work_like_center).setVisibility(View.GONE);
        helper.getView(R.id.iv_studio).setVisibility(item.hasStudio() ? View.VISIBLE : View.GONE);
        if (item.isVideo()) {
            helper.getView(R.id.start).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.start).setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_work_time, DateManager.NLDates.getTimeLine(item.getPtime()));
        helper.setText(R.id.tv_like, StringUtils.getCount(item.getLikes()));
        helper.setText(R.id.tv_coment_count, String.valueOf(item.getComments()));
        helper.setText(R.id.tv_hcoin, String.valueOf(item.getGuardHb()));
        View likeView = helper.getView(R.id.ll_like);
        likeView.setTag(R.id.tag_item, item);
        // Selection mirrors the liked flag and is read by the like listener to decide whether to
        // animate.
        likeView.setSelected(item.isLiked());

        helper.getView(R.id.card_item).setTag(R.id.tag_item, item);
        helper.addOnClickListener(R.id.card_item);

        View workStatus = helper.getView(R.id.tv_work_status);
        // Shown only while an on-chain work is still being checked for the chain.
        if (item.isOnChain() && item.isCheckingChain()) {
            workStatus.setVisibility(View.VISIBLE);
        } else {
            workStatus.setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_pup, String.valueOf(item.getBroswers()));

        SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.iv_contact_img);

        BitmapUtil.loadImage(imageView, item.getAvatar(), R.drawable.ic_avatar);
        imageView.setTag(R.id.tag_item, item);
        helper.addOnClickListener(R.id.iv_contact_img);
        SimpleDraweeView imageView2 = (SimpleDraweeView) helper.getView(R.id.iv_work);
        // Stores the work image view on the card so a card click handler can reach it through the
        // tag.
        helper.getView(R.id.card_item).setTag(R.id.tag_view, imageView2);
        final ImageView likeCenterView = helper.getView(R.id.iv_work_like_center);
        final ImageView likeBottomView = helper.getView(R.id.iv_work_like);

        // Guests are sent to login and neither the callback nor the animation runs. The selected
        // check comes after the callback, so if the callback flips selection synchronously the
        // animation follows the new state; otherwise it plays only when liking a work not yet
        // liked.
        final View.OnClickListener onLikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AuthenticationManager.HLAccess.hasLogined()) {
                    LoginActivity.actionStart(mContext);
                    return;
                }
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(likeView, item);
                }
                if (!v.isSelected()) {
                    UIUtils.playHeartbeatAnimation(likeCenterView, 1.8f, true);
                    UIUtils.playHeartbeatAnimation(likeBottomView, 1.2f, false);
                }
            }
        };

        likeView.setOnClickListener(onLikeClickListener);

        helper.getView(R.id.iv_studio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the designer's studio for the item captured at this bind.
                StudioActivity.Companion.actionStart(mContext, item.getDesigner());
            }
        });

        // A null or empty image list ends binding here. Ratio, labels, image listener,
        // status mark, recommend icon, preview and title visibility are then left as the recycled
        // view last had them.
        if (item.getImgs() == null) {
            return;
        }

        if (item.getImgs().size() == 0) {
            return;
        }
        Image image = item.getImgs().get(0);
        FixedRatioLayout fixedRatioLayout = helper.getView(R.id.rl_image_container);
        // E.g. a ratio of 1.0 gets a 4:3 container, while 1.5 uses the image's own ratio string;
        // every value below 1.333 becomes 4:3.
        if (image.getRatioFloat() < 1.333) {
            fixedRatioLayout.setRatio("4:3");
        } else {
            fixedRatioLayout.setRatio(image.getRatio());
        }

        // Multiple images take precedence over the long-image label; a single image with ratio
        // below 0.4, which also gets the 4:3 container, is labelled as long.
        if (item.isMultipyImage()) {
            helper.setText(R.id.tv_long_img, ConfigurationManager.NLConfigurations.NLLocalization.getString("multiplyimg"));
            helper.getView(R.id.tv_long_img).setVisibility(View.VISIBLE);
        } else if (image.getRatioFloat() < 0.4) {
            helper.setText(R.id.tv_long_img, ConfigurationManager.NLConfigurations.NLLocalization.getString("longimg"));
            helper.getView(R.id.tv_long_img).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_long_img).setVisibility(View.GONE);
        }
        // Every card gets the same transition name.
        ViewCompat.setTransitionName(fixedRatioLayout, "image-grid");
        // A double tap always plays both heart animations, with no login check, before delegating;
        // the listener decides only what else happens.
        fixedRatioLayout.setOnDoubleClickListener(new FixedRatioLayout.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                UIUtils.playHeartbeatAnimation(likeCenterView, 1.8f, true);
                UIUtils.playHeartbeatAnimation(likeBottomView, 1.2f, false);
                if (onImageClickListener != null) {
                    onImageClickListener.onDoubleClick(v, item);
                }
            }

            @Override
            public void onSingleClick(View v) {
                if (onImageClickListener != null) {
                    onImageClickListener.onSingleClick(v, item);
                }
            }
        });

        // Made visible first so the branches that only swap the icon show it. Branch order
        // matters: a completed work hides the mark whatever other flags are set, uploading counts
        // only off chain, and blocked or unmatched states hide it.
        helper.getView(R.id.iv_work_mark).setVisibility(View.VISIBLE);
        if (item.isCompleted()) {
            helper.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        } else if (item.isUploading() && !item.isOnChain()) {
            ((ImageView) helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_uploading_small);
        } else if (item.isUploadFailed()) {
            ((ImageView) helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_upload_failed_small);
        } else if (item.isChecking()) {
            ((ImageView) helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_checking_small);
        } else if (item.isRejected() || item.isRejectedChain()) {
            ((ImageView) helper.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_checking_failed_small);
        } else if (item.isBlocked()) {
            helper.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        }

        // First match wins: recommended work, recommended life, their invalid forms, then spot;
        // with none of these the icon is hidden.
        ImageView ivSpotIndex = helper.getView(R.id.iv_recommend_index);
        ivSpotIndex.setVisibility(View.VISIBLE);
        if (item.isRecommendWork()) {
            ivSpotIndex.setImageResource(R.drawable.icon_recommend);
        } else if (item.isRecommendLife()) {
            ivSpotIndex.setImageResource(R.drawable.icon_recommend_life);
        } else if (item.isRecommendWorkInvalid()) {
            ivSpotIndex.setImageResource(R.drawable.icon_recommend_invalid);
        } else if (item.isRecommendLifeInvalid()) {
            ivSpotIndex.setImageResource(R.drawable.icon_recommend_life_invalid);
        } else if (item.isSpot()) {
            ivSpotIndex.setImageResource(R.drawable.icon_spot_mark);
        } else {
            ivSpotIndex.setVisibility(View.GONE);
        }

        // Replaces the wdesc title set earlier for spot and profile works.
        if (item.isSpot() || item.isProfile()) {
            helper.setText(R.id.title, item.getSdesc());
        }

        if (image.isBigImage()) {
            // decode large images resized to the container width and three times that height
            int measuredWidth = fixedRatioLayout.getWidth();
            // The layout width is 0 before the container is first measured, so 160 dp is used in
            // that case.
            if (measuredWidth <= 0) {
                measuredWidth = DisplayManager.getInstance().dip2px(160);
            }

            // E.g. a 480 px wide container gives a resize bound of 480 by 1440 px.
            int measuredHeight = measuredWidth * 3;

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(
                            Uri.parse(image.getPreviewUrl())
                    )
                    .setResizeOptions(new ResizeOptions(measuredWidth, measuredHeight))
                    .build();

            // Passing the old controller lets Fresco reuse it for the recycled view.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView2.getController())
                    .setImageRequest(request)
                    .build();
            imageView2.setController(controller);
        } else {
            // Other images go through the shared loader, with a random palette colour as the third
            // argument.
            BitmapUtil.loadImage(imageView2, image.getPreviewUrl(), getItemBgColor());
        }


        // Visibility follows wdesc and chain state even when the title text was replaced by sdesc
        // above.
        if (TextUtils.isEmpty(item.getWdesc()) && !item.isOnChain()) {
            helper.getView(R.id.title).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.title).setVisibility(View.VISIBLE);
        }
    }

    private int getItemBgColor() {
        // Math.random() is below 1.0, so the index ranges from 0 to 5.
        int index = (int) (Math.random() * 6.0);
        return colors[index];
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }
}
