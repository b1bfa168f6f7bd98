// Stand-in for Mob ShareSDK (cn.sharesdk, served only by Mob's own repository): no social platform is
// reachable here, so sign-in (showUser) answers onError "not authorised" and no client app is installed.
// Wechat: that platform, known by NAME.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
