// Stand-in for the JChat module's SharePreferenceManager (jiguang.chat.utils), which no registry
// serves: the chat's own settings (the IM account this device registered, the cached password and
// avatar path) in SharedPreferences opened by JGApplication.
package jiguang.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {
    private static final String REGISTER_NAME = "register_name";
    private static final String REGISTER_PASS = "register_pass";
    private static final String CACHED_PSW = "cached_psw";
    private static final String CACHED_AVATAR_PATH = "cached_avatar_path";

    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getRegistrName() {
        return sp.getString(REGISTER_NAME, null);
    }

    public static void setRegisterName(String name) {
        sp.edit().putString(REGISTER_NAME, name).apply();
    }

    public static String getRegistrPass() {
        return sp.getString(REGISTER_PASS, null);
    }

    public static void setRegistePass(String pass) {
        sp.edit().putString(REGISTER_PASS, pass).apply();
    }

    public static void setCachedPsw(String psw) {
        sp.edit().putString(CACHED_PSW, psw).apply();
    }

    public static void setCachedAvatarPath(String path) {
        sp.edit().putString(CACHED_AVATAR_PATH, path).apply();
    }
}
