// Stand-in for a fork of uCrop (com.yalantis:ucrop 2.2.x, not on Maven Central): the crop widget — a GestureCropImageView with the
// OverlayView crop frame on top, the frame following the image view's aspect ratio and the image following
// the frame's rectangle.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {

    private GestureCropImageView gestureCropImageView;
    private final OverlayView viewOverlay;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureCropImageView = new GestureCropImageView(context);
        viewOverlay = new OverlayView(context);
        addView(gestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(viewOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewOverlay.setOverlayViewChangeListener(new OverlayView.OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                gestureCropImageView.setCropRect(cropRect);
            }
        });
        setListenersToImageView();
    }

    private void setListenersToImageView() {
        gestureCropImageView.setCropBoundsChangeListener(new GestureCropImageView.CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                viewOverlay.setTargetAspectRatio(cropRatio);
            }
        });
    }

    public GestureCropImageView getCropImageView() {
        return gestureCropImageView;
    }

    public OverlayView getOverlayView() {
        return viewOverlay;
    }

    /** Replaces the image view with a fresh one (no image) under the same crop frame. */
    public void resetCropImageView() {
        removeView(gestureCropImageView);
        gestureCropImageView = new GestureCropImageView(getContext());
        setListenersToImageView();
        if (!viewOverlay.getCropViewRect().isEmpty()) {
            gestureCropImageView.setCropRect(new RectF(viewOverlay.getCropViewRect()));
        }
        addView(gestureCropImageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
