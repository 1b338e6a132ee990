/*
 * Stand-in for the Qiniu Android SDK's UploadManager (com.qiniu.android.storage), written for this
 * app: posts the file as a form (token, key, file) over OkHttp to the upload host.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {
    public static final String UPLOAD_HOST = "http://upload.qiniup.com/";

    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Uploads the file under the key. options are not used.
     */
    public void put(String filePath, final String key, String token, final UpCompletionHandler completionHandler,
                    Object options) {
        // A null token or file path throws here; the Qiniu SDK instead reports invalid or empty
        // input to the handler with an error code.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The file goes up in one form post with no retry, whereas the Qiniu SDK retries failed
        // requests and uploads large files in blocks.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("key", key)
                .addFormDataPart("file", key,
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath)))
                .build();
        Request request = new Request.Builder().url(UPLOAD_HOST).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, completionHandler, key, new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                JSONObject json = null;
                String error = null;
                try {
                    json = new JSONObject(response.body().string());
                    if (!response.isSuccessful()) {
                        error = json.optString("error", response.message());
                    }
                } catch (IOException | JSONException e) {
                    error = e.toString();
                } finally {
                    response.close();
                }
                deliver(handler, completionHandler, key, new ResponseInfo(code, error), json);
            }
        });
    }

    private static void deliver(Handler handler, final UpCompletionHandler completionHandler, final String key,
                                final ResponseInfo info, final JSONObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                completionHandler.complete(key, info, json);
            }
        });
    }
}
