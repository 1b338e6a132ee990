/*
 * Keeps login state and the current user's profile in SharedPreferences through SPUtils. uid and
 * token mark a login, and the profile JSON is stored under a key built from the uid.
 * postUpdateUserInfo fetches the profile from the server, stores it and announces it on EventBus,
 * so saveLoginState has to run first for the profile to land under the right key.
 */
package club.obberen.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import club.obberen.MyAppliaction;
import club.obberen.bean.User;
import club.obberen.utils.NetUtils;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class UserDao {
    /**
     * 判断当前用户是否已经登录
     *
     * @param context
     * @return
     */
    public static boolean isLogin(Context context){
        String uid=SPUtils.getFromsp(context,"uid");
        String token=SPUtils.getFromsp(context,"token");
        // Both values must be non-empty. TextUtils.isEmpty treats null and "" alike, so the empty
        // strings written by clearLoginState read as logged out.
        if (!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(token)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 用户登录成功后储存状态
     * @param context
     * @param uid
     * @param token
     */
    public static void saveLoginState(Context context,String uid,String token){
        SPUtils.saveTosp(context,"uid",uid);
        SPUtils.saveTosp(context,"token",token);
    }

    /**
     * 用户登出后清空本地存储
     * @param context
     */
    public static void clearLoginState(Context context){
        SPUtils.saveTosp(context,"uid","");
        SPUtils.saveTosp(context,"token","");
    }

    /**
     * 获取保存在本地的当前用户资料
     * @param context
     * @return
     */
    public static User getCurrentUser(Context context){
        String uid = SPUtils.getFromsp(context, "uid");
        // The key is "user_" plus the stored uid, for example uid 42 gives "user_42". The profile
        // is read through the application context, not the one passed in, and null is returned
        // when nothing is stored under that key.
        String userString = SPUtils.getFromsp(MyAppliaction.getContext(), "user_" + uid);
        User user=null;
        if (!TextUtils.isEmpty(userString)) {
            Gson gson=new Gson();
            user = gson.fromJson(userString,User.class);
        }
        return user;
    }

    public static void saveUser(Context context,String userinfo){
        String uid = SPUtils.getFromsp(context, "uid");
        // The profile is keyed by the uid saved at call time, so getCurrentUser finds it only
        // under that same uid.
        SPUtils.saveTosp(context,"user_"+uid,userinfo);
    }

    public static void postUpdateUserInfo() {
        HttpHeaders headers = NetUtils.getHeader(MyAppliaction.getContext());
        // Only success is handled here; when the request fails, the stored profile stays as it was
        // and no event is posted.
        OkGo.get(URLS.USER_DETAIL).headers(headers).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.d("UserDao", "获取用户资料" + s);
                Gson gson = new Gson();
                // The whole response body is parsed as a User, but the raw text s is what gets
                // stored, so getCurrentUser later parses exactly this text again.
                User user = gson.fromJson(s, User.class);
                if (user != null){
                    //解析成功，保存到本地
                    UserDao.saveUser(MyAppliaction.getContext(),s);
                    // Subscribers receive the newly parsed User object; no event is posted when
                    // parsing yields null.
                    EventBus.getDefault().post(user);
                    Log.d("UserDao", "获取用户资料成功并保存到本地,发布更新用户资料事件");
                }else{
                    Log.d("UserDao", "保存到本地失败");
                }
            }
        });
    }}
