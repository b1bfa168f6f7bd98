/*
 * Holds one work entry as delivered in JSON, with each field bound to its JSON key by Gson's
 * SerializedName, and lets it cross Android component boundaries as a Parcelable. Besides plain
 * accessors, it derives a width, height and aspect ratio from the cratio text and turns likesFlag
 * into a boolean. It hands out curl only after BitmapUtil.getImagePreViewUrl has transformed it.
 * writeToParcel and the Parcel constructor walk the fields in the same order, with the image and
 * top-comment lists last.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvevex.haloha.utils.BitmapUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Spotlight implements Parcelable {
    @SerializedName("area")
    private String area;
    @SerializedName("avatar")
    private String avatar;
    /**
     * The Java name copies the JSON key "broswers" exactly; renaming the field is safe only while
     * this annotation keeps that key.
     */
    @SerializedName("broswers")
    private int broswers;
    @SerializedName("cid")
    private String cid;
    @SerializedName("comments")
    private int comments;
    @SerializedName("cratio")
    private String cratio;
    @SerializedName("curl")
    private String curl;
    @SerializedName("expire")
    private int expire;
    @SerializedName("favorites")
    private int favorites;
    @SerializedName("favorites_flag")
    private int favoritesFlag;
    @SerializedName("following")
    private int following;
    /**
     * The only long field, so it is the one written with writeLong and read with readLong.
     */
    @SerializedName("hage")
    private long hage;
    @SerializedName("haloha_id")
    private String halohaId;
    @SerializedName("likes")
    private int likes;
    @SerializedName("likes_flag")
    private int likesFlag;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("psignature")
    private String psignature;
    @SerializedName("ptime")
    private int ptime;
    /**
     * Kept as a boolean, unlike the int flags around it, and therefore parcelled as a single byte.
     */
    @SerializedName("recommend")
    private boolean recommend;
    @SerializedName("recommend_flag")
    private int recommendFlag;
    @SerializedName("sdesc")
    private String sdesc;
    @SerializedName("shares")
    private int shares;
    @SerializedName("sid")
    private String sid;
    @SerializedName("wdesc")
    private String wdesc;
    @SerializedName("wid")
    private String wid;
    @SerializedName("wxParams")
    private String wxParams;
    /**
     * Comments parcelled with Comment.CREATOR, after the image list.
     */
    @SerializedName("top_three")
    private List<Comment> topThree;

    @SerializedName("imgs")
    private List<Image> imgs;

    /**
     * Width over height as floats: cratio "16:9" gives 16f / 9f ≈ 1.78. With an empty cratio both
     * sides are 0, and float division yields NaN rather than throwing.
     */
    public float getRatioFloat(){
        return (float)getWidth() / (float)getHeight();
    }

    /**
     * Returns the part before the colon, so "3:4" gives 3; null or empty gives 0. Any other value
     * must be two integers joined by a colon, or parseInt throws NumberFormatException.
     */
    public int getWidth(){
        if(TextUtils.isEmpty(cratio)){
            return 0;
        }
        return Integer.parseInt(cratio.split(":")[0]);
    }

    /**
     * Returns the part after the colon, so "3:4" gives 4. A non-empty cratio with no colon makes
     * split return one element, so index 1 throws ArrayIndexOutOfBoundsException.
     */
    public int getHeight(){
        if(TextUtils.isEmpty(cratio)){
            return 0;
        }
        return Integer.parseInt(cratio.split(":")[1]);
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBroswers() {
        return broswers;
    }

    public void setBroswers(int broswers) {
        this.broswers = broswers;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getCratio() {
        return cratio;
    }

    public void setCratio(String cratio) {
        this.cratio = cratio;
    }

    /**
     * Returns the stored value passed through BitmapUtil.getImagePreViewUrl, not the raw field.
     * setCurl and the parcel code use the raw value, so the conversion happens only when reading
     * here.
     */
    public String getCurl() {
        return BitmapUtil.getImagePreViewUrl(this.curl);
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getFavoritesFlag() {
        return favoritesFlag;
    }

    public void setFavoritesFlag(int favoritesFlag) {
        this.favoritesFlag = favoritesFlag;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public long getHage() {
        return hage;
    }

    public void setHage(long hage) {
        this.hage = hage;
    }

    public String getHalohaId() {
        return halohaId;
    }

    public void setHalohaId(String halohaId) {
        this.halohaId = halohaId;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getLikesFlag() {
        return likesFlag;
    }

    /**
     * Only the value 1 counts as liked; 0 or any other number gives false. getLikesFlag still
     * exposes the raw int.
     */
    public boolean isLiked(){
        return likesFlag == 1;
    }

    public void setLikesFlag(int likesFlag) {
        this.likesFlag = likesFlag;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPsignature() {
        return psignature;
    }

    public void setPsignature(String psignature) {
        this.psignature = psignature;
    }

    public int getPtime() {
        return ptime;
    }

    public void setPtime(int ptime) {
        this.ptime = ptime;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public int getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(int recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public String getSdesc() {
        return sdesc;
    }

    public void setSdesc(String sdesc) {
        this.sdesc = sdesc;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getWdesc() {
        return wdesc;
    }

    public void setWdesc(String wdesc) {
        this.wdesc = wdesc;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getWxParams() {
        return wxParams;
    }

    public void setWxParams(String wxParams) {
        this.wxParams = wxParams;
    }

    public List<Image> getImgs() {
        return imgs;
    }

    public void setImgs(List<Image> imgs) {
        this.imgs = imgs;
    }

    public List<Comment> getTopThree() {
        return topThree;
    }

    public void setTopThree(List<Comment> topThree) {
        this.topThree = topThree;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one to one. A
     * field added, removed or moved here must move the same way there, or every later value is
     * read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.area);
        dest.writeString(this.avatar);
        dest.writeInt(this.broswers);
        dest.writeString(this.cid);
        dest.writeInt(this.comments);
        dest.writeString(this.cratio);
        dest.writeString(this.curl);
        dest.writeInt(this.expire);
        dest.writeInt(this.favorites);
        dest.writeInt(this.favoritesFlag);
        dest.writeInt(this.following);
        dest.writeLong(this.hage);
        dest.writeString(this.halohaId);
        dest.writeInt(this.likes);
        dest.writeInt(this.likesFlag);
        dest.writeString(this.nickname);
        dest.writeString(this.psignature);
        dest.writeInt(this.ptime);
        // recommend goes out as byte 1 for true and 0 for false.
        dest.writeByte(this.recommend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recommendFlag);
        dest.writeString(this.sdesc);
        dest.writeInt(this.shares);
        dest.writeString(this.sid);
        dest.writeString(this.wdesc);
        dest.writeString(this.wid);
        dest.writeString(this.wxParams);
        // writeTypedList records a null list as a marker that createTypedArrayList reads back as
        // null, so a missing list stays null instead of becoming empty.
        dest.writeTypedList(this.imgs);
        dest.writeTypedList(this.topThree);
    }

    /**
     * Leaves every field at its default, so a Spotlight can be built empty and then filled by
     * setters or by Gson.
     */
    public Spotlight() {
    }

    /**
     * Mirror of writeToParcel; the reads must follow its order exactly.
     */
    protected Spotlight(Parcel in) {
        this.area = in.readString();
        this.avatar = in.readString();
        this.broswers = in.readInt();
        this.cid = in.readString();
        this.comments = in.readInt();
        this.cratio = in.readString();
        this.curl = in.readString();
        this.expire = in.readInt();
        this.favorites = in.readInt();
        this.favoritesFlag = in.readInt();
        this.following = in.readInt();
        this.hage = in.readLong();
        this.halohaId = in.readString();
        this.likes = in.readInt();
        this.likesFlag = in.readInt();
        this.nickname = in.readString();
        this.psignature = in.readString();
        this.ptime = in.readInt();
        // Any non-zero byte restores recommend as true.
        this.recommend = in.readByte() != 0;
        this.recommendFlag = in.readInt();
        this.sdesc = in.readString();
        this.shares = in.readInt();
        this.sid = in.readString();
        this.wdesc = in.readString();
        this.wid = in.readString();
        this.wxParams = in.readString();
        // Image.CREATOR and Comment.CREATOR rebuild each list element.
        this.imgs = in.createTypedArrayList(Image.CREATOR);
        this.topThree = in.createTypedArrayList(Comment.CREATOR);
    }

    /**
     * Used by Android to rebuild Spotlight objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Spotlight> CREATOR = new Parcelable.Creator<Spotlight>() {
        @Override
        public Spotlight createFromParcel(Parcel source) {
            return new Spotlight(source);
        }

        @Override
        public Spotlight[] newArray(int size) {
            return new Spotlight[size];
        }
    };
}
