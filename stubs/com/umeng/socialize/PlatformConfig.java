/*
 * Stand-in for Umeng share's platform keys (com.umeng.umsdk:share-core is not served here).
 * It keeps the keys it is given.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    public static final Map<String, String[]> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[] {appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[] {appId, appKey});
    }
}
