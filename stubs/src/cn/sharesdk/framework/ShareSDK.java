// Stand-in for Mob ShareSDK (cn.sharesdk, served only by Mob's own repository): no social platform is
// reachable here, so sign-in (showUser) answers onError "not authorised" and no client app is installed.
// ShareSDK: the entry point that hands out the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            Platform[] all = {new SinaWeibo(), new QQ(), new QZone(), new Wechat(), new WechatMoments()};
            for (Platform platform : all) {
                platforms.put(platform.getName(), platform);
            }
        }
    }

    public static synchronized void stopSDK(Context context) {
    }

    /** Forgets every platform's stored sign-in data. */
    public static synchronized void deleteCache() {
        for (Platform platform : platforms.values()) {
            platform.getDb().clear();
        }
    }

    /** The platform of that name, or null (also before initSDK). */
    public static synchronized Platform getPlatform(String name) {
        return platforms.get(name);
    }
}
