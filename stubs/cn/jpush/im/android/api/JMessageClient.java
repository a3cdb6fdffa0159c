// Stand-in for the JMessage SDK's JMessageClient (cn.jpush.im.android.api), which no registry
// serves. Plain stand-in for the IM service: accounts live on this device (SharedPreferences
// "jmessage_accounts", name -> password), register adds one, login checks one and makes it the
// current user. The app key is the manifest's JPUSH_APPKEY meta-data, or the package name when
// there is none. Callbacks come on the main thread after the call has returned.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    public static final int OK = 0;
    public static final int NOT_INITIALIZED = 871300;
    public static final int INVALID_NAME_OR_PASSWORD = 871301;
    public static final int USER_NOT_EXIST = 801003;
    public static final int WRONG_PASSWORD = 801004;
    public static final int USER_EXIST = 898001;

    private static SharedPreferences accounts;
    private static String appKey;
    private static UserInfo myInfo;

    /** Opens the accounts of this device; the app's JGApplication calls it when it starts. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        accounts = app.getSharedPreferences("jmessage_accounts", Context.MODE_PRIVATE);
        appKey = app.getPackageName();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && !TextUtils.isEmpty(info.metaData.getString("JPUSH_APPKEY"))) {
                appKey = info.metaData.getString("JPUSH_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void register(String userName, String password, BasicCallback callback) {
        int code;
        if (accounts == null) {
            code = NOT_INITIALIZED;
        } else if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            code = INVALID_NAME_OR_PASSWORD;
        } else if (accounts.contains(userName)) {
            code = USER_EXIST;
        } else {
            accounts.edit().putString(userName, password).apply();
            code = OK;
        }
        answer(callback, code);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        int code;
        if (accounts == null) {
            code = NOT_INITIALIZED;
        } else if (TextUtils.isEmpty(userName) || !accounts.contains(userName)) {
            code = USER_NOT_EXIST;
        } else if (!accounts.getString(userName, "").equals(password)) {
            code = WRONG_PASSWORD;
        } else {
            myInfo = new UserInfo(userName, appKey, null);
            code = OK;
        }
        answer(callback, code);
    }

    /** The signed-in user, null before a successful login. */
    public static UserInfo getMyInfo() {
        return myInfo;
    }

    private static void answer(final BasicCallback callback, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message(code));
            }
        });
    }

    private static String message(int code) {
        switch (code) {
            case OK:
                return "Success";
            case NOT_INITIALIZED:
                return "JMessageClient is not initialized";
            case INVALID_NAME_OR_PASSWORD:
                return "Invalid username or password";
            case USER_NOT_EXIST:
                return "User not exist";
            case WRONG_PASSWORD:
                return "Invalid password";
            case USER_EXIST:
                return "User exist";
            default:
                return "Error " + code;
        }
    }
}
