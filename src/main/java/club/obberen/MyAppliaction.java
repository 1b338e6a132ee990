/*
 * Sets up process-wide services once, when the app process starts: the Umeng share API and
 * analytics debug mode, OkGo networking, the image loader, a greenDAO session over "sportnote-db",
 * and share platform keys. Static fields hold the application context, the DAO session and a map
 * of refresh flags, so other classes can reach them without a Context. These fields have values
 * only after onCreate has run.
 */
package club.obberen;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import club.obberen.bean.DaoMaster;
import club.obberen.bean.DaoSession;

import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class MyAppliaction extends Application {
    private static DaoSession daoSession;

    public static boolean shouldUpdate = true;

    /**
     * Shared map from an integer key to a refresh flag. getRefreshMap returns this same instance,
     * so callers change it in place, and resetRefreshMap empties it.
     */
    public static Map<Integer, Boolean> refreshMap = new HashMap<>();

    public MyAppliaction() {
    }

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init steps, so getContext gives the long-lived application context.
        context = getApplicationContext();
        UMShareAPI.get(this);
        MobclickAgent.setDebugMode(true);

        //配置网络
        initOkGo();

        initImageLoader();

        //配置数据库
        initGreenDao();

        configUmengShare();
    }

    private void initOkGo() {
        // Init comes before getInstance so that the global settings below are applied to a library
        // that is already set up.
        OkGo.init(this);

        try {
            // Each request retries up to 3 times and times out after 3000 ms on connect, read and
            // write. An exception here is only printed, and startup continues.
            OkGo.getInstance().debug("OkGo", Level.INFO, true)
                    .setRetryCount(3)    //全局的超时重试次数
                    .setConnectTimeout(3000)  //全局的连接超时时间
                    .setReadTimeOut(3000)  //全局的读取超时时间
                    .setWriteTimeOut(3000);  //全局的写入超时时间
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initImageLoader() {
        // Five threads run at below-normal priority. Memory cache is 2 MB with frequency-limited
        // eviction. Disk cache is 50 MB or 100 files, named by MD5. The newest queued task runs
        // first, and downloads time out after 5000 ms to connect and 30000 ms to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // ImageLoader must be initialised before any display call elsewhere.
        ImageLoader.getInstance().init(config);
    }

    private void initGreenDao() {
        /** * Helper用于管理数据库创建和版本管理 */
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "sportnote-db");
        SQLiteDatabase db = helper.getWritableDatabase();
        /** * DaoMaster想要获取Session对象做数据库的身份操作 （对数据库的操作） */
        DaoMaster daoMaster = new DaoMaster(db);
        // The single session for the process; getDaoSession returns null until this line has run.
        daoSession = daoMaster.newSession();
    }

    /**
     * Registers app id and secret pairs for two share platforms with the Umeng share SDK, before
     * any share is made.
     */
    public void configUmengShare() {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        //QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static Map<Integer, Boolean> getRefreshMap() {
        return refreshMap;
    }

    /**
     * Empties the shared map in place, so every holder of the reference sees it empty.
     */
    public static void resetRefreshMap() {
        refreshMap.clear();
    }


    public static Context getContext() {
        return context;
    }
}
