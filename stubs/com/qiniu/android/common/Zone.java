/*
 * Stand-in for the Qiniu Android SDK's Zone (com.qiniu.android.common), written for this app. The
 * upload host is fixed in UploadManager, so a zone carries nothing.
 */
package com.qiniu.android.common;

public class Zone {
    /**
     * Qiniu's auto zone looks up the upload host for the token's bucket; this one is empty.
     */
    public static final Zone httpAutoZone = new Zone();
}
