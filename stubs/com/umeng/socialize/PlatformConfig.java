/*
 * Stand-in for Umeng share's platform keys (com.umeng.umsdk:share-core is not served here).
 * It keeps nothing.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
