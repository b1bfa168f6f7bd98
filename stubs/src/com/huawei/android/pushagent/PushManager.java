// Stand-in for Huawei Push 2.x (com.huawei.android.pushagent, a Huawei jar not on Maven): there is no
// Huawei push service on this device, so a token request gets no answer (onToken is never called).
package com.huawei.android.pushagent;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void requestToken(Context context) {
        Log.i("PushManager", "Huawei push service not present: no token");
    }
}
