/*
 * Describes one studio (its name, descriptions, logo, slide show of works, contact details and
 * favourite flag) and can be parcelled between Android components. Some getters smooth raw values:
 * the signature and introduction come back as "" instead of null, and the logo has a URL form
 * built by BitmapUtil.getImageUrl. Four hasBind checks turn contact fields into yes/no answers.
 * getWork copies a subset of the fields into a new Work marked "share_studio", and the two parcel
 * methods share one field order.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvevex.haloha.utils.BitmapUtil;

import java.util.ArrayList;

public class StudioInfo implements Parcelable {
    private String studioId;
    private String haloha_id;
    private String sname;
    private String psignature;
    private String introduce;
    private String slogo;
    private String theme;
    private ArrayList<Work> slideshow;
    private String cellphone;
    private String startDate;
    private String endDate;
    private String email;
    private String wx;
    private String qq;
    private int favorites_flag;
    /**
     * Kept as text here, whereas Spotlight keeps its broswers count as an int.
     */
    private String broswers;
    /**
     * Stored as one string; nothing here splits it into separate tags.
     */
    private String tags;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getBroswers() {
        return broswers;
    }

    public void setBroswers(String broswers) {
        this.broswers = broswers;
    }

    public String getStudioId() {
        return studioId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public String getHaloha_id() {
        return haloha_id;
    }

    public void setHaloha_id(String haloha_id) {
        this.haloha_id = haloha_id;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    /**
     * Null and empty both return "", so the result can go straight into a text view; setPsignature
     * still stores whatever it is given.
     */
    public String getPsignature() {
        if(TextUtils.isEmpty(psignature)){
            return "";
        }
        return psignature;
    }

    public void setPsignature(String psignature) {
        this.psignature = psignature;
    }

    /**
     * Same empty-to-"" rule as getPsignature. getWork reads the raw field, so a copied Work can
     * still get null.
     */
    public String getIntroduce() {
        if(TextUtils.isEmpty(introduce)){
            return "";
        }
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Raw logo value; getSlogoUrl returns the form passed through BitmapUtil.getImageUrl.
     */
    public String getSlogo() {
        return slogo;
    }

    /**
     * Alias for getStudioId, returning the same field.
     */
    public String getSid() {
        return studioId;
    }

    public String getSlogoUrl() {
        return BitmapUtil.getImageUrl(this.slogo);
    }

    public void setSlogo(String slogo) {
        this.slogo = slogo;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * True for any non-empty qq value, with null and "" both counting as not bound. The other
     * three hasBind checks apply the same rule to wx, email and cellphone.
     */
    public boolean hasBindQQ(){
        return !TextUtils.isEmpty(qq);
    }

    public boolean hasBindWX(){
        return !TextUtils.isEmpty(wx);
    }

    public boolean hasBindEmail(){
        return !TextUtils.isEmpty(email);
    }

    public boolean hasBindPhone(){
        return !TextUtils.isEmpty(cellphone);
    }

    public ArrayList<Work> getSlideshow() {
        return slideshow;
    }

    public void setSlideshow(ArrayList<Work> slideshow) {
        this.slideshow = slideshow;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getFavorites_flag() {
        return favorites_flag;
    }

    public void setFavorites_flag(int favorites_flag) {
        this.favorites_flag = favorites_flag;
    }

    /**
     * Only favorites_flag 1 counts as a favourite.
     */
    public boolean isFavorite(){
        return favorites_flag == 1;
    }

    /**
     * Builds a fresh Work on each call. It is tagged "share_studio" and takes sname as title, the
     * raw introduce as description and the raw slogo, not getSlogoUrl, as avatar. Every other Work
     * field stays at its default.
     */
    public Work getWork(){
        Work work = new Work();
        work.setStudioId(this.studioId);
        work.setWorks_type("share_studio");
        work.setWtitle(this.sname);
        work.setWdesc(this.introduce);
        work.setAvatar(this.slogo);
        work.setFavoriets_flag(favorites_flag);
        return work;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; slideshow sits between theme
     * and cellphone as a typed list of Work.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.studioId);
        dest.writeString(this.haloha_id);
        dest.writeString(this.sname);
        dest.writeString(this.psignature);
        dest.writeString(this.introduce);
        dest.writeString(this.slogo);
        dest.writeString(this.theme);
        dest.writeTypedList(this.slideshow);
        dest.writeString(this.cellphone);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.email);
        dest.writeString(this.wx);
        dest.writeString(this.qq);
        dest.writeInt(this.favorites_flag);
        dest.writeString(this.broswers);
        dest.writeString(this.tags);
    }

    public StudioInfo() {
    }

    protected StudioInfo(Parcel in) {
        this.studioId = in.readString();
        this.haloha_id = in.readString();
        this.sname = in.readString();
        this.psignature = in.readString();
        this.introduce = in.readString();
        this.slogo = in.readString();
        this.theme = in.readString();
        // Work.CREATOR rebuilds each slideshow entry; a list written as null reads back as null.
        this.slideshow = in.createTypedArrayList(Work.CREATOR);
        this.cellphone = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.email = in.readString();
        this.wx = in.readString();
        this.qq = in.readString();
        this.favorites_flag = in.readInt();
        this.broswers = in.readString();
        this.tags = in.readString();
    }

    /**
     * Used by Android to rebuild StudioInfo objects, and arrays of them, from a Parcel.
     */
    public static final Creator<StudioInfo> CREATOR = new Creator<StudioInfo>() {
        @Override
        public StudioInfo createFromParcel(Parcel source) {
            return new StudioInfo(source);
        }

        @Override
        public StudioInfo[] newArray(int size) {
            return new StudioInfo[size];
        }
    };
}
