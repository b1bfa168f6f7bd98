// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a vendor push token (business id + token) handed to the IM service.
package com.tencent;

public class TIMOfflinePushToken {

    private long bussid;
    private String token;

    public void setBussid(long bussid) {
        this.bussid = bussid;
    }

    public long getBussid() {
        return bussid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
