/*
 * Holds one comment: its author, content, creation time, key and parent key, a target user
 * (to_hid, to_nickname), a count, a work id, and nested lists of sub-comments and top three
 * comments. Helper methods build UserInfo objects for the author and for the target. Equality
 * treats author id plus creation time as the identity. The whole tree travels through a Parcel,
 * field by field.
 */
package com.norvevex.haloha.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvevex.haloha.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * 评论的实体类
 */

public class Comment implements Parcelable {

    private String haloha_id;
    private String key;
    private String parent_key;

    public String getParent_key() {
        return parent_key;
    }

    public void setParent_key(String parent_key) {
        this.parent_key = parent_key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Comment() {
    }

    /**
     * Passes the raw avatar field, not the URL from getAvatar, and the raw nickname without the id
     * fallback.
     */
    public UserInfo getUserInfo(){
        UserInfo userInfo = new UserInfo();
        userInfo.setAvatar(avatar);
        userInfo.setHaloha_id(haloha_id);
        userInfo.setNickname(nickname);
        return userInfo;
    }

    /**
     * Only id and nickname are set; the avatar of the new UserInfo stays unset.
     */
    public UserInfo getToUser(){
        UserInfo userInfo = new UserInfo();
        userInfo.setHaloha_id(to_hid);
        userInfo.setNickname(to_nickname);
        return userInfo;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    private String nickname;
    private String avatar;
    private String content;
    private long ctime;

    public String getTo_hid() {
        return to_hid;
    }

    public void setTo_hid(String to_hid) {
        this.to_hid = to_hid;
    }

    private String to_hid;
    private String to_nickname;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private int count;

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    private String work_id;

    private ArrayList<Comment> sub_comments;

    public ArrayList<Comment> getTop_three() {
        return top_three;
    }

    public void setTop_three(ArrayList<Comment> top_three) {
        this.top_three = top_three;
    }

    private ArrayList<Comment> top_three;

    /**
     * Fields not passed here, such as key, count and the lists, keep their default values of null
     * or 0.
     */
    public Comment(String haloha_id, String nickname, String avatar, String content, long ctime) {
        this.haloha_id = haloha_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.content = content;
        this.ctime = ctime;
    }

    public String getAvatar() {
        // Returns what BitmapUtil.getImageUrl builds from the stored value, whereas Coins uses
        // getAvatarUrl instead.
        return BitmapUtil.getImageUrl(avatar);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHaloha_id() {
        return haloha_id;
    }

    public void setHaloha_id(String haloha_id) {
        this.haloha_id = haloha_id;
    }

    public String getNickname() {
        // Falls back to haloha_id when nickname is null or empty.
        return TextUtils.isEmpty(nickname)? haloha_id : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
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

    @Override
    public boolean equals(Object obj) {
        // Two comments are equal when author id and ctime match; content, key and lists are
        // ignored. Example: two objects by the same author at ctime 1000 are equal even with
        // different text.
        if(obj instanceof Comment){
            return (TextUtils.equals(haloha_id,((Comment)obj).getHaloha_id() ) && ctime == ((Comment)obj).getCtime() );
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = haloha_id != null ? haloha_id.hashCode() : 0;
        // Folds the 64-bit ctime into an int by xoring its high and low halves, consistent with
        // equals. Example: ctime 4294967297 (high half 1, low half 1) gives 0, so with id hash h
        // the result is 31*h.
        result = 31 * result + (int) (ctime ^ (ctime >>> 32));
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor line for line; a mismatch shifts every
        // later field.
        dest.writeString(this.haloha_id);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        dest.writeLong(this.ctime);
        dest.writeInt(this.count);
        dest.writeString(this.work_id);
        dest.writeString(this.to_nickname);
        dest.writeString(this.to_hid);
        dest.writeString(this.parent_key);
        dest.writeString(this.key);
        dest.writeList(this.sub_comments);
        dest.writeList(this.top_three);
    }

    protected Comment(Parcel in) {
        this.haloha_id = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        this.ctime = in.readLong();
        this.count = in.readInt();
        this.work_id = in.readString();
        this.to_nickname = in.readString();
        this.to_hid = in.readString();
        this.parent_key = in.readString();
        this.key = in.readString();
        // Fresh lists are created before reading, so sub_comments and top_three are non-null after
        // unparceling.
        this.sub_comments = new ArrayList<Comment>();
        in.readList(this.sub_comments, Comment.class.getClassLoader());
        this.top_three = new ArrayList<Comment>();
        in.readList(this.top_three, Comment.class.getClassLoader());
    }

    /**
     * Lets the framework rebuild comments and comment arrays from a Parcel.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
