/*
 * Stand-in for Umeng's UMShareAPI (com.umeng.socialize), written for this app. No social service
 * is reached.
 */
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }
}
