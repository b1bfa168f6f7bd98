// Stand-in for a fork of TelegramGallery (com.library.tangxiaolv:telegramgallery 1.0.x, JCenter only, not on
// Maven Central): a thumbnail view. setImage takes "thumb://<id>:<path>" (an image file) or
// "vthumb://<id>:<path>" (a video file); the thumbnail is decoded off the main thread (sampled down to the
// view's size; a video's frame via ThumbnailUtils), cached, and drawn centre-cropped, turned by the
// orientation given to setOrientation. The placeholder shows until then, or when decoding fails.
package com.tangxiaolv.telegramgallery.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupImageView extends View {

    private static final int DEFAULT_THUMB_SIZE = 256;
    private static final ExecutorService decoder = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private String currentKey;
    private Bitmap bitmap;
    private Drawable placeholder;
    private int orientation;

    public BackupImageView(Context context) {
        super(context);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rotation in degrees applied to the drawn thumbnail. */
    public void setOrientation(int angle, boolean center) {
        // The center flag is ignored in this stub, which always rotates about the view's centre;
        // the library's view hands both the angle and the flag on to its image receiver.
        orientation = angle;
        invalidate();
    }

    public void setImage(String path, String filter, Drawable thumb) {
        placeholder = thumb;
        final String key = path + (filter == null ? "" : "@" + filter);
        if (key.equals(currentKey) && bitmap != null) {
            return;
        }
        currentKey = key;
        bitmap = cache.get(key);
        invalidate();
        if (bitmap != null || path == null) {
            return;
        }
        final boolean video = path.startsWith("vthumb://");
        final String file = filePath(path);
        final int size = Math.max(DEFAULT_THUMB_SIZE, Math.max(getWidth(), getHeight()));
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = file == null ? null : (video ? decodeVideo(file) : decodeImage(file, size));
                if (decoded != null) {
                    cache.put(key, decoded);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(currentKey)) {
                            bitmap = decoded;
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    /** The file path after "thumb://<id>:" / "vthumb://<id>:", or the text itself when it has no scheme. */
    private static String filePath(String path) {
        int scheme = path.indexOf("://");
        if (scheme < 0) {
            return path;
        }
        String rest = path.substring(scheme + 3);
        int colon = rest.indexOf(':');
        return colon < 0 ? null : rest.substring(colon + 1);
    }

    private static Bitmap decodeImage(String file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeStream(file, options);
    }

    private static Bitmap decodeStream(String file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decodeVideo(String file) {
        try {
            return ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null) {
            if (placeholder != null) {
                placeholder.setBounds(0, 0, width, height);
                placeholder.draw(canvas);
            }
            return;
        }
        boolean sideways = orientation % 180 != 0;
        float bw = sideways ? bitmap.getHeight() : bitmap.getWidth();
        float bh = sideways ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.max(width / bw, height / bh);
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(orientation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);
        int save = canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(save);
    }
}
