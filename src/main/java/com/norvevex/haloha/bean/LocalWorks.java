/*
 * Caches a list of LocalWork entries for one wid, together with when the cache was generated and
 * how long it stays valid.
 */
package com.norvevex.haloha.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作品在本地缓存
 */

public class LocalWorks implements Serializable{
    private long generateTime;
    private String wid;
    private int expire;
    private ArrayList<LocalWork> works;

    public long getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(long generateTime) {
        this.generateTime = generateTime;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public ArrayList<LocalWork> getWorks() {
        return works;
    }

    public void setWorks(ArrayList<LocalWork> works) {
        this.works = works;
    }

    //    判断是否过期
    public boolean isExpire(){
        // expire is added directly to generateTime and compared with currentTimeMillis, so both
        // are in milliseconds; with generateTime 1000 and expire 500, the cache counts as expired
        // once the clock passes 1500.
        return System.currentTimeMillis() > generateTime + expire;
    }
}
