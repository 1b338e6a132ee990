/*
 * Stand-in for Umeng's PlatformConfig (com.umeng.socialize), written for this app. The platform
 * keys are not used.
 */
package com.umeng.socialize;

public class PlatformConfig {

    /**
     * Umeng keeps these keys for logging in and sharing through WeChat and QQ; here they are
     * dropped.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
