// Stand-in for the JChat module's JGApplication (jiguang.chat.application), which no registry
// serves: the Application the app's BaseApplication extends. On start it opens what the chat
// stand-ins keep on this device: the IM accounts (JMessageClient) and the chat preferences
// (SharePreferenceManager).
package jiguang.chat.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;
import jiguang.chat.utils.SharePreferenceManager;

public class JGApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SharePreferenceManager.init(context, "JChat_configs");
        JMessageClient.init(context);
    }

    /** The application context, null before onCreate. */
    public static Context getContext() {
        return context;
    }
}
