// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a user's profile (nick name, remark, face url); a plain data holder.
package com.tencent;

public class TIMUserProfile {

    private String identifier = "";
    private String nickName = "";
    private String remark = "";
    private String faceUrl = "";

    public TIMUserProfile() {
    }

    public TIMUserProfile(String identifier, String nickName, String remark, String faceUrl) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.remark = remark;
        this.faceUrl = faceUrl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
