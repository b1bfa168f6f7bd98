// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a conversation (its type and peer: a user id or group id).
// Sending needs an IM session, which the stand-in never has: it ends in onError, later on the main thread.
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

    /** Needs a logged-in session, which the stand-in never has: ends in onError "not logged in". */
    public void sendMessage(TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            }
        });
    }
}
