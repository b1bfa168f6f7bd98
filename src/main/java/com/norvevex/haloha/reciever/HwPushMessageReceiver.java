/*
 * Handles Huawei push callbacks. A new push token is wrapped with a fixed business id into a
 * Tencent IM offline push token and handed to PushUtil. Pass-through messages are only logged and
 * reported as handled. A notification open or action-button click cancels that notification and
 * launches MainActivity if the application is initialized, otherwise SplashActivity, either for a
 * conversation or with a url taken from the push payload. Any other event is logged and passed on
 * to the superclass.
 */
package com.norvevex.haloha.reciever;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SplashActivity;
import com.norvevex.haloha.utils.PushUtil;
import com.velrinix.engine.application.manager.ApplicationManager;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.tencent.TIMOfflinePushToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为推送
 */
public class HwPushMessageReceiver extends PushEventReceiver {
    private final String TAG = "HwPushMessageReceiver";
    /**
     * Set as the bussid of every offline push token built in onToken.
     */
    private long mBussId = 2283;

    public HwPushMessageReceiver() {

    }

    /**
     * 接收Push通道返回的token和belongId
     *
     * @param context
     * @param token
     * @param extras  token所属业务的ID
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Only the belongId is logged; it is not passed on with the token.
        Log.e(TAG, "获取token和belongId成功，belongId = " + extras.getString("belongId"));

        // 将token设置为腾讯IM离线推送token
        TIMOfflinePushToken pushToken = new TIMOfflinePushToken();
        pushToken.setBussid(mBussId);
        pushToken.setToken(token); // Push通道下发的token
        PushUtil.getInstance().setOfflinePushToken(pushToken);
    }

    /**
     * 接收透传消息方法
     *
     * @param context
     * @param msgBytes  透传消息
     * @param extraData extraData透传消息所带参数
     * @return 执行透传消息的返回结果。返回true表示不需要再走默认的透传消息处理，
     * 返回false表示走默认的透传消息处理开发者可以在该回调函数中执行自己的处理逻辑
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle extraData) {
        try {
            // Decoding failures are only printed, and the method still returns true below.
            String content = new String(msgBytes, "UTF-8");
            Log.e(TAG, "收到一条Push消息： " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true in every case means the default pass-through handling never runs.
        return true;
    }

    /**
     * 接收Push事件回调
     *
     * @param context
     * @param event                     Push 事件类型，
     *                                  NOTIFICATION_OPENED：代表通知被点击
     *                                  NOTIFICATION_CLICK_BTN：代表通知Action按钮被点击
     * @param extras
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 获取消息内容
            int pushnotifyId = extras.getInt("pushNotifyId", 0);
            // pushNotifyId defaults to 0 when absent, and 0 is treated as "no notification to
            // cancel".
            if (0 != pushnotifyId) {
                NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationMgr.cancel(pushnotifyId);
            }

            // 根据应用是否已初始化决定启动的页面
            boolean isInitialized = ApplicationManager.getDefault().isApplicationInitialized();
            Log.e("PUSH", isInitialized + "");
            // 实现类似于启动类功能
            if (extras != null) {
                // A non-empty msgid takes priority over pushMsg; this branch sets the boolean
                // extra "conversation" instead of a url.
                if (!TextUtils.isEmpty(extras.getString("msgid"))) {
                    // 启动类
                    Intent aIntent = new Intent(context, isInitialized ? MainActivity.class : SplashActivity.class);
                    // NEW_TASK is needed because the activity is started from a receiver context
                    // rather than an activity; CLEAR_TOP clears any activities above an existing
                    // instance of the target.
                    aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    aIntent.putExtra("conversation", true);
                    context.startActivity(aIntent);
                } else if (extras.containsKey("pushMsg")) { // 通用推送
                    final String pushMsg = extras.getString("pushMsg", "");
                    try {
                        // pushMsg must be a JSON array, and only the "url" of its first object is
                        // used: [{"url":"a"},{"url":"b"}] launches with url "a". Malformed text,
                        // an empty array or a missing url throws JSONException, which is caught
                        // below, so no activity starts.
                        JSONArray jsonArray = new JSONArray(pushMsg);
                        JSONObject object = jsonArray.getJSONObject(0);
                        // 启动类
                        Intent mIntent = new Intent(context, isInitialized ? MainActivity.class : SplashActivity.class);
                        mIntent.putExtra("url", object.getString("url"));
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(mIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (PushReceiver.Event.PLUGINRSP.equals(event)) {
                boolean isReportSuccess = extras.getBoolean("isReportSuccess", false);
                int requestType = extras.getInt("reportType", -1);
                String prefix = "";
                // Only reportType 1 and 2 get a label; any other value, including the -1 default,
                // is logged with an empty prefix.
                if (requestType == 1) {
                    prefix = "LBS report result :";
                } else if (requestType == 2) {
                    prefix = "TAG report result :";
                }
                Log.e(TAG, prefix + isReportSuccess);
            }
            Log.e(TAG, event.name());
            // Only events other than opens and button clicks reach the superclass handler; those
            // two are handled entirely above.
            super.onEvent(context, event, extras);
        }
    }
}
