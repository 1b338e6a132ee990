/*
 * Stand-in for OkGo 2.x's request base class (com.lzy.okgo.request), written for this app. Sends
 * the request through OkGo's shared OkHttp client and reports to the callback on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * R is the concrete request type, so the chained setters keep it.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    /**
     * Sets the HTTP method and body.
     */
    protected abstract Request.Builder method(Request.Builder builder);

    /**
     * Sends the request in the background. A request that gets no reply is sent again up to the
     * configured retry count.
     */
    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        final Handler handler = new Handler(Looper.getMainLooper());
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        Request request = method(builder).build();
        okGo.log(request.method() + " " + url);

        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int retried;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retried < okGo.getRetryCount() && !call.isCanceled()) {
                    retried++;
                    okGo.log("retry " + retried + " " + url);
                    call.clone().enqueue(this);
                    return;
                }
                okGo.log("failed " + url + ": " + e);
                deliverError(handler, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                okGo.log(response.code() + " " + url);
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(handler, callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    deliverError(handler, callback, call, response,
                            new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, call, response);
                    }
                });
            }
        });
    }

    private static void deliverError(Handler handler, final StringCallback callback, final Call call,
                                     final Response response, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}
