/*
 * Holds one studio work item for a multi-type list. getItemType hands the numeric ttype to the
 * adapter library's MultiItemEntity contract to pick a row layout, while the wtype string
 * separately marks the media as image or video.
 */
package com.norvevex.haloha.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norvevex.haloha.utils.BitmapUtil;

import java.util.ArrayList;

public class StudioWork implements MultiItemEntity {
    /**
     * Layout codes matched against ttype: 1 for image with text, 2 for image only, 4 for text
     * only. Any other ttype makes all three checks false.
     */
    private static final int IMAGE_TEXT = 1;
    private static final int IMAGE = 2;
    private static final int TEXT = 4;
    private String wid;
    private String wdesc;
    private String wtype;
    private ArrayList<Image> images;
    private String videoId;
    private String wtitle;
    private int ttype;

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getWdesc() {
        return wdesc;
    }

    public void setWdesc(String wdesc) {
        this.wdesc = wdesc;
    }

    public String getWtype() {
        return wtype;
    }

    public void setWtype(String wtype) {
        this.wtype = wtype;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Passes videoId through BitmapUtil.getImageUrl; getVideoId returns the raw value.
     */
    public String getVideoUrl() {
        return BitmapUtil.getImageUrl(this.videoId);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getWtitle() {
        return wtitle;
    }

    public void setWtitle(String wtitle) {
        this.wtitle = wtitle;
    }

    public int getTtype() {
        return ttype;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
    }

    /**
     * Returns ttype unchanged, so the row kind is exactly the number received, such as 4 for a
     * text-only item.
     */
    @Override
    public int getItemType() {
        return ttype;
    }

    public boolean isImage(){
        return ttype == IMAGE;
    }

    public boolean isText(){
        return ttype == TEXT;
    }

    public boolean isImageAndText(){
        return ttype == IMAGE_TEXT;
    }

    /**
     * Compares wtype with "image" case-sensitively; TextUtils.equals gives false for null. isVideo
     * does the same with "video".
     */
    public boolean isPhoto(){
        return TextUtils.equals("image", wtype);
    }

    public boolean isVideo(){
        return TextUtils.equals("video", wtype);
    }
}
