/*
 * Tracks one work being published: the Work itself, the local images to upload, upload progress
 * and a creation time for expiry. Java serialization writes it, and the fixed serialVersionUID
 * lets older streams still be read after compatible field changes.
 */
package com.norvevex.haloha.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SubmitWorkSign implements Serializable {
    private static final long serialVersionUID = 4378123102763575961L;
    private long expire;
    private long createTime;
    private String cid;
    private Work work;
    private ArrayList<LocalImageInfo> keys;
    private int imageCount;
    private String wid;
    private long ptime;
    private String status;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public long getPtime() {
        return ptime;
    }

    public void setPtime(long ptime) {
        this.ptime = ptime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String wtype;

    public String getWtype() {
        return wtype;
    }

    public void setWtype(String wtype) {
        this.wtype = wtype;
    }

    /**
     * Counts one finished upload; uploadFinish compares this count with keys.size().
     */
    public void imageUploaded(){
        imageCount ++;
    }

    /**
     * True when there are no keys; otherwise true only when the count equals the key count
     * exactly. With 3 keys, the third imageUploaded call makes it true, and a fourth makes 4 ≠ 3,
     * so false again.
     */
    public boolean uploadFinish(){
        if(keys == null || keys.size() == 0){
            return true;
        }
        if(imageCount == keys.size()){
            return true;
        }
        return false;
    }

    /**
     * Asks each LocalImageInfo instead of using imageCount. Returns true for a null or empty keys
     * list, and false at the first image not marked uploaded.
     */
    public boolean isUploadAll(){
        if(keys == null || keys.size() == 0) return true;
        for(LocalImageInfo imageInfo:keys){
            if(!imageInfo.isUploaded()) return false;
        }
        return true;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isOutOfDate(){
        long now = new Date().getTime();
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours since createTime; with createTime
        // left at 0, this is always true.
        if(now - createTime >=  2 * 60 * 60 * 1000){
            return true;
        }
        return false;
    }

    public Work getWork() {
        return work;
    }

    public void setWork(Work work) {
        this.work = work;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public long getExpire() {
        return expire;
    }

    /**
     * An int overload of setExpire; the value widens into the same long field that the long
     * overload sets.
     */
    public void setExpire(int expire) {
        this.expire = expire;
    }

    /**
     * Not transient, so the uploading state is serialized along with the rest.
     */
    private boolean isUploading;

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public ArrayList<LocalImageInfo> getKeys() {
        return keys;
    }

    public void setKeys(ArrayList<LocalImageInfo> keys) {
        this.keys = keys;
    }
}
