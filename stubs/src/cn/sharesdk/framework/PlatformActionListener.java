// Stand-in for Mob ShareSDK (cn.sharesdk, served only by Mob's own repository): no social platform is
// reachable here, so sign-in (showUser) answers onError "not authorised" and no client app is installed.
// PlatformActionListener: the result of a platform action.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
