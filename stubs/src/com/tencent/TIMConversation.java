// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a conversation (its type and peer: a user id or group id).
// Sending needs the IM service, which is not reachable here: it ends in onError, later on the main thread.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    public TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        if (callBack == null) {
            return;
        }
        final boolean loggedIn = TIMManager.getInstance().getLoginUser() != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callBack.onError(TIMManager.ERR_NO_SERVICE, "IM service not reachable");
                } else {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }
}
