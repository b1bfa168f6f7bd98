// Stand-in for Mob ShareSDK (cn.sharesdk, served only by Mob's own repository): no social platform is
// reachable here, so sign-in (showUser) answers onError "not authorised" and no client app is installed.
// Platform: one social platform; showUser() (sign-in and user info) ends in the listener's onError.
package cn.sharesdk.framework;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Whether the platform's own app is installed: never here. */
    public boolean isClientValid() {
        return false;
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR,
                    new IllegalStateException(getName() + " is not authorised (no social platform service)"));
        }
    }

    /** Content handed to ShareContentCustomizeCallback before a share. */
    public static class ShareParams {
    }
}
