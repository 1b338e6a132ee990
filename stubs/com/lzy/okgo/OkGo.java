/*
 * Stand-in for the OkGo 2.x HTTP library (com.lzy.okgo), written for this app. Only the members the
 * app calls; requests go through one shared OkHttp 3 client.
 */
package com.lzy.okgo;

import android.app.Application;
import android.util.Log;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

/**
 * Entry point: global settings and the factory for requests.
 */
public class OkGo {
    private static OkGo instance;

    private OkHttpClient client;
    private int retryCount;
    private long connectTimeout = 10000;
    private long readTimeout = 10000;
    private long writeTimeout = 10000;
    private String debugTag;

    private OkGo() {
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static void init(Application app) {
        getInstance();
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * Turns on a log line per request and per reply under the given tag.
     */
    public OkGo debug(String tag, Level level, boolean isPrintException) {
        // The level and isPrintException arguments are ignored, and only a short line per request
        // and reply is written, while OkGo installs a logging interceptor that prints at that
        // level.
        debugTag = tag;
        return this;
    }

    /**
     * How often a request that failed to get a reply is sent again.
     */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public synchronized OkGo setConnectTimeout(long milliseconds) {
        connectTimeout = milliseconds;
        client = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long milliseconds) {
        readTimeout = milliseconds;
        client = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long milliseconds) {
        writeTimeout = milliseconds;
        client = null;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    public void log(String msg) {
        if (debugTag != null) {
            Log.d(debugTag, msg);
        }
    }
}
