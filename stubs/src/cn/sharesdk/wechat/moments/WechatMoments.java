// Stand-in for Mob ShareSDK (cn.sharesdk, served only by Mob's own repository): no social platform is
// reachable here, so sign-in (showUser) answers onError "not authorised" and no client app is installed.
// WechatMoments: that platform, known by NAME.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
