/*
 * Describes one media item identified by key. The key is either an absolute local file path,
 * starting with "/", or a remote key that BitmapUtil turns into full, preview, half-preview,
 * thumbnail and placeholder URLs. The aspect ratio comes from the file header for local items and
 * from the "w:h" ratio string otherwise, defaulting to 16:9 when that string is empty. The type
 * and status strings back the video, photo and uploaded checks, and the item can be passed through
 * a Parcel or through Java serialization.
 */
package com.norvevex.haloha.bean;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvevex.haloha.utils.BitmapUtil;

import java.io.File;
import java.io.Serializable;

public class Image implements Serializable,Parcelable {
    private static final long serialVersionUID = 2602439864380416592L;
    private String key;
    private String ratio;
    private String status;
    private String type;
    private String videoUrl;
    private String ext;

    /**
     * Any ext other than "gif", including null, counts as PNG.
     */
    public boolean isPng(){
        return !TextUtils.equals("gif",ext);
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getType() {
        return type;
    }

    public boolean isVideo(){
        return TextUtils.equals("video",type);
    }

    /**
     * Only "video" and "image" are written here; if setType stores any other string, both isVideo
     * and isPhoto return false.
     */
    public void setVideo(boolean video) {
        type = video?"video":"image";
    }

    public boolean isPhoto(){
        return TextUtils.equals("image",type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRatio() {
        return ratio;
    }

    public boolean isUploaded(){
        return TextUtils.equals("uploaded",status);
    }

    public String getRatioStr(){
        if (isLocal()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels, so this reads the file's dimensions cheaply.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(key, options);
            return options.outWidth + ":" +options.outHeight;
        } else if (TextUtils.isEmpty(ratio)){
            return "16:9";
        }

        return ratio;
    }

    public float getRatioFloat(){
        if (isLocal()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(key, options);
            return  options.outWidth / (float)options.outHeight;
        } else if (TextUtils.isEmpty(ratio)){
            return  (float)16/9;
        }
        // Parses the stored ratio, so "300:1000" gives 300 / 1000f = 0.3.
        return getWidth() / (float) getHeight();
    }

    public boolean isBigImage(){
        // True when the width is under about a third of the height: "300:1000" gives 0.3, which is
        // below 0.34, while a square image at 1.0 is not.
        return  getRatioFloat() < 0.34;
    }

    public int getWidth(){
        if (TextUtils.isEmpty(ratio)){
            return 0;
        } else {
            // Expects "width:height", with the width before the colon; an empty ratio returns 0
            // without parsing.
            String[] split = ratio.split(":");
            return  Integer.parseInt(split[0]);
        }
    }

    public int getHeight(){
        if (TextUtils.isEmpty(ratio)){
            return 0;
        } else {
            String[] split = ratio.split(":");
            return  Integer.parseInt(split[1]);
        }
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return BitmapUtil.getImageUrl(getKey());
    }

    public Uri getPlaceHolderUrl(){
        if (isLocal()){
            return Uri.fromFile(new File(getKey()));
        }
        return Uri.parse(BitmapUtil.getPlaceHolderUrl(getKey()));
    }

    public String getPreviewUrl() {
        return BitmapUtil.getImagePreViewUrl(getKey());
    }

    public Uri getPreviewUri() {
        if (isLocal()){
            return Uri.fromFile(new File(getKey()));
        }
        return Uri.parse(BitmapUtil.getImagePreViewUrl(getKey()));
    }

    public String getThumbnailUrl() {
        return BitmapUtil.getThumbnailUrl(getKey());
    }

    public String getPreviewHalfUrl() {
        return BitmapUtil.getImagePreViewHalfUrl(getKey());
    }

    /**
     * A key starting with "/" is treated as a file path on the device, which makes the ratio and
     * URI methods read the file instead of building remote URLs.
     */
    public boolean isLocal(){
        return !TextUtils.isEmpty(key) && key.startsWith("/");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in that
        // same order, so adding or reordering a field means changing both.
        dest.writeString(this.key);
        dest.writeString(this.ratio);
        dest.writeString(this.status);
        dest.writeString(this.type);
        dest.writeString(this.videoUrl);
        dest.writeString(this.ext);
    }

    public Image() {
    }

    protected Image(Parcel in) {
        this.key = in.readString();
        this.ratio = in.readString();
        this.status = in.readString();
        this.type = in.readString();
        this.videoUrl = in.readString();
        this.ext = in.readString();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
