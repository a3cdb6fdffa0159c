// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize), which no registry serves: keeps
// the app ids of the platforms. This stand-in shares through the platforms' apps and uses no id.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<String, String[]> configs = new HashMap<>();

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[]{appId, appKey});
    }

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[]{appId, appSecret});
    }
}
