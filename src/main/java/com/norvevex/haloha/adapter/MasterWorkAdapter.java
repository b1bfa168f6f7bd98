/*
 * Binds a list of works to cards that show either a video player or a single photo, with a title,
 * a description and owner-only edit and delete buttons. The constructor registers one layout per
 * item type, and convert fills each recycled card from its Work. Photos go through
 * reSizeImageView, which fixes the card's aspect ratio before loading: large images are downloaded
 * by Glide and only their top part is decoded on an IO thread, while other images go to Fresco
 * with a low-resolution request first. The isSelf flag, set through setSelf, decides whether the
 * owner controls are shown and long-press handlers attached, so it should be set before the list
 * is bound.
 */
package com.norvevex.haloha.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.widget.video.JiaoVideoView;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * describe: 作品展示Adapter
 */
public class MasterWorkAdapter extends BaseMultiItemQuickAdapter<Work, BaseViewHolder> {

    private View.OnClickListener onItemClickListener;
    private boolean isSelf;

    public MasterWorkAdapter(@Nullable List<Work> data) {
        super(data);
        // The layout used for each row comes from the Work's item type; types 0 and 3 map to the
        // photo and video layouts.
        this.addItemType(0, R.layout.item_master_work);
        this.addItemType(3, R.layout.item_master_work_video);
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder helper, final Work work) {
        // Every work must carry at least one image, since get(0) throws on an empty list; for
        // videos this image supplies the thumbnail.
        Image image = work.getImgs().get(0);

        if (work.isVideo()) {
            JiaoVideoView videoView = helper.getView(R.id.play_video);
            Glide.with(mContext).load(image.getPreviewUri()).into(videoView.thumbImageView);
            // Sets the player's source URL with an empty title; the thumbnail shows until playback
            // starts.
            videoView.setUp(work.getVideoUrl(), 1, "");
        } else if(work.isPhoto()) {
            final SimpleDraweeView ivWork = (SimpleDraweeView) helper.getView(R.id.iv_work);
            reSizeImageView(helper, image, ivWork);
            // The pager opens at index 0 and receives the tapped view, which it can use as the
            // shared element of the transition.
            ivWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePagerActivity.startImagePagerActivity((Activity) mContext, work, 0, ivWork);
                }
            });
            // The long-press listener is only attached for the owner; a recycled card that was
            // earlier bound as the owner's keeps its old listener.
            if (isSelf) {
                ivWork.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        UIUtils.bindLongClickEvent(mContext, ivWork, 0, ShareDataManager.getDefault().getStudioInfo());
                        // Returning false leaves the long press unconsumed, so other handlers
                        // still run.
                        return false;
                    }
                });
            }
        }
        helper.setText(R.id.tv_delete, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.delete"));
        helper.setText(R.id.tv_edit, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit"));
        // Both visibility branches are needed because cards are recycled, and a card shown for the
        // owner would otherwise keep its buttons.
        if (isSelf) {
            helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_edit).setVisibility(View.VISIBLE);
            UIUtils.bindLongClickEvent(mContext, helper.itemView, 0, ShareDataManager.getDefault().getStudioInfo());
        } else {
            helper.getView(R.id.tv_delete).setVisibility(View.GONE);
            helper.getView(R.id.tv_edit).setVisibility(View.GONE);
        }
        // These registrations send taps on the two buttons to the adapter's child-click callback,
        // which reads the Work back from the tag set just below.
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.tv_edit);
        helper.getView(R.id.tv_delete).setTag(R.id.tag_item, work);
        helper.getView(R.id.tv_edit).setTag(R.id.tag_item, work);
        helper.setText(R.id.tv_work_describe, work.getWdesc());
        helper.setText(R.id.tv_work_title, work.getWtitle());
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void reSizeImageView(BaseViewHolder helper, final Image image, final SimpleDraweeView draweeView) {
        // Ratio here is width over height, as Fresco's aspect ratio uses it. An image with ratio
        // 0.25 (1000 by 4000) is clamped to 0.4, so its card is 1000 by 2500, and a long-image
        // label tells the user that only part of the image is shown.
        if (image.getRatioFloat() < 0.4) {
            draweeView.setAspectRatio(0.4f);
            helper.setText(R.id.tv_long_img, ConfigurationManager.NLConfigurations.NLLocalization.getString("longimg"));
            helper.getView(R.id.tv_long_img).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_long_img).setVisibility(View.GONE);
            draweeView.setAspectRatio(image.getRatioFloat());
        }
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        // A focus point of (0,0) with FOCUS_CROP keeps the top-left of the image, so clamped long
        // images show their beginning.
        draweeView.getHierarchy().setActualImageFocusPoint(new PointF(0f, 0f));

        draweeView.getHierarchy().setPlaceholderImage(DisplayManager.getInstance().getRandomColor());
        // The Image tag lets the async callback check that this view still shows the same image
        // when the bitmap arrives.
        draweeView.setTag(R.id.tag_item, image);

        if (image.isBigImage()) {
            // Large images skip Fresco: Glide downloads the file, then a region decode avoids
            // keeping the whole image in memory.
            Glide.with(mContext).load(image.getPreviewUrl())
                    .downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                            InputStream is = null;
                            BitmapRegionDecoder bitmapRegionDecoder = null;
                            try {
                                is = new FileInputStream(resource);
                                bitmapRegionDecoder = BitmapRegionDecoder.newInstance(is, false);
                                final BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
                                tmpOptions.inJustDecodeBounds = true;
                                // Reads only the image bounds, without allocating pixels, to learn
                                // the width used for the region.
                                BitmapFactory.decodeFile(resource.getAbsolutePath(), tmpOptions);
                                int width = tmpOptions.outWidth;

                                // only the top part of the image, 2.5 times its width in height
                                int imageHeight = (int) (width * 2.5);
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory
                                // of the decoded region.
                                option.inPreferredConfig = Bitmap.Config.RGB_565;
                                emitter.onNext(bitmapRegionDecoder.decodeRegion(new Rect(0, 0, width, imageHeight), option));
                                emitter.onComplete();
                            } catch (IOException e) {
                                e.printStackTrace();
                                emitter.onError(e);
                            } finally {
                                // The decoder and stream are released on both success and failure;
                                // the decoded bitmap stays usable after the decoder is recycled.
                                if (bitmapRegionDecoder != null) {
                                    bitmapRegionDecoder.recycle();
                                }
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bitmap value) {
                            // Recycled views may have been rebound to another image while decoding
                            // ran, so a stale bitmap is dropped by comparing identity with the
                            // current tag.
                            if (draweeView.getTag(R.id.tag_item) == image) {
                                draweeView.setImageBitmap(value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            });
        } else {
            PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
            ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                }
            };
            // Fresco shows the placeholder URL's low-resolution image first, then replaces it with
            // the preview once loaded.
            draweeControllerBuilder.setUri(image.getPreviewUri())
                    .setLowResImageRequest(ImageRequest.fromUri(image.getPlaceHolderUrl()))
                    .setControllerListener(controllerListener);
            draweeView.setController(draweeControllerBuilder.build());
        }
    }
}
