/*
 * Builds the authentication headers for API requests from the uid and token saved in
 * SharedPreferences.
 */
package club.obberen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.model.HttpHeaders;

/**
 * 网络请求辅助类
 */
public class NetUtils {

    /**
     * 获取需要验证的头
     * @return
     */
    public static HttpHeaders getHeader(Context context){
        HttpHeaders headers = new HttpHeaders();
        String uid = SPUtils.getFromsp(context, "uid");
        String token = SPUtils.getFromsp(context, "token");
        // Missing values are only logged; both headers are still set, possibly to null, and the
        // request goes out regardless.
        if(TextUtils.isEmpty(uid)||TextUtils.isEmpty(token)){
            Log.d("NetUtils", "uid或token为空");
        }
        headers.put("uid", uid);
        headers.put("token", token);

        return headers;
    }
}
