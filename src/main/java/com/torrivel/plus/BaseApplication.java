/*
 * Application subclass that runs the chat application base's setup and then its own. It stores
 * itself as the static instance, reads the install channel through AppUtil, and then initialises
 * xUtils, Umeng analytics, Umeng share platform keys and LeanCloud, in that order.
 */
package com.torrivel.plus;

import com.avos.avoscloud.AVOSCloud;
import com.torrivel.plus.util.AppUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import jiguang.chat.application.JGApplication;

import org.xutils.x;

public class BaseApplication extends JGApplication {
    /**
     * Holds "0" until onCreate replaces it with the value from AppUtil.getChannel.
     */
    public static String channel = "0";
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        if (instance == null)
            instance = new BaseApplication();
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        channel = AppUtil.getChannel(BaseApplication.this);
        // xUtils needs the application context before any of its image, database or HTTP helpers
        // are used.
        x.Ext.init(this);
        x.Ext.setDebug(true);
        UMConfigure.init(this, 0, null);
        // The scenario type is set only after UMConfigure.init has run.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        //leancloud初始化
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
    }
}
