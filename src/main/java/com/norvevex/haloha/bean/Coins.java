/*
 * Holds one H-coin ranking entry with a rank, a coin count and profile fields, and can copy its
 * profile into a new UserInfo.
 */
package com.norvevex.haloha.bean;

import android.text.TextUtils;

import com.norvevex.haloha.utils.BitmapUtil;

public class Coins {
    private int rank;
    private int hcoin;
    private String avatar;
    private String nickname;
    private String psignature;
    private String haloha_id;

    /**
     * Copies the raw avatar and nickname fields, not the getter results, and leaves rank out of
     * the new UserInfo.
     */
    public UserInfo getUserInfo(){
        UserInfo userInfo = new UserInfo();
        userInfo.setAvatar(avatar);
        userInfo.setPsignature(psignature);
        userInfo.setHaloha_id(haloha_id);
        userInfo.setHcoin(hcoin);
        userInfo.setNickname(nickname);
        return userInfo;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getHcoin() {
        return hcoin;
    }

    public void setHcoin(int hcoin) {
        this.hcoin = hcoin;
    }

    public String getAvatar() {
        // Returns what BitmapUtil.getAvatarUrl makes of the stored value, not the field itself.
        return BitmapUtil.getAvatarUrl(avatar);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        // Falls back to haloha_id when the nickname is null or empty.
        return TextUtils.isEmpty(nickname)? haloha_id : nickname;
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

    public String getHaloha_id() {
        return haloha_id;
    }

    public void setHaloha_id(String haloha_id) {
        this.haloha_id = haloha_id;
    }

    /**
     *  名次为负表示未进榜单
     *
     */
    public boolean isOutOfRank(){
        // Example: rank -1 gives true, while 0 still counts as ranked.
        return rank < 0;
    }
}
