/*
 * Lets the user rotate an image in 90-degree steps or crop it freely, then saves the result and
 * returns its URI to the caller through the uCrop result extras. A caller starts it with
 * actionStart, which passes the image URI and a mode (2 for rotate, 3 for free crop) and requests
 * UCrop.REQUEST_CROP; initViews reads both and sets up the matching views. The done button uses
 * isRotate to choose between rotateImage, which rotates and saves on an IO thread, and
 * cropAndSaveImage, which has the crop view write a JPEG. Both paths end in setResultUri or
 * setResultError and then finish.
 */
package com.norvevex.haloha.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.FileUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class EditImageActivity extends HLBaseActivity implements View.OnClickListener {

    private UCropView cropView;
    private GestureCropImageView mGestureCropImageView;
    private View pbCrop;
    /**
     * Mode read from the "defaultItem" extra: 2 means rotate only and 3 means free crop; any other
     * value sets up neither mode.
     */
    private int type = 3;
    private ImageView tvRotate;
    /**
     * Total rotation in degrees. It grows by 90 on each tap and is never reset, so it is the angle
     * applied to the original image, not a single step.
     */
    private int currentAngle = 0;
    /**
     * Bitmap shown in rotate mode. It is loaded only when type is 2, and it also supplies the
     * width and height that rotateImage reports.
     */
    private Bitmap fitBitmap;
    private Uri imageUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntent();
        setContentView(R.layout.ucrop_activity_layout);
        showHomeUp(true);
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.editPic"));

        initViews();
        // Turns off the swipe gesture of the base layout, so drags on this screen are not taken by
        // swipe-back.
        getSwipeBackLayout().setEnableGesture(false);
    }

    private void initViews() {
       cropView = findViewById(R.id.ucrop);
        Intent intent = getIntent();
        type = intent.getIntExtra("defaultItem",3);
        imageUrl = intent.getParcelableExtra("imageUrl");

        mGestureCropImageView = cropView.getCropImageView();
        mGestureCropImageView.setTargetAspectRatio(0);
        // Pinch-zoom and rotation gestures are off on the crop view; rotation here happens only
        // through the rotate button in mode 2.
        mGestureCropImageView.setScaleEnabled(false);
        mGestureCropImageView.setRotateEnabled(false);
        mGestureCropImageView.setImageToWrapCropBounds();
        tvRotate = findViewById(R.id.iv_rotate);
        // type 2: rotate only, type 3: free crop
        if(type==2){
            findViewById(R.id.state_reset).setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);
            tvRotate.setVisibility(View.VISIBLE);
            // The content URI is resolved to a real file path, because getFitBitmap takes a path.
            fitBitmap = BitmapUtil.getFitBitmap(FileUtils.getRealFilePath(this,imageUrl));
            tvRotate.setImageBitmap(fitBitmap);
        }else if(type==3){
            // In free crop the overlay frame can be resized to any ratio, and the rotate button is
            // hidden, leaving reset and done. Mode 2 hides reset instead, leaving rotate and done.
            cropView.getOverlayView().setFreestyleCropEnabled(true);
            findViewById(R.id.state_rotate).setVisibility(View.GONE);
            try {
                // The crop output goes to the temp file from loadTmpFile. If loading fails, it is
                // logged, the error is sent back to the caller and the screen closes.
                mGestureCropImageView.setImageUri(imageUrl,Uri.fromFile(ConfigsVersionManager.HLDatas.loadTmpFile()));
            } catch (Exception e) {
                e.printStackTrace();
                setResultError(e);
                finish();
            }
        }
        // Listeners go on all three buttons in every mode; the hidden ones simply cannot be
        // tapped.
        findViewById(R.id.state_rotate).setOnClickListener(this) ;
        findViewById(R.id.state_reset).setOnClickListener(this) ;
        findViewById(R.id.state_done).setOnClickListener(this) ;
        pbCrop =   findViewById(R.id.pb_crop);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards against cropView not yet being assigned, and stops running animations once the
        // screen is hidden.
        if(cropView!=null){
            cropView.getCropImageView().cancelAllAnimations();
        }
    }


    /**
     * Crops the current image, saves it and passes the result back to the caller.
     */
    protected void cropAndSaveImage() {
        pbCrop.setVisibility(View.VISIBLE);
        supportInvalidateOptionsMenu();

            // Saves as JPEG at quality 100 to the output URI passed to setImageUri in initViews.
            // Each callback hides the progress bar and closes the screen.
            mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, new BitmapCropCallback() {

                @Override
                public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                    pbCrop.setVisibility(View.GONE);
                    // The aspect ratio is read back from the view, so the caller receives the
                    // ratio that was actually used.
                    setResultUri(resultUri, mGestureCropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
                    finish();
                }

                @Override
                public void onCropFailure(@NonNull Throwable t) {
                    setResultError(t);
                    pbCrop.setVisibility(View.GONE);
                    finish();
                }
            });
    }


    /**
     * Sends the URI of the saved image to the calling component.
     */
    protected void setResultUri(Uri uri, float resultAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        // These UCrop extra keys let the caller read the result with UCrop.getOutput and the
        // related helpers, as EditImagePagerActivity does.
        setResult(RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, uri)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, resultAspectRatio)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, imageWidth)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, imageHeight)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_X, offsetX)
                .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_Y, offsetY));
    }

    /**
     * Sends the error to the calling component.
     */
    protected void setResultError(Throwable throwable) {
        // The caller receives resultCode UCrop.RESULT_ERROR with the Throwable under
        // UCrop.EXTRA_ERROR.
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.state_rotate:

                // Example: after three taps the angle is 270, and fitBitmap is rotated by the
                // whole 270. The preview is therefore always one rotation of the original, not a
                // chain of rotated copies.
                currentAngle+=90;
                Bitmap rotaingImageView = BitmapUtil.rotaingImageView(currentAngle,fitBitmap);
                tvRotate.setImageBitmap(rotaingImageView);


                break;
            case R.id.state_reset:
                // Closes without calling setResult, so the caller gets Activity.RESULT_CANCELED
                // and keeps its image.
                finish();
                break;
            case R.id.state_done:
                // The button stays disabled until the screen finishes, which keeps a second tap
                // from starting another save while the first is running.
                v.setClickable(false);
                if(isRotate()){
                    rotateImage();
                }else{
                    cropAndSaveImage();
                }
                break;
        }
    }

    private void rotateImage() {
        pbCrop.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Runs on an IO thread. The image is decoded again from imageUrl rather than taken
                // from the preview fitBitmap, rotated by the total angle and written to a temp
                // file whose path is emitted.
                Bitmap bitmapFromUri = BitmapUtil.getBitmapFromUri(EditImageActivity.this, imageUrl);
                Bitmap rotaingImageView = BitmapUtil.rotaingImageView(currentAngle,bitmapFromUri);
                String tempImage = BitmapUtil.saveTempImage(EditImageActivity.this, rotaingImageView);
                e.onNext(tempImage);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String filePath) {
                        // Runs on the main thread. The temp path becomes a file URI; the offsets
                        // are 0 because nothing is cropped, and the size comes from fitBitmap.
                        setResultUri(Uri.fromFile(new File(filePath)),
                                currentAngle,0,0,
                                fitBitmap.getWidth(), fitBitmap.getHeight());
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown in subscribe, such as a failed decode or save,
                        // arrives here; it is returned to the caller as an error and the screen
                        // closes.
                        setResultError(e);
                        pbCrop.setVisibility(View.GONE);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        pbCrop.setVisibility(View.GONE);
                    }
                });
    }

    public static void actionStart(Activity context, Uri imageUrl, int defaultItem) {
        Intent intent = new Intent(context,EditImageActivity.class);
        intent.putExtra("defaultItem",defaultItem);
        intent.putExtra("imageUrl",imageUrl);
        // UCrop.REQUEST_CROP is the request code the caller checks in onActivityResult before
        // reading the result.
        context.startActivityForResult(intent, UCrop.REQUEST_CROP);
    }

    /**
     * True only in mode 2; every other mode goes through cropAndSaveImage on done.
     */
    public boolean isRotate(){
        if(type==2) return true;
        return false;
    }


}
