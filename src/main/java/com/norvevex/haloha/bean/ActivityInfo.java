/*
 * Holds one campaign entry from a list answer and tells whether it has ended, by comparing its end
 * time with the device clock.
 */
package com.norvevex.haloha.bean;

import java.io.Serializable;

/**
 * An event/campaign item; it is over once its end time (ms) has passed.
 */
public class ActivityInfo implements Serializable {

    private static final long serialVersionUID = 3179164250906283517L;

    private String title;
    private String img;
    private int heat;
    private String label;
    private String url;
    private long endTime;
    private ShareInfo shareInfo;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getHeat() {
        return heat;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * The comparison is strict: with endTime 5000 and the clock at 5000 the item is still live,
     * and at 5001 it is out of date; an endTime of 0 always counts as ended.
     */
    public boolean isOutOfDate() {
        return endTime < System.currentTimeMillis();
    }
}
