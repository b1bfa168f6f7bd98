/*
 * Holds one activity notice about a work: sender profile, reply target, comment text and keys,
 * work id and image, time and a numeric status. It reshapes these fields into UserInfo, Work and
 * Comment objects for other code. A status of 1 marks a like and 3 a reply, and an empty wid marks
 * the work as deleted. The avatar and image getters pass the stored values through BitmapUtil
 * instead of returning them as stored.
 */
package com.norvevex.haloha.bean;

import android.text.TextUtils;

import com.norvevex.haloha.utils.BitmapUtil;

public class WorkMessage {
    private int status;
    private String psignature ;
    private String nickname ;
    private String content ;
    private String avatar ;
    private String wimg ;
    private String wid ;
    private long   ctime;
    private String haloha_id ;
    private String parent_key ;
    private String key ;
    private String to_hid ;
    private String to_nickname;

    /**
     * Reads the fields directly, so the avatar skips BitmapUtil.getAvatarUrl and the nickname gets
     * no haloha_id fallback, unlike getAvatar and getNickname below.
     */
    public UserInfo getSendUser(){
        UserInfo user = new UserInfo();
        user.setAvatar(avatar);
        user.setHaloha_id(haloha_id);
        user.setNickname(nickname);
        user.setPsignature(psignature);
        return user;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either value of wid counts as a deleted
     * work.
     */
    public boolean isWorkDelete() {
        return TextUtils.isEmpty(wid);
    }

    /**
     * The returned Work carries only wid and leaves every other field at its default.
     */
    public Work getWork() {
        Work work = new Work();
        work.setWid(wid);
        return work;
    }

    /**
     * Copies the sender, the reply target, the text and both keys from the raw fields; ctime,
     * status and psignature are not carried over.
     */
    public Comment getComment() {
        Comment comment = new Comment();
        comment.setHaloha_id(haloha_id);
        comment.setAvatar(avatar);
        comment.setNickname(nickname);
        comment.setTo_hid(to_hid);
        comment.setTo_nickname(to_nickname);
        comment.setContent(content);
        comment.setKey(key);
        comment.setParent_key(parent_key);
        return comment;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParent_key() {
        return parent_key;
    }

    public void setParent_key(String parent_key) {
        this.parent_key = parent_key;
    }

    /**
     * Describes the user being replied to from to_hid and to_nickname only, leaving avatar and
     * signature unset.
     */
    public UserInfo getReplayedUser() {
        UserInfo user = new UserInfo();
        user.setHaloha_id(to_hid);
        user.setNickname(to_nickname);
        return user;
    }

    public String getTo_hid() {
        return to_hid;
    }

    public void setTo_hid(String to_hid) {
        this.to_hid = to_hid;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    /**
     * The value read back differs from what setAvatar stored because it goes through
     * BitmapUtil.getAvatarUrl.
     */
    public String getAvatar() {
        return BitmapUtil.getAvatarUrl(avatar);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String  getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getHaloha_id() {
        return haloha_id;
    }

    public void setHaloha_id(String haloha_id) {
        this.haloha_id = haloha_id;
    }

    /**
     * Falls back to haloha_id when nickname is null or empty, so nickname "" with haloha_id "h1"
     * returns "h1".
     */
    public String getNickname() {
        if(TextUtils.isEmpty(nickname)){
            return haloha_id;
        }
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    /**
     * Both image getters derive from the same wimg: this one through getImagePreViewUrl, and
     * getWorkImageUrl through getSmallestUrl.
     */
    public String getWimg() {
        return BitmapUtil.getImagePreViewUrl(wimg);
    }

    public String getWorkImageUrl() {
        return BitmapUtil.getSmallestUrl(wimg);
    }

    public void setWimg(String wimg) {
        this.wimg = wimg;
    }

    public boolean isLike(){
        return status == 1 ;// 1: like, 3: replayed
    }

    /**
     * Any status other than 1 or 3 makes both isLike and isReplay return false.
     */
    public boolean isReplay() {
        return status == 3;
    }
}
