// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): sets the own profile and friends' remarks.
// The IM service here (TIMManager over the backend replacement) keeps no profiles: with a session the values are kept
// in memory for it and the call succeeds; without one every call ends in onError "not logged in".
package com.tencent;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callBack) {
        set("face", faceUrl, callBack);
    }

    public void setNickName(String nickName, TIMCallBack callBack) {
        set("nick", nickName, callBack);
    }

    public void setGender(TIMFriendGenderType gender, TIMCallBack callBack) {
        set("gender", String.valueOf(gender), callBack);
    }

    public void setLocation(String location, TIMCallBack callBack) {
        set("location", location, callBack);
    }

    public void setSelfSignature(String signature, TIMCallBack callBack) {
        set("signature", signature, callBack);
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack callBack) {
        set("remark:" + identifier, remark, callBack);
    }

    private final Map<String, String> values = new HashMap<>();

    private synchronized void set(String key, String value, TIMCallBack callBack) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        values.put(TIMManager.getInstance().getLoginUser() + ":" + key, value);
        TIMManager.succeed(callBack);
    }
}
