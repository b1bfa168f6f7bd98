// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): the IM entry point.
// No IM service is reachable here (for now): login ends in onError, every call needing a session ends in
// onError "not logged in", and no message arrives. Listeners and settings are kept. Callbacks come
// later on the main thread, as from the real service.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** No IM service could be reached. */
    public static final int ERR_NO_SERVICE = 6200;
    /** The call needs a logged-in session. */
    public static final int ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager instance = new TIMManager();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private TIMOfflinePushListener offlinePushListener;
    private TIMOfflinePushToken offlinePushToken;
    private TIMOfflinePushSettings offlinePushSettings;

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack callBack) {
        fail(callBack, ERR_NO_SERVICE, "IM service not reachable");
    }

    public void logout(TIMCallBack callBack) {
        fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
    }

    /** The conversation with a peer (a user id for C2C, a group id for Group). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        offlinePushToken = token;
        fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
    }

    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    static void fail(final TIMCallBack callBack, final int code, final String desc) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, desc);
            }
        });
    }
}
