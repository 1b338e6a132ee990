/*
 * Reports whether the device has a connected active network, asking the system ConnectivityManager
 * and answering false whenever that service is absent.
 */
package club.obberen.utils.github;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关工具类
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and that case also yields
        // false.
        return info != null && info.isConnected();
    }
}
