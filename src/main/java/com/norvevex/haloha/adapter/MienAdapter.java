/*
 * Binds a list of Work entries into four row layouts picked by item type: 0 shows a work's first
 * image with an expander, 1 shows one further image of an expanded work, 2 shows title and
 * description with edit and delete actions, and 3 shows a video player with a thumbnail. Tapping
 * the expander inserts type-1 WorkItem rows for the remaining images straight after the tapped row
 * and marks the work expanded. Image rows go through reSizeImageView, which sets the aspect ratio
 * and long-image label, then loads through Fresco or, for big images, downloads the file with
 * Glide and decodes its top region on an IO thread. The isSelf flag from setSelf controls
 * long-press binding and delete visibility, so it should be set before rows bind.
 */
package com.norvevex.haloha.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkItem;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.widget.video.JiaoVideoView;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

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
import java.util.ArrayList;
import java.util.List;

public class MienAdapter extends BaseMultiItemQuickAdapter<Work, BaseViewHolder> {

    /**
     * Set as the row long-click listener for every item type except 1.
     */
    private View.OnLongClickListener onLongClickListener;
    /**
     * True when the list belongs to the current user; adds the studio long-press binding to rows
     * and shows the delete action on text rows.
     */
    private boolean isSelf;

    /**
     * The base adapter picks a layout by item.getItemType(), so the numbers here must match the
     * branches in convert.
     */
    public MienAdapter(List<Work> data) {
        super(data);
        addItemType(0, R.layout.layout_work_part1);
        addItemType(1, R.layout.item_work_image);
        addItemType(2, R.layout.item_mien_text);
        addItemType(3, R.layout.item_master_work_video);
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    /**
     * Runs on every bind of a recycled view, so each branch sets visibility in both directions
     * instead of relying on the layout defaults.
     */
    @Override
    protected void convert(BaseViewHolder holder, Work item) {
        // Type-1 rows hold a WorkItem rather than a parent work, so they get neither the tag nor
        // the shared listener.
        if (item.getItemType() != 1) {
            holder.itemView.setTag(R.id.tag_item, item);
            holder.itemView.setOnLongClickListener(onLongClickListener);
        }
        // Runs after the shared listener above is set, so whatever bindLongClickEvent installs on
        // the row is applied last.
        if (isSelf) {
            UIUtils.bindLongClickEvent(mContext, holder.itemView, 2, ShareDataManager.getDefault().getStudioInfo());
        }
        if (item.getItemType() == 0) {
            final View viewMien = holder.getView(R.id.iv_image_more);
            ArrayList<Image> images;
            // A local copy of the work, looked up by wid, takes priority for the image list over
            // the list carried by the item.
            final Work localWork = LocalWorkManager.getInstance().getWorkById(item.getWid());
            if (localWork != null) {
                images = localWork.getImgs();
            } else {
                images = item.getImgs();
            }
            // Final copies captured by the click listeners below.
            final Work work = item;
            final ArrayList<Image> imageList = images;
            final SimpleDraweeView ivWork = holder.getView(R.id.art_img);
            holder.setText(R.id.tv_long_img, NLLocalization.getString("longimg"));

            // Requires a non-empty image list; an empty list throws IndexOutOfBoundsException
            // here.
            Image image = images.get(0);
            // Index 0 matches the page the pager opens on below, so the shared-element transition
            // pairs with the first image.
            ViewCompat.setTransitionName(ivWork, item.getTransferName(0));
            ivWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext must be an Activity for this cast; ivWork is passed as the
                    // shared-element view.
                    ImagePagerActivity.startImagePagerActivity((Activity) mContext, work, 0, ivWork);
                }
            });
            if (isSelf) {
                ivWork.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Binds at press time and returns false, so the long press is reported as
                        // not consumed.
                        UIUtils.bindLongClickEvent(mContext, ivWork, 2, ShareDataManager.getDefault().getStudioInfo());
                        return false;
                    }
                });
            }

            if (localWork != null) {
                reSizeImageView(holder, image, ivWork);
            } else {
                reSizeImageView(holder, image, ivWork);
            }

            // Captured at bind time; the click handler turns it into a data index by subtracting
            // the header count. Example: with 1 header and adapter position 3 the work sits at
            // data index 2, so new rows are inserted from index 3.
            final int adapterPosition = holder.getAdapterPosition();
            // Expands the remaining images of the work as separate items below it
            viewMien.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<WorkItem> workItems = new ArrayList<>();
                    for (int i = 0; i < imageList.size(); i++) {
                        // Image 0 is already shown by this row. Each WorkItem keeps the full list
                        // plus its own index so the pager it opens can page through all images; 4
                        // images give WorkItems at positions 1, 2 and 3.
                        if (i != 0) {
                            WorkItem item = new WorkItem();
                            item.setImgs(imageList);
                            item.setPosition(i);
                            item.setImage(imageList.get(i));
                            item.setWid(work.getWid());
                            item.setType(1);
                            workItems.add(item);
                        }
                    }
                    // Inserts directly after the work itself in the data list.
                    getData()
                            .addAll(adapterPosition - getHeaderLayoutCount() + 1,
                                    workItems);
                    work.setExpanded(true);
                    notifyDataSetChanged();
                    viewMien.setVisibility(View.GONE);

                }
            });
            // The expander is shown only for works with more than one image that are neither
            // expanded yet nor videos.
            if (images.size() > 1 && !item.isExpanded() && !item.isVideo()) {
                viewMien.setVisibility(View.VISIBLE);
            } else {
                viewMien.setVisibility(View.GONE);
            }
        } else if (item.getItemType() == 1) {
            final SimpleDraweeView ivWork = holder.getView(R.id.iv_work);
            // Type-1 items must be WorkItem instances or this cast throws ClassCastException.
            final WorkItem workItem = (WorkItem) item;
            Image image = workItem.getImage();
            if (image.isLocal()) {
                BitmapUtil.getImageRatio(image.getKey());
                reSizeImageView(holder, image, ivWork);
            } else {
                reSizeImageView(holder, image, ivWork);
            }
            // Uses the image's own index so the name matches the pager page opened below.
            ViewCompat.setTransitionName(ivWork, item.getTransferName(workItem.getPosition()));
            ivWork.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the pager at this image's index within the parent work's list.
                    ImagePagerActivity.startImagePagerActivity((Activity) mContext, item, ((WorkItem) item).getPosition(), ivWork);

                }
            });

        } else if (item.getItemType() == 2) {
            holder.setText(R.id.tv_delete, NLLocalization.getString("hl.ui.delete"));
            holder.setText(R.id.tv_edit, NLLocalization.getString("hl.ui.edit"));
            if (isSelf) {
                holder.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.tv_delete).setVisibility(View.GONE);
            }
            // The Work is tagged on both action views so the child click handler registered
            // through addOnClickListener can read it back from the clicked view.
            holder.getView(R.id.tv_delete).setTag(R.id.tag_item, item);
            holder.getView(R.id.tv_edit).setTag(R.id.tag_item, item);
            holder.addOnClickListener(R.id.tv_delete);
            holder.addOnClickListener(R.id.tv_edit);
            holder.setText(R.id.tv_work_des, item.getWdesc());
            holder.setText(R.id.tv_work_title, item.getWtitle());
        } else if (item.getItemType() == 3) {
            ArrayList<Image> images = item.getImgs();
            JiaoVideoView videoView = holder.getView(R.id.videoView);
            // The first image's preview serves as the video thumbnail, so type-3 items also need a
            // non-empty image list.
            Glide.with(mContext).load(images.get(0).getPreviewUri()).into(videoView.thumbImageView);
            videoView.setUp(item.getVideoUrl(), 1);
        }
    }

    /**
     * Starts the mark visible, then swaps its icon for uploading, failed, checking or rejected
     * states; rejected reuses the checking icon, and completed, blocked and any other state hide
     * the mark.
     */
    private void showStatus(BaseViewHolder holder, Work item) {
        holder.getView(R.id.iv_work_mark).setVisibility(View.VISIBLE);
        if (item.isCompleted()) {
            holder.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        } else if (item.isUploading()) {
            ((ImageView) holder.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_uploading_big);
        } else if (item.isUploadFailed()) {
            ((ImageView) holder.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_uplaod_failed_big);
        } else if (item.isChecking()) {
            ((ImageView) holder.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_checking_big);
        } else if (item.isRejected()) {
            ((ImageView) holder.getView(R.id.iv_work_mark)).setImageResource(R.drawable.icon_checking_big);
        } else if (item.isBlocked()) {
            holder.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.iv_work_mark).setVisibility(View.GONE);
        }
    }


    /**
     * getRatioFloat is passed to setAspectRatio (width over height), so below 0.4 the image is
     * taller than 2.5 times its width. Such views are clamped to 0.4 and labelled as long images;
     * for a 1000x4000 image the ratio 0.25 becomes 0.4, giving a view 2.5 times as tall as it is
     * wide.
     */
    private void reSizeImageView(BaseViewHolder holder, final Image image, final SimpleDraweeView draweeView) {
        if (image.getRatioFloat() < 0.4) {
            draweeView.setAspectRatio(0.4f);
            holder.setText(R.id.tv_long_img, NLLocalization.getString("longimg"));
            holder.getView(R.id.tv_long_img).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_long_img).setVisibility(View.GONE);
            draweeView.setAspectRatio(image.getRatioFloat());
        }
        // Uploaded images hide the long-image label even when the ratio is clamped.
        if (image.isUploaded()) {
            holder.getView(R.id.tv_long_img).setVisibility(View.GONE);
        }
        // FOCUS_CROP with focus point (0,0) anchors the crop at the top-left, so clamped tall
        // images show their top part.
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        draweeView.getHierarchy().setActualImageFocusPoint(new PointF(0f, 0f));
        final View progress = holder.getView(R.id.mImgProgress);
        progress.setVisibility(View.VISIBLE);
        draweeView.getHierarchy().setPlaceholderImage(DisplayManager.getInstance().getRandomColor());
        // The tag records which image this view is currently bound to; the asynchronous callbacks
        // compare it to skip results for a view already rebound to another image.
        draweeView.setTag(R.id.tag_item, image);
        if (image.isBigImage()) {
            // Big images are downloaded and only the top region (width x 2.5 width) is decoded
            Glide.with(mContext)
                    .load(image.getPreviewUrl())
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
                            // Decoding runs on an IO thread and the bitmap is delivered on the
                            // main thread; exceptions other than IOException thrown in subscribe
                            // are also routed to onError by Observable.create.
                            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                                @Override
                                public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                                    FileInputStream in = null;
                                    BitmapRegionDecoder decoder = null;
                                    try {
                                        in = new FileInputStream(resource);
                                        decoder = BitmapRegionDecoder.newInstance(in, false);
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // inJustDecodeBounds reads only the header dimensions
                                        // without allocating pixels; only the width is used.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
                                        int displayWidth = options.outWidth;
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        // RGB_565 uses two bytes per pixel instead of four and has
                                        // no alpha channel.
                                        opts.inPreferredConfig = Bitmap.Config.RGB_565;

                                        // Height is 2.5 times the width, matching the 0.4 aspect
                                        // clamp above. Example: width 1080 gives a region of
                                        // 1080x2700 from the top.
                                        int displayHeight = (int) (((double) displayWidth) * 2.5);
                                        e.onNext(decoder.decodeRegion(new Rect(0, 0, displayWidth, displayHeight), opts));
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                        e.onError(e1);
                                    } finally {
                                        // Runs whether or not decoding succeeded; the emitted
                                        // bitmap is a separate object, so recycling the decoder
                                        // does not affect it.
                                        if (decoder != null) {
                                            decoder.recycle();
                                        }
                                        if (in != null) {
                                            try {
                                                in.close();
                                            } catch (IOException ignored) {
                                            }
                                        }
                                    }
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Bitmap>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bitmap bitmap) {
                                            // The view was rebound to another image while
                                            // decoding; showing this bitmap would put it in the
                                            // wrong row.
                                            if (draweeView.getTag(R.id.tag_item) != image) {
                                                return;
                                            }
                                            progress.setVisibility(View.GONE);
                                            draweeView.setImageBitmap(bitmap);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Progress is hidden only if the view still shows this
                                            // image, since a rebound view's progress belongs to
                                            // its new load.
                                            if (draweeView.getTag(R.id.tag_item) == image) {
                                                progress.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    });
        } else {
            // Non-big images go through Fresco, which shows the placeholder URL as a
            // low-resolution image until the preview arrives.
            PipelineDraweeControllerBuilder builder =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(image.getPreviewUri())
                            .setLowResImageRequest(ImageRequest.fromUri(image.getPlaceHolderUrl()));
            DraweeController controller = builder.setControllerListener(
                    new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // Both failure and success hide the progress indicator, so it never
                            // stays visible after the load ends.
                            progress.setVisibility(View.GONE);
                            super.onFailure(id, throwable);
                        }

                        @Override
                        public void onFinalImageSet(
                                String id,
                                ImageInfo imageInfo,
                                Animatable animatable) {
                            progress.setVisibility(View.GONE);
                            super.onFinalImageSet(id, imageInfo, animatable);
                        }
                    })
                    .build();
            draweeView.setController(controller);
        }
    }


}
