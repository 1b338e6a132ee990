/*
 * Stand-in for the Qiniu Android SDK's ResponseInfo (com.qiniu.android.http), written for this
 * app: the outcome of one upload.
 */
package com.qiniu.android.http;

public class ResponseInfo {
    /** The HTTP status, or -1 when no reply came. */
    public final int statusCode;
    /** The reason of a failure, or null. */
    public final String error;

    /**
     * Every failure without a reply gets -1 here; the Qiniu SDK uses separate negative codes, such
     * as for timeouts.
     */
    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
