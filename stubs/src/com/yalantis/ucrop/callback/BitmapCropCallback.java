// Stand-in for a fork of uCrop (com.yalantis:ucrop 2.2.x, not on Maven Central): the result of GestureCropImageView.cropAndSaveImage —
// the written file's Uri with the crop's offset in the image and the written size, or the failure.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
