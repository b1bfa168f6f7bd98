// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): sets the own profile and friends' remarks.
// Without an IM session (see TIMManager) every call ends in onError "not logged in".
package com.tencent;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callBack) {
        notLoggedIn(callBack);
    }

    public void setNickName(String nickName, TIMCallBack callBack) {
        notLoggedIn(callBack);
    }

    public void setGender(TIMFriendGenderType gender, TIMCallBack callBack) {
        notLoggedIn(callBack);
    }

    public void setLocation(String location, TIMCallBack callBack) {
        notLoggedIn(callBack);
    }

    public void setSelfSignature(String signature, TIMCallBack callBack) {
        notLoggedIn(callBack);
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack callBack) {
        notLoggedIn(callBack);
    }

    private static void notLoggedIn(TIMCallBack callBack) {
        TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
    }
}
