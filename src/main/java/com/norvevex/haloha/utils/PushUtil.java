/*
 * Shows a system notification for incoming chat messages while the app is in the background, and
 * holds the offline push token. The single instance subscribes to MessageEvent as it is built, so
 * update receives each message, and PushNotify filters it before posting. Every notification uses
 * the same id, so a new one replaces the previous one and reset clears it. setOfflinePushToken
 * stores the token and reports it to the app server, and registerOfflinePushToken later hands it
 * to TIMManager.
 */
package com.norvevex.haloha.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.HLApplication;
import com.norvevex.haloha.application.manager.NetworkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.FriendshipInfo;
import com.norvevex.haloha.bean.chat.CustomMessage;
import com.norvevex.haloha.bean.chat.Message;
import com.norvevex.haloha.bean.chat.MessageFactory;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMOfflinePushToken;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

public class PushUtil implements Observer {

    private static final String TAG = "PushUtil";
    private static final String CHANNEL_ID = "haloha";
    private final int pushId = 1;
    private static int pushNum = 0;
    /**
     * Built eagerly when the class loads, so the MessageEvent subscription starts on first use of
     * the class, including a call to resetPushNum.
     */
    private static PushUtil instance = new PushUtil();
    private TIMOfflinePushToken offlinePushToken;

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static PushUtil getInstance() {
        return instance;
    }

    /**
     * Each early return drops the message: chat notifications are turned off, the app is in the
     * foreground, the conversation is neither group nor one-to-one, the message was sent by this
     * user, the group is set to receive without notifying, or it is a custom message.
     */
    private void PushNotify(TIMMessage msg) {

        if (!ShareDataManager.getDefault().isChatMessageEnable()) return;

        if (msg == null) return;
        if (Foreground.get().isForeground()) return;
        if (!(msg.getConversation().getType() == TIMConversationType.Group || msg.getConversation().getType() == TIMConversationType.C2C)) {
            return;
        }
        if (msg.isSelf()) return;
        if (msg.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify) return;
        if (MessageFactory.getMessage(msg) instanceof CustomMessage) return;
        Message message = MessageFactory.getMessage(msg);

        if(message == null) return;

        String senderStr = message.getSender();
        String senderNickName = message.getMessage().getSenderProfile().getNickName();
        String senderRemark = message.getMessage().getSenderProfile().getRemark();


        //获取昵称
        if (!TextUtils.isEmpty(senderNickName)) {
            senderStr = senderNickName;
        }
        //获取好友备注
        if (!TextUtils.isEmpty(senderRemark)) {
            senderStr = senderRemark;
        }
        FriendshipInfo.getInstance().getProfile(senderStr);

        //获取消息摘要
        String contentStr = message.getSummary();


        Log.d(TAG, "recv msg " + contentStr);
        NotificationManager nm = (NotificationManager) HLApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(HLApplication.getContext(), CHANNEL_ID);

        //点击消息后响应的页面
        Intent i = new Intent(HLApplication.getContext(), MainActivity.class);
        i.putExtra("conversation", true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(HLApplication.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        //android 8.0以上
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager mNotificationManager =
                    (NotificationManager) HLApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, senderStr, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            Notification notifition = new Notification.Builder(HLApplication.getContext(), CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.mipush_small_notification)
                    .setContentTitle(senderStr)
                    .setContentText(contentStr)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            mNotificationManager.notify(pushId, notifition);
        } else {
            // Before API 26 there are no channels; DEFAULT_ALL requests the default sound,
            // vibration and lights, and the ticker shows the sender and the summary joined by a
            // colon.
            builder.setContentTitle(senderStr)
                    .setContentText(contentStr)
                    .setContentIntent(pendingIntent)
                    .setTicker(senderStr + ":" + contentStr)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.mipush_small_notification);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (nm != null) {
                nm.notify(pushId, notification);
            }
        }
    }

    public static void resetPushNum() {
        PushUtil.pushNum = 0;
    }

    public void reset() {
        NotificationManager nm = (NotificationManager) HLApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(pushId);
    }


    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            // The MessageEvent payload is cast to TIMMessage; a null payload posts nothing.
            TIMMessage message = (TIMMessage) data;
            if(message != null){
                PushNotify(message);
            }
        }
    }

    /**
     * Keeps the token for later registration and reports its string to the app's own server; it
     * must be called before registerOfflinePushToken has anything to send.
     */
    public void setOfflinePushToken(TIMOfflinePushToken offlinePushToken) {
        this.offlinePushToken = offlinePushToken;
        NetworkManager.getDefault().registerAppPushToken(offlinePushToken.getToken());
    }

    public TIMOfflinePushToken getOfflinePushToken() {
        return offlinePushToken;
    }

    /**
     * Hands the stored token to TIMManager without a callback, and does nothing until a token has
     * been set.
     */
    public void registerOfflinePushToken(){
        if(offlinePushToken != null){
            TIMManager.getInstance().setOfflinePushToken(offlinePushToken, null);
        }
    }
}
