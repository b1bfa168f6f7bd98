// Stand-in for Huawei Push 2.x (com.huawei.android.pushagent.api, a Huawei jar not on Maven): the
// receiver base class apps extend; see PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
