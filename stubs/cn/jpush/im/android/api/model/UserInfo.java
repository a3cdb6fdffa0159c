// Stand-in for the JMessage SDK's model.UserInfo (cn.jpush.im.android.api.model), which no
// registry serves: the signed-in IM user.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    private final String userName;
    private final String appKey;
    private final File avatarFile;

    public UserInfo(String userName, String appKey, File avatarFile) {
        this.userName = userName;
        this.appKey = appKey;
        this.avatarFile = avatarFile;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The user's avatar on this device, null when the user has none. */
    public File getAvatarFile() {
        return avatarFile;
    }
}
