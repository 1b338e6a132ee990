/*
 * Stand-in for OkGo 2.x's StringCallback (com.lzy.okgo.callback), written for this app. Both
 * methods are called on the Android main thread.
 */
package com.lzy.okgo.callback;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    /**
     * The reply body of a request answered with a 2xx status.
     */
    public abstract void onSuccess(String s, Call call, Response response);

    /**
     * A request that failed, or was answered with another status. response is null when no reply
     * came.
     */
    public void onError(Call call, Response response, Exception e) {
        Log.d("OkGo", "request failed: " + e);
    }
}
