/*
 * Holds one collection (called a pool in the field comments) and its album fields. It exposes
 * display helpers and can turn itself into a Work for sharing. ispublic is read as bit flags here,
 * unlike Work's == 1 test. getShareInfo maps pid, pname, pdesc and the cover key into a Work of
 * works_type "collection". The object moves between screens by Parcel, where write and read order
 * must match, or by Java serialization.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvevex.haloha.utils.BitmapUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkCollection implements Parcelable, Serializable {
    private String cid;//池id
    private String cname;//池名
    private String work_id;//作品id
    private int favorites_flag;//收藏标记
    private int favorites;//收藏数

    /**
     * ispublic is tested bit by bit below, not compared to a single value.
     */
    private int ispublic;    //创建池的结果集，1公开，2隐私

    public int getIspublic() {
        return ispublic;
    }

    /**
     * Tests bit 1. Example: 3 has both bits set, so ispublic() and isPrivite() both return true,
     * while 0 makes both return false.
     */
    public boolean ispublic() {
        return (ispublic&1)==1;
    }
    public boolean isPrivite() {
        return (ispublic&2)==2;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public boolean isFavorite() {
        return favorites_flag==1;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public int getFavorites_flag() {
        return favorites_flag;
    }

    public void setFavorites_flag(int favorites_flag) {
        this.favorites_flag = favorites_flag;
    }
    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
    public String getCname() {
        // Falls back to pname when cname is null or empty, so a collection built from album fields
        // still has a name.
        return TextUtils.isEmpty(cname)?pname:cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
    private String pid;
    private String pdesc;
    private String cover;
    private String pname;
    private String key;
    private String sig;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPdesc() {
        return pdesc;
    }

    public void setPdesc(String pdesc) {
        this.pdesc = pdesc;
    }

    /**
     * Returns the cover key as a URL built by BitmapUtil. hasCover checks the raw key instead.
     */
    public String getCover() {
        return BitmapUtil.getImageUrl(cover);
    }
    public boolean hasCover(){
        return !TextUtils.isEmpty(cover);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    /**
     * The Work gets the album description and name, a single Image keyed by the raw cover, and pid
     * as its wid. This is why Work.getShareInfo can read get(0) from it and isStudioCollection
     * returns true.
     */
    public Work getShareInfo(){
        Work work = new Work();
        work.setWdesc(getPdesc());
        work.setWtitle(getPname());
        work.setWorks_type("collection");
        ArrayList<Image> images = new ArrayList<>();
        Image image = new Image();
        // Uses the raw cover key, not the getCover URL, because the Image derives its own preview
        // URL from the key.
        image.setKey(cover);
        images.add(image);
        work.setImgs(images);
        work.setWid(getPid());
        return work;
    }

    public WorkCollection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads back. Adding a field means
        // adding it at the same position in both methods.
        dest.writeString(this.cid);
        dest.writeString(this.cname);
        dest.writeString(this.work_id);
        dest.writeInt(this.favorites_flag);
        dest.writeInt(this.favorites);
        dest.writeString(this.pid);
        dest.writeString(this.pdesc);
        dest.writeString(this.cover);
        dest.writeString(this.pname);
        dest.writeString(this.key);
        dest.writeString(this.sig);
        dest.writeInt(this.ispublic);
    }

    protected WorkCollection(Parcel in) {
        this.cid = in.readString();
        this.cname = in.readString();
        this.work_id = in.readString();
        this.favorites_flag = in.readInt();
        this.favorites = in.readInt();
        this.pid = in.readString();
        this.pdesc = in.readString();
        this.cover = in.readString();
        this.pname = in.readString();
        this.key = in.readString();
        this.sig = in.readString();
        this.ispublic = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild WorkCollection instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<WorkCollection> CREATOR = new Parcelable.Creator<WorkCollection>() {
        @Override
        public WorkCollection createFromParcel(Parcel source) {
            return new WorkCollection(source);
        }

        @Override
        public WorkCollection[] newArray(int size) {
            return new WorkCollection[size];
        }
    };
}
