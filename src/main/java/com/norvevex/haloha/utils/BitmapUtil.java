/*
 * Static helpers for decoding, measuring, composing, saving and showing images on Android. Local
 * files are decoded with BitmapFactory, often after a bounds-only pass that reads the width and
 * height before a sample size is chosen. Server image paths become full URLs by prefixing the
 * configured image service address and appending a size parameter, which for previews is picked
 * from screen density. The watermark, share card, text overlay and QR code helpers draw onto new
 * bitmaps through a Canvas, and the save helpers write JPEGs, recycle the bitmap they were given
 * and may broadcast a media scan. The load helpers set up Fresco drawee hierarchies and
 * controllers, and some show or hide a progress view from listener callbacks.
 */
package com.norvevex.haloha.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Image;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.application.manager.DateManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图片处理相关
 */
public class BitmapUtil {

    /**
     * Half the side length, in pixels, of the logo square in the middle of a logo QR code. Every
     * call of createQRCodeWithLogo overwrites it with size/10, so the starting value of 50 matches
     * the default size of 500.
     */
    private static int IMAGE_HALFWIDTH = 50;
    /**
     * Bytes in one megabyte, kept as a double so that thresholds such as FILE_SIZE_M*15 are
     * computed in floating point.
     */
    public static final double FILE_SIZE_M = (1024 * 1024);
    public static final int MAX_IMG_SIZE = 24999999;


    /**
     * Decodes the full-size image behind a content or file Uri through the content resolver. Any
     * exception is printed and turned into a null result, so callers must check for null.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Files under 15 MB are decoded at full size. Larger files are subsampled by the whole number
     * of times they exceed 15 MB. For example, a 40 MB file gives 40/15 = 2.67, truncated to an
     * inSampleSize of 2.
     */
    public static Bitmap getBitmapFromFile(String img) {
        File file = new File(img);
        if (file.length() < FILE_SIZE_M*15) {//小于15M的图片直接返回
            return BitmapFactory.decodeFile(img);
        } else {//大于15M的图片进行压缩处理
            double fileLength= (double)file.length();
           // The cast truncates toward zero, and because this branch only runs for files of at
           // least 15 MB, the quotient is always at least 1.
           return compressBitmap(img, (int)((double) fileLength / (double)(FILE_SIZE_M*15)));
        }
    }

    /**
     * Decodes the file with ss as inSampleSize, so each side is reduced by that factor. The
     * decoder treats values of 1 or less as no reduction. Returns null if the file cannot be
     * decoded.
     */
    public static Bitmap compressBitmap(String img, int ss) {//压缩图片
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = ss;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(img, options);
        return bitmap;
    }

    /**
     * Picks the smallest power-of-two sample size that makes the image fit within the screen in
     * both directions. For example, a 4000x3000 photo on a 1080x1920 screen: at 1, 3000 > 1080; at
     * 2, 1500 > 1080; at 4, 1000 and 750 both fit, so the photo is decoded at 1000x750.
     */
    public static Bitmap getFitBitmap(String path) {
        double screenHight = DisplayManager.getInstance().getScreenHight();
        double screenWidth = DisplayManager.getInstance().getScreenWidth();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, and no pixel memory is allocated. The
        // real decode happens after inJustDecodeBounds is turned off again.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int scale = 1;
        // The doubling loop relies on integer division of the original size, and it stops at the
        // first scale where both sides fit.
        while (outHeight / scale > screenHight || outWidth / scale > screenWidth) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect here. The whole encoded image
     * is held in memory as one array.
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); //100表示不压缩
        return out.toByteArray();
    }

    /**
     * Reads only the header and returns the pixel size as "width:height", for example "1080:1920".
     * The numbers are not reduced, so this string describes size as much as ratio.
     */
    public static String getRatio(String img) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return width + ":" + height;
    }

    /**
     * Empty input gives an empty string, and absolute http(s) URLs pass through unchanged.
     * Otherwise the configured image service base is prefixed and the "avatar" parameter is
     * appended. Unlike getImageUrl, a path that starts with "/" is not treated as local and still
     * gets the base prefixed.
     */
    public static String getAvatarUrl(String temp) {
        if (TextUtils.isEmpty(temp))
            return "";
        if (temp.startsWith("http"))
            return temp;
        return ConfigurationManager.NLConfigurations.getUrl("hl.service.image") + temp + ConfigurationManager.NLConfigurations.getParam("hl.service.image", "avatar");
    }

    public static String getImagePreViewUrl(String temp) {
        // Screen density picks the preview size key: 2.0 or less gives preview2x, up to 3.0 gives
        // preview3x, and anything higher gives preview4x. For example, a density of 2.625 resolves
        // to preview3x.
        float density = DeviceManager.getDefault().getDensity();
        String configKey = "preview4x";
        if (density <=2.0)
            configKey = "preview2x";
        else if (density <=3.0)
            configKey = "preview3x";
        else
            configKey = "preview4x";
        return getImageUrl(temp, ConfigurationManager.NLConfigurations.getParam("hl.service.image", configKey));
    }

    /**
     * Each of these short helpers only picks a different size parameter from the image service
     * config and hands it to getImageUrl(temp, suffix), so they share its pass-through rules for
     * empty, http and absolute paths.
     */
    public static String getSmallestUrl(String temp) {
        return getImageUrl(temp, ConfigurationManager.NLConfigurations.getParam("hl.service.image", "smallest"));
    }

    public static String getThumbnailUrl(String temp) {
        return getImageUrl(temp, ConfigurationManager.NLConfigurations.getParam("hl.service.image", "thumbnail"));
    }

    /**
     * Uses the same density thresholds as getImagePreViewUrl but selects the "half" variants of
     * the preview parameters.
     */
    public static String getImagePreViewHalfUrl(String temp) {
        float density = DeviceManager.getDefault().getDensity();
        String configKey = "preview4xhalf";
        if (density <=2.0)
            configKey = "preview2xhalf";
        else if (density <=3.0)
            configKey = "preview3xhalf";
        else
            configKey = "preview4xhalf";
        return getImageUrl(temp, ConfigurationManager.NLConfigurations.getParam("hl.service.image", configKey));
    }

    /**
     * Without a suffix, a relative path only gets the base URL prefixed.
     */
    public static String getImageUrl(String temp) {
        return getImageUrl(temp, null);
    }

    public static String getPlaceHolderUrl(String temp) {
        return getImageUrl(temp, ConfigurationManager.NLConfigurations.getParam("hl.service.image", "placeholder"));
    }

    /**
     * Width over height as a float, read from the header alone. A 1080x1920 image gives 0.5625.
     * Float division means a zero height yields Infinity or NaN instead of throwing.
     */
    public static float getImageRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float width =options.outWidth;
        float height = options.outHeight;
        return width/height;
    }

    /**
     * Returns the width in pixels from a bounds-only decode of the file's absolute path, without
     * loading any pixels.
     */
    public static int getImageWidth(File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        return options.outWidth;
    }

    /**
     * Gives the same "width:height" string as getRatio.
     */
    public static String getImageRatioStr(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width =options.outWidth;
        int height = options.outHeight;
        return width+":"+height;
    }

    /**
     * Empty input gives "", and input that starts with "http" or "/" is returned unchanged as a
     * remote URL or a local path. Anything else is treated as a server-relative path. For example,
     * "a/b.jpg" with the suffix "?s=1" becomes base + "a/b.jpg?s=1", and a null or empty suffix
     * adds nothing.
     */
    public static String getImageUrl(String temp, String suffix) {
        if (TextUtils.isEmpty(temp))
            return "";
        if (temp.startsWith("http"))
            return temp;
        if (temp.startsWith("/"))
            return temp;
        if (TextUtils.isEmpty(suffix))
            suffix = "";
        return ConfigurationManager.NLConfigurations.getUrl("hl.service.image") + temp + suffix;
    }

    //把纯色图片的背景色抠掉
    public static Bitmap eraseBG(Bitmap bitmap,int erareColor) {
        // Makes a mutable ARGB_8888 copy, then turns every pixel that matches erareColor exactly,
        // alpha included, into transparent. Near-matches from anti-aliasing or compression keep
        // their color, so only truly flat backgrounds are removed.
        int Sw = bitmap.getWidth();
        int Sh = bitmap.getHeight();
        Bitmap src = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        src.setHasAlpha(true);
        //读取原图全部像素
        int[] pixels = new int[Sw * Sh];
        // Pixels are read from the original bitmap and written into the copy, so the caller's
        // bitmap stays unchanged.
        bitmap.getPixels(pixels, 0, Sw, 0, 0, Sw, Sh);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == erareColor) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        src.setPixels(pixels, 0, Sw, 0, 0, Sw, Sh);
        return src;
    }

    /**
     * Returns a new bitmap of the source's size with the watermark stamped on. place 0 is
     * bottom-right, 1 is bottom-left, 2 is bottom-centre and 3 is the centre. Any other value
     * returns a plain copy of the source without the mark.
     */
    public static Bitmap addWaterMaskBitmap(Bitmap src,Bitmap watermask,int place){
        if (src == null) {
            return null;
        }

        int bgWidth  = src.getWidth();
        int bgHeight = src.getHeight();
        //创建一个和原图一样大小的空图片
        Bitmap waterBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(waterBitmap); //创建空画布

        //在空图片里画原图和图章
        cv.drawBitmap(src, 0, 0, null); //将原图画进去

        // Scales the watermark in proportion to the image width relative to the screen width, then
        // halves it. For example, a 2160-pixel-wide image on a 1080-pixel screen gives 2/2 = 1.0,
        // so the mark keeps its size.
        float ratio = bgWidth / DeviceManager.getDefault().getScreenWidth()/2f;
        watermask = scaleWithWH(watermask, ratio);
        int w = watermask.getWidth();
        int h = watermask.getHeight();

        switch (place) {
            case 0:
                // The edge margin is two thirds of the watermark height on both axes. For example,
                // on a 1080x1920 image with a 300x90 mark, the margin is 60, so the mark is drawn
                // at (720, 1770).
                Double tlSatartX = (bgWidth - w) - h*2.0/3.0;
                Double tlSatartY = (bgHeight - h) - h*2.0/3.0;
                cv.drawBitmap(watermask, tlSatartX.intValue(), tlSatartY.intValue(), null);
                break;
            case 1:
                int ltSatartX = (int) (h*2.0/3.0);
                int ltSatartY = (int) (bgHeight - h - h*2.0/3.0);
                cv.drawBitmap(watermask, ltSatartX, ltSatartY, null);
                break;
            case 2:
                Double blSatartX = (bgWidth - w) / 2.0;
                Double blSatartY = (bgHeight - h) - h*2.0/3.0;
                cv.drawBitmap(watermask, blSatartX.intValue(), blSatartY.intValue(), null);
                break;
            case 3:
                int startX = (int) ((bgWidth - w) / 2.0);
                int startY = (int) ((bgHeight - h) / 2.0);
                cv.drawBitmap(watermask, startX, startY, null);
                break;
        }
        // Nothing is drawn between save and restore, so this pair leaves the bitmap as it was
        // already drawn.
        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        cv.restore();//恢复
        return waterBitmap;
    }


    /**
     * Stacks the captured view, the watermark strip below it, and a QR code aligned to the right
     * edge below the strip onto a white canvas whose height is the sum of all three. Today's date
     * is drawn near the bottom-left, and an optional description is wrapped to the left of the QR
     * code. It returns null when viewBitmap or watermask is null.
     */
    public static Bitmap createShareBitmap(Context context,Bitmap viewBitmap,Bitmap watermask,Bitmap qrBitmap, String desc) {
        if (viewBitmap == null || watermask == null) {
            return null;
        }
        //获取原始图片的宽高与水印、二维码图片的高
        int bgWidth  = viewBitmap.getWidth();
        int bgHeight = viewBitmap.getHeight();
        int qrHeight = qrBitmap.getHeight();
        int watermaskHeight = watermask.getHeight();
        // The canvas width comes only from the view bitmap, so a watermark or QR code that is
        // wider than the view is clipped on the right.
        int finalHeight = bgHeight + qrHeight + watermaskHeight;
        //创建一个能容纳原图、水印和二维码的空图片
        Bitmap waterBitmap = Bitmap.createBitmap(bgWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(waterBitmap); //创建空画布

        //在空图片里画原图和图章
        cv.drawColor(ContextCompat.getColor(context, R.color.white));
        cv.drawBitmap(viewBitmap, 0, 0, null); //将原图画进去
        cv.drawBitmap(watermask, 0, bgHeight, null);
        cv.drawBitmap(qrBitmap, bgWidth-qrBitmap.getWidth(), bgHeight+watermaskHeight, null);
        TextPaint tp = new TextPaint();
        tp.setColor(ContextCompat.getColor(context, R.color.bg_tab_normal));
        tp.setStyle(Paint.Style.FILL);
        tp.setTextSize(DisplayManager.getInstance().dip2px(12));
        int companyWidth = DisplayManager.getInstance().dip2px(16);
        String date = DateManager.NLDates.format(new Date(), "yyyy.MM.dd");
        Rect bound = new Rect();
        tp.getTextBounds(date, 0, date.length(), bound);
        // drawText's y is the baseline. With a 16dp margin the date baseline sits one text height
        // plus 16dp above the bottom edge.
        cv.drawText(date, companyWidth, finalHeight - bound.height() - companyWidth, tp);
        if (!TextUtils.isEmpty(desc)) {
            TextPaint tpDesc = new TextPaint();
            tpDesc.setColor(ContextCompat.getColor(context, R.color.txt_dack));
            tpDesc.setStyle(Paint.Style.FILL);
            tpDesc.setTextSize(DisplayManager.getInstance().dip2px(15));
            // The wrap width leaves out the QR code's width and the 16dp left margin, so the text
            // lines stop before reaching the QR code.
            StaticLayout layout = new StaticLayout(desc, tpDesc, bgWidth - qrBitmap.getWidth() - companyWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            // The translate comes after the date is drawn, so the date keeps absolute coordinates.
            // Only the StaticLayout, which always draws from its own origin, is shifted.
            cv.translate(companyWidth, bgHeight + watermaskHeight + companyWidth); //移到水印下方留出边距后再画描述
            layout.draw(cv);
        }
        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        cv.restore();//恢复
        return waterBitmap;
    }


    /**
     * 在图片上画文字，从左上角开始
     * @param context 上下文对象
     * @param dst 要处理的图片
     * @param text 要画的文字
     * @param size 文字大小
     * @param color 文字颜色
     * @param x 文字x坐标
     * @param y 文字y坐标
     * @return 绘制文字后的新图片
     */
    public static Bitmap drawTextToLeftTop(Context context, Bitmap dst, String text, int size,
                                           int color, int x, int y) {
        // size, x and y are given in dp and turned into pixels here. Because drawText positions by
        // baseline, adding the text bounds height places the top of the text near y instead of the
        // bottom.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return drawTextToBitmap(context, dst, text, paint, bounds, dp2px(context, x), dp2px(context, y) + bounds.height());
    }

    /**
     * 在图片上画文字，从右下角开始
     * @param context 上下文对象
     * @param dst 要处理的图片
     * @param text 要画的文字
     * @param size 文字大小
     * @param color 文字颜色
     * @param paddingRight 文字右内边距
     * @param paddingBottom 文字下内边距
     * @return 绘制文字后的新图片
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap dst, String text, int size,
                                           int color, int paddingRight, int paddingBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The x is chosen so the text's right edge ends paddingRight from the image edge. The
        // baseline is paddingBottom above the bottom edge, so descenders can reach into that
        // padding.
        return drawTextToBitmap(context, dst, text, paint, bounds,
                dst.getWidth()-bounds.width() - dp2px(context, paddingRight),
                dst.getHeight()-dp2px(context, paddingBottom));
    }
    
    /**
     * 在图片上画文字，从右上角开始
     * @param context 上下文对象
     * @param dst 要处理的图片
     * @param text 要画的文字
     * @param size 文字大小
     * @param color 文字颜色
     * @param paddingRight 文字右内边距
     * @param paddingTop 文字上内边距
     * @return 绘制文字后的新图片
     */
    public static Bitmap drawTextToRightTop(Context context, Bitmap dst, String text, int size,
                                               int color, int paddingRight, int paddingTop) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Adding the bounds height to the top padding pushes the baseline down so the text's top
        // sits about paddingTop below the upper edge.
        return drawTextToBitmap(context, dst, text, paint, bounds,
                dst.getWidth()-bounds.width() - dp2px(context, paddingRight),
                bounds.height() + dp2px(context, paddingTop));
    }
    
    /**
     * 在图片上画文字，从左下角开始
     * @param context 上下文对象
     * @param dst 要处理的图片
     * @param text 要画的文字
     * @param size 文字大小
     * @param color 文字颜色
     * @param paddingLeft 文字左内边距
     * @param paddingBottom 文字下内边距
     * @return 绘制文字后的新图片
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap dst, String text, int size,
                                            int color, int paddingLeft, int paddingBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The baseline sits paddingBottom above the bottom edge, as in drawTextToRightBottom.
        return drawTextToBitmap(context, dst, text, paint, bounds,
                dp2px(context, paddingLeft),
                dst.getHeight() - dp2px(context, paddingBottom));
    }
    
    /**
     * 在图片上画文字，从中心开始
     * @param context 上下文对象
     * @param dst  要处理的图片
     * @param text 要画的文字
     * @param size 文字大小
     * @param color 文字颜色
     * @return 绘制文字后的新图片
     */
    public static Bitmap drawTextToCenter(Context context, Bitmap dst, String text, int size,
                                              int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centers the text by its measured bounds. For example, on a 400x200 image with 100x20
        // text, x is 150 and the baseline is at (200+20)/2 = 110.
        return drawTextToBitmap(context, dst, text, paint, bounds,
                (dst.getWidth()-bounds.width())/2,
                (dst.getHeight() + bounds.height())/2);
    }
    
    /**
     * 把文字内容绘制到图片上
     * @param context 上下文对象
     * @param dst 要处理的图片
     * @param text 要画的文字
     * @param paint 画笔
     * @param bounds 文字区域
     * @param paddingLeft 文字x坐标
     * @param paddingBottom 文字基线y坐标
     * @return 绘制文字后的新图片
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap dst, String text,
                                          Paint paint, Rect bounds, int paddingLeft, int paddingBottom) {
        // dst is copied into a mutable bitmap because a Canvas can only draw into a mutable one,
        // and this also leaves the caller's bitmap untouched. A null config, which some bitmap
        // formats report, falls back to ARGB_8888.
        android.graphics.Bitmap.Config bitmapConfig =
                dst.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        dst = dst.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(dst);
        canvas.drawText(text, paddingLeft, paddingBottom , paint);
        return dst;
    }
    
    /**
     * 按照给定比率对图片进行缩放处理
     * @param bitmap 要缩放的图片
     * @param ratio 宽高缩放比率
     * @return 缩放后的图片，bitmap为空时返回null
     */
    public static Bitmap scaleWithWH(Bitmap bitmap, float ratio) {
        // Scales uniformly by applying the same ratio to both axes.
        return scaleWithWH(bitmap, ratio, ratio);
    }
    
    /**
     * 按照给定宽高比率对图片进行缩放处理
     * @param bitmap 要缩放的图片
     * @param radioW 宽度缩放比率
     * @param radioH 高度缩放比率
     * @return 缩放后的图片，bitmap为空时返回null
     */
    public static Bitmap scaleWithWH(Bitmap bitmap, float radioW, float radioH) {
        // createBitmap with a scaling matrix and filtering on returns a new, smoothly scaled
        // bitmap. For example, a ratio of 0.5 on a 400x300 bitmap gives 200x150.
        if (bitmap == null) {  
             return null;  
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();  
        matrix.postScale(radioW, radioH);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    
    /**
     * dp值转像素
     * @param context 上下文对象
     * @param dpVal dp值
     * @return 像素值
     */
    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 12dp at density 2.75 gives 33.0 + 0.5, which becomes 33, and 10dp at density
        // 1.5 gives 15.5, which becomes 15.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    public static boolean saveImage(Context context, String path, Bitmap bitmap) {
        // Goes through the File overload, so the bitmap is recycled and a media scan is broadcast.
        return saveImage(context, new File(path), bitmap);
    }

    /**
     * The temp file is written without a gallery scan, and the passed bitmap is recycled. The
     * result is null for null input or when the file cannot be written.
     */
    public static String saveTempImage(Context context,Bitmap temp) {
        if (temp == null)
            return null;
        // The file location comes from ConfigsVersionManager, and the same call may hand out the
        // same path each time, so an earlier temp image could be overwritten.
        File tmp = ConfigsVersionManager.HLDatas.loadTmpFile();
        if(saveImage(context, tmp, temp,false)){
            return tmp.getPath();
        }
        return null;
    }

    /**
     * The bitmap is recycled here, so the caller must not read or draw it after this returns. Only
     * a failure to open, write or close the file gives false.
     */
    public static boolean saveImage(Context context, File f, Bitmap bitmap) {
        // Try-with-resources closes the stream even when writing throws. The JPEG quality is the
        // maximum of 100, and any transparency is lost because JPEG has no alpha.
        try (FileOutputStream outputStream = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            bitmap.recycle();
            addToAulbm(context,f);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works like the three-argument overload, but the media scanner broadcast is sent only when
     * updateGallery is true. Either way the bitmap is recycled once the write succeeds.
     */
    public static boolean saveImage(Context context, File f, Bitmap bitmap,boolean updateGallery) {
        try (FileOutputStream outputStream = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            bitmap.recycle();
            if (updateGallery)
                addToAulbm(context,f);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void addToAulbm(Context context,File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }


    /**
     * Builds a watermark from a drawable resource and a fixed prefix followed by the current
     * user's nickname, in white at 24dp. It needs ShareDataManager to hold user info when it is
     * called.
     */
    public static Bitmap createWaterMask(Context context,int drawableId) {
        return createWaterMask(context,BitmapFactory.decodeResource(context.getResources(),drawableId),"Haloha/"+ShareDataManager.getDefault().getUserInfo().getNickname(),R.color.white,24);
    }

    /**
     * Lays out the logo on the left and the text to its right after a 10dp gap. The bitmap is
     * exactly as tall as the logo and as wide as the gap plus logo width plus the text's right
     * bound, and text taller than the logo is clipped.
     */
    public static Bitmap createWaterMask(Context context,Bitmap logo,String userName,int color,int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context,color));
        paint.setTextSize(dp2px(context,textSize));
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        Rect bounds = new Rect();
        paint.getTextBounds(userName, 0, userName.length(), bounds);
        Bitmap target = Bitmap.createBitmap((dp2px(context,10) + logoWidth + bounds.right), logoHeight,  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(logo, 0, 0, null);
        // The baseline is set to half the logo height plus half the text height to center the text
        // vertically. For example, a 60-pixel logo with 20-pixel-tall text puts the baseline at
        // 40.
        canvas.drawText(userName,logoWidth + dp2px(context,10),(float)((double)logoHeight/2+(double)bounds.height()/2), paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);//保存
        canvas.restore();//恢复
        return target;
    }

    /**
     * Builds a fresh controller for the URI string, and animated images such as GIF or WebP start
     * playing as soon as they load.
     */
    public static void  loadImage(SimpleDraweeView simpleDraweeView,String uri){
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true);
        simpleDraweeView.setController(builder.build());
    }

    public static void  loadImage(SimpleDraweeView simpleDraweeView,Uri uri){
        // FOCUS_CROP with its focus point at (0,0) keeps the top-left corner visible when the
        // image is cropped to fill the view.
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        simpleDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0,0));
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true);
        simpleDraweeView.setController(builder.build());
    }

    public static void  loadAvatarImage(SimpleDraweeView simpleDraweeView,Uri uri){
        // The avatar drawable is shown while this Uri loads, and it is not set as a failure image,
        // so it stays visible only until the load finishes.
        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.ic_avatar);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true);
        simpleDraweeView.setController(builder.build());
    }


    public static void  loadImage(SimpleDraweeView simpleDraweeView,Uri uri, Drawable placeHolder){
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeHolder);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true);
        simpleDraweeView.setController(builder.build());
    }

    public static void  loadImage(final SimpleDraweeView simpleDraweeView, String uri, int placeResId){
        // The same resource is used as both the placeholder and the failure image, so a failed
        // load still shows it.
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeResId);
        simpleDraweeView.getHierarchy().setFailureImage(placeResId);
        simpleDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0,0));
        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setController(mDraweeController);
    }

    public static void  loadImage(final SimpleDraweeView simpleDraweeView, String uri, int placeResId,final View progress){
        // The progress view is shown before loading starts, and it is hidden in both onFailure and
        // onFinalImageSet, so each load ends with it gone.
        progress.setVisibility(View.VISIBLE);
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeResId);

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true);

        ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                progress.setVisibility(View.GONE);
                super.onFailure(id, throwable);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                progress.setVisibility(View.GONE);
                super.onFinalImageSet(id, imageInfo, anim);

            }
        };

        builder.setControllerListener(listener);
        simpleDraweeView.setController(builder.build());
    }

    /**
     * Loads image.getUrl() and hides the progress view on success or failure, like the string
     * overload above.
     */
    public static void  loadImage(final SimpleDraweeView simpleDraweeView, Image image, int placeResId, final View progress){
        progress.setVisibility(View.VISIBLE);
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeResId);

        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(image.getUrl())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        progress.setVisibility(View.GONE);
                        super.onFailure(id, throwable);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        progress.setVisibility(View.GONE);
                        super.onFinalImageSet(id, imageInfo, anim);

                    }
                })
                .build();

        simpleDraweeView.setController(mDraweeController);

    }

    /**
     * Combines FOCUS_CROP at the top-left with a two-step load. The small image from
     * getPlaceHolderUrl appears first as a low-res request, and Fresco swaps in image.getUrl()
     * once it arrives.
     */
    public static void  loadImageWithPlaceHolder(final SimpleDraweeView simpleDraweeView, Image image, int placeResId, final View progress){
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        simpleDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0,0));

        progress.setVisibility(View.VISIBLE);
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeResId);

        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setLowResImageRequest(ImageRequest.fromUri(image.getPlaceHolderUrl()))
                .setUri(image.getUrl())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        progress.setVisibility(View.GONE);
                        super.onFailure(id, throwable);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        progress.setVisibility(View.GONE);
                        super.onFinalImageSet(id, imageInfo, anim);

                    }
                })
                .build();

        simpleDraweeView.setController(mDraweeController);
    }

    public static void  loadImage(SimpleDraweeView simpleDraweeView, Image image, int placeResId){
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeResId);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setLowResImageRequest(ImageRequest.fromUri(image.getPreviewUri()))
                .setUri(image.getPreviewUrl())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                    }
                });
        simpleDraweeView.setController(builder.build());
    }

    public static void  loadImage(SimpleDraweeView simpleDraweeView, final String uri, Drawable placeHolder){
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeHolder);
        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setController(mDraweeController);
    }

    /**
     * The raw value goes through getAvatarUrl, so relative paths get the service base and avatar
     * parameter while http URLs and empty input pass through that method's rules.
     */
    public static void  loadAvatarImage(SimpleDraweeView simpleDraweeView,String uri){
        simpleDraweeView.setController(
                Fresco.newDraweeControllerBuilder()
                        .setUri(BitmapUtil.getAvatarUrl(uri))
                        .setAutoPlayAnimations(true)
                        .build());
    }

    public static void  loadAndZoomImage(PhotoDraweeView mPhotoDraweeView,String uri){
        // Uses a random color from DisplayManager as the placeholder argument.
        loadAndZoomImage(mPhotoDraweeView,uri,DisplayManager.getInstance().getRandomColor());
    }

    /**
     * A URI that starts with "http" is loaded from the network, and any other string is treated as
     * a local file path. The old controller is passed in so that Fresco can reuse it instead of
     * starting from nothing.
     */
    public static void  loadAndZoomImage(final PhotoDraweeView mPhotoDraweeView, String uri, final int placeHolder ){
        mPhotoDraweeView.getHierarchy().setPlaceholderImage(placeHolder);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true);
        if (uri.startsWith("http")) {
            builder.setUri(uri);
        } else {
            builder.setUri(Uri.fromFile(new File(uri)));
        }
        builder.setOldController(mPhotoDraweeView.getController());
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // After loading, the view is told the image's real size so that zoom limits are
                // correct. When the image's width/height ratio is below getScreenRatio(), it is
                // zoomed by screenRatio/ratio from the top-left with animation. For example, a
                // ratio of 0.25 against 0.5 gives a 2x zoom.
                if (imageInfo != null && mPhotoDraweeView != null) {
                    float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
                    float screenRatio = DisplayManager.getInstance().getScreenRatio();
                    mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    if (ratio < screenRatio) {
                        mPhotoDraweeView.setScale(screenRatio / ratio, 0f, 0f, true);
                    }
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // On failure the placeholder value is set directly as the view's image resource.
                mPhotoDraweeView.setImageResource(placeHolder);
            }
        });
        mPhotoDraweeView.setController(builder.build());
    }

    public static void  loadAndZoomImage(PhotoDraweeView mPhotoDraweeView, Uri uri){
        loadAndZoomImage(mPhotoDraweeView,uri,DisplayManager.getInstance().getRandomColor());
    }


    /**
     * Does the same for a Uri, but only reports the loaded size to the view. There is no automatic
     * zoom and no failure handling.
     */
    public static void  loadAndZoomImage(final PhotoDraweeView mPhotoDraweeView, Uri uri, int placeHolder ){
        mPhotoDraweeView.getHierarchy().setPlaceholderImage(placeHolder);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setUri(uri).setAutoPlayAnimations(true);
        builder.setOldController(mPhotoDraweeView.getController());
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (imageInfo != null && mPhotoDraweeView != null) {
                    mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        });
        mPhotoDraweeView.setController(builder.build());
    }


    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     * @param content 要编码的内容
     * @param size 二维码边长（像素）
     */
    public static Bitmap createQRCode(String content,int size) {

        try
        {
            // The UTF-8 character set hint lets non-ASCII content such as Chinese text be encoded
            // and read back correctly.
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, size, size, hst);
            int pixels[] = new int[size * size];
            // Each matrix cell becomes one opaque pixel, black for set modules and white
            // otherwise, stored row by row at index y*size + x.
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e)
        {
            // An encoding failure, such as content too long for a QR code, prints the stack trace
            // and returns null.
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQRCodeWithLogo(String content,Bitmap bitmap) {
        // Uses a fixed size of 500 pixels, which gives a 100-pixel logo square.
        return createQRCodeWithLogo(content, 500, bitmap);
    }


    public static Bitmap createQRCodeWithLogo(String content,int size,Bitmap logo) {
        try {
            // Sets the shared half-width before anything else. For example, size 500 gives 50, so
            // the logo is scaled to 100x100 and covers the middle square between 200 and 300 on
            // both axes.
            IMAGE_HALFWIDTH = size/10;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of 0 removes the quiet zone, so the code fills the whole bitmap. The
            // highest error correction level lets a scanner still decode the code although the
            // logo covers its center.
            hst.put(EncodeHintType.MARGIN, 0);
            //二维码的纠错级别(排错率),4个级别：
            //L (7%)、M (15%)、Q (25%)、H (30%)
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hst);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维矩阵转为一维像素数组（一直横着排）
            int halfW = width / 2;
            int halfH = height / 2;
            Matrix m = new Matrix();
            // sx and sy are set separately, so a logo that is not square gets stretched to fill
            // the square exactly.
            float sx = (float) 2 * IMAGE_HALFWIDTH / logo.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / logo.getHeight();
            m.setScale(sx, sy);//设置缩放信息
            //将logo图片按martix设置的信息缩放
            Bitmap newLogo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(),logo.getHeight(), m, false);
            Bitmap bmp = Bitmap.createBitmap(newLogo.getWidth(), newLogo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, newLogo.getWidth(), newLogo.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);// 设置画笔的锯齿效果

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // An opaque rounded rectangle with a 10-pixel corner radius is drawn first. With
            // SRC_IN, the logo drawn next only keeps pixels where that rectangle is, which rounds
            // the logo's corners.
            canvas.drawRoundRect(rectF, 10, 10, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // 将logo绘制到圆角区域内
            canvas.drawBitmap(newLogo, rect, rect, paint);

            int pixels[] = new int[size * size];
            /**
             * 下面这里按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果
             */
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The bounds are strict, so pixels on the square's edges show QR modules.
                    // Inside, the offset x - halfW + IMAGE_HALFWIDTH maps x = halfW - 49 to logo
                    // column 1, which keeps every read within the logo bitmap.
                    if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH  && y > halfH - IMAGE_HALFWIDTH  && y < halfH + IMAGE_HALFWIDTH) {
                        pixels[y * width + x] = bmp.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        if (matrix.get(x, y) ) {
                            // Set modules use a fixed opaque color instead of black, and unset
                            // modules are white.
                            pixels[y * size + x] = 0xff00b9f2;
                        } else {
                            pixels[y * size + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns the EXIF orientation tag into clockwise degrees of 90, 180 or 270. Normal, mirrored
     * and missing orientations, as well as read failures, all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * postRotate turns about the origin, and createBitmap with the matrix fits the rotated result
     * into a new bitmap. For example, rotating a 400x300 bitmap by 90 gives 300x400. The angle is
     * also printed to standard output.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();;
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /*截取webView完整内容的截图*/
    public static boolean getFullWebViewSnapshot(WebView webView, String filePath) {

        // UNSPECIFIED measure specs let the WebView report the full size of its content instead of
        // its on-screen size, and the layout at that size makes draw() render all of it.
        webView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();

        // The bitmap matches the full measured content, so a very long page needs a very large
        // allocation of 4 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        final Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, webView.getMeasuredHeight(), paint);
        webView.draw(canvas);
        // The path overload of saveImage writes a JPEG, recycles this bitmap and triggers a media
        // scan, so nothing can use the bitmap afterwards.
        saveImage(webView.getContext(),filePath,bitmap);
        return true;
    }


    /**
     * Captures the whole scroll content, including the parts scrolled off screen. The height comes
     * from adding up the heights of the children of the first child, which must be a LinearLayout
     * or the cast throws.
     */
    public static Bitmap shotScrollView(NestedScrollView nestedScrollView){
        int h = 0;
        Bitmap bitmap = null;
        // 获取scrollview实际高度
        LinearLayout linearLayout = (LinearLayout) nestedScrollView.getChildAt(0);
        // Each child's height is added up. For example, children of 300, 500 and 200 pixels give a
        // bitmap 1000 pixels tall. Each child's background is also set to white here, and that
        // change stays on the live views after the capture.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            h += linearLayout.getChildAt(i).getHeight();
            // 设置白色背景
            linearLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(nestedScrollView.getWidth(), h, Bitmap.Config.RGB_565);
        // RGB_565 has no alpha and uses 2 bytes per pixel, half of ARGB_8888, which keeps long
        // captures smaller. The white backgrounds set above stop transparent areas from turning
        // black.
        final Canvas canvas = new Canvas(bitmap);
        nestedScrollView.draw(canvas);
        return bitmap;
    }


    /**
     * Draws the view at its current laid-out size. A view that has not been laid out yet has a
     * width or height of 0, and createBitmap throws for that.
     */
    public static Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

}
