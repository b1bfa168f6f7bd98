// Stand-in for Mob ShareSDK (cn.sharesdk, served only by Mob's own repository): no social platform is
// reachable here, so sign-in (showUser) answers onError "not authorised" and no client app is installed.
// PlatformDb: the stored sign-in data of a platform (empty until a sign-in succeeds, which never happens here).
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> data = new HashMap<>();

    void clear() {
        data.clear();
    }

    public String exportData() {
        return new JSONObject(data).toString();
    }

    public String getUserGender() {
        return data.get("gender");
    }

    public String getUserName() {
        return data.get("nickname");
    }

    public String getUserIcon() {
        return data.get("icon");
    }

    public String getToken() {
        return data.get("token");
    }

    public String getUserId() {
        return data.get("userID");
    }
}
