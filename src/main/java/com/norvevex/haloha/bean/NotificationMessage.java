/*
 * Holds unread notification counts. The comment, fans and work count getters each return 0 when
 * the matching switch in ShareDataManager is off, and otherwise cap the stored value at 99 for
 * display. The fans and hcoin values are returned as stored.
 */
package com.norvevex.haloha.bean;

import com.norvevex.haloha.application.manager.ShareDataManager;

/**
 * Description: 消息通知提示
 */
public class NotificationMessage {
    private int fcount;
    private int lccount;
    private int ncount;
    private int fans;
    private int hcoin;
    private String studioId;

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getHcoin() {
        return hcoin;
    }

    public void setHcoin(int hcoin) {
        this.hcoin = hcoin;
    }

    public int getLccount() {
        if (ShareDataManager.getDefault().isCommentMessageEnable()){
            return lccount >= 99 ? 99 : lccount;
        }
        return 0;
    }

    public String getStudioId() {
        return studioId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public void setLccount(int lccount) {
        this.lccount = lccount;
    }

    public int getFcount() {
        if (ShareDataManager.getDefault().isFansMessageEnable()){
            return fcount >= 99 ? 99 : fcount;
        }
        return 0;
    }

    public void setFcount(int fcount) {
        this.fcount = fcount;
    }

    public int getNcount() {
        if (ShareDataManager.getDefault().isWorkMessageEnable()){
            return ncount >= 99 ? 99 : ncount;
        }
        return 0;
    }

    public void setNcount(int ncount) {
        this.ncount = ncount;
    }

    public int getPersonCount(){
        // Adds the already filtered and capped comment and fans counts, then caps the sum again,
        // so 80 + 50 = 130 returns 99; a disabled category adds 0.
        int count = getLccount() + getFcount();
        return count >= 99 ? 99 : count;
    }
}
