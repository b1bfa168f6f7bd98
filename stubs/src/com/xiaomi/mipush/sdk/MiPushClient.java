// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk, a Xiaomi jar not on Maven): there is no MiPush
// service here; registration and account binding are accepted and nothing is ever pushed.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "MiPush service not present: not registered");
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
    }
}
