/*
 * Stand-in for the Qiniu Android SDK's UpCompletionHandler (com.qiniu.android.storage), written
 * for this app.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /**
     * Called on the main thread when an upload ends. response is the reply's JSON, or null when
     * none came.
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
