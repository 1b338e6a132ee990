/*
 * Stand-in for Umeng's analytics MobclickAgent (com.umeng.analytics), written for this app. No
 * analytics service is reached; the calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Umeng's agent starts session and page timing here and sends the data on; this one records
     * nothing.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
