/*
 * Reads and writes string values in one private SharedPreferences file, "sportnote-data", which
 * holds the uid, auth token and cached upload token that NetUtils and CommonUtils use.
 */
package club.obberen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreferences辅助类
 */
public class SPUtils {

        public static void saveTosp(Context context, String key, String value) {
                SharedPreferences sp = context.getSharedPreferences(
                        "sportnote-data", Context.MODE_PRIVATE);
                // commit writes synchronously, so the value is stored when this returns.
                sp.edit().putString(key, value).commit();
        }

        public static String getLevelFromsp(Context context, String key) {
                SharedPreferences sp=context.getSharedPreferences( "sportnote-data", Context.MODE_PRIVATE);
                // Returns the fixed default "1-1(E)" when the key is absent.
                String s = sp.getString(key, "1-1(E)");
                return s;
        }

        public static String getFromsp(Context context, String key) {

                String s = null;
                // A null context and a missing key both yield null.
                if (context != null) {
                        SharedPreferences sp = context.getSharedPreferences(
                                "sportnote-data", Context.MODE_PRIVATE);
                        s = sp.getString(key, null);
                }
                return s;
        }

        /**
         * 快捷方法获取用户id
         * @return
         */
        public static int getUid(Context context){
                String uid = context == null ? null : getFromsp(context, "uid");
                // Returns -1 when no uid is stored; a stored non-numeric value makes parseInt
                // throw NumberFormatException.
                return uid == null ? -1 : Integer.parseInt(uid);
        }

}
