/*
 * Keeps a local greenDAO copy of the reference training plans matched to the server, with the
 * SharedPreferences flag "referPlan" recording whether the copy is complete. Each accessor reaches
 * the table through the DaoSession held by the Activity's MyAppliaction instance. initPlanData
 * checks the stored row count first. If the count is not 12, it wipes the table, clears the flag
 * and requests the full list. A worker thread then parses the reply, inserts each plan, updates
 * the wait dialog on the UI thread and sets the flag to "ok" as its last step.
 */
package club.obberen.dao;

import android.app.Activity;
import android.util.Log;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessReferPlan;
import club.obberen.bean.FitnessReferPlanDao;
import club.obberen.utils.NetUtils;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;
import club.obberen.view.WaitDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.greendao.database.Database;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于初始化服务器上所有的参考训练计划，存储到本地
 */

public class MyFitnessReferPlanDao {

    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }

    public DaoSession getDaoSession(Activity activity){
        // The cast throws ClassCastException if the Activity's application is not MyAppliaction,
        // and every other method here depends on this one.
        MyAppliaction app = (MyAppliaction) activity.getApplication();
        return app.getDaoSession();
    }

    public FitnessReferPlanDao getReferPlanDao(Activity activity){
        return getDaoSession(activity).getFitnessReferPlanDao();
    }

    public long getPlanCount(final Activity activity){
        return getReferPlanDao(activity).count();
    }

    public List<FitnessReferPlan> getAllReferPlan(final Activity activity){
        // An unfiltered query, so the list holds every stored plan.
        List<FitnessReferPlan> list = getReferPlanDao(activity).queryBuilder().list();
        return list;
    }

    public void initPlanData(final Activity activity, final WaitDialog waitDialog) {
        long num = getPlanCount(activity);
        Log.d("MyFitnessReferPlanDao", "参考计划数量：" + num);
        // Exactly 12 rows counts as already initialised: the flag is set and no request is made.
        // Any other count, such as 0 on a first run or 7 after an interrupted load, takes the else
        // branch and reloads everything.
        if (num == 12) {
            Log.d("MyFitnessReferPlanDao", "参考计划保存。。");
            SPUtils.saveTosp(activity,"referPlan","ok");
        }else{
            // Deleting before the request means the inserts below start from an empty table, so
            // rows from an earlier partial load are not mixed with the new list.
            getReferPlanDao(activity).deleteAll();
            // The flag is emptied here and set to "ok" only after the last insert, so a reader
            // sees "ok" only once the table has been refilled; every failure path below leaves it
            // empty.
            SPUtils.saveTosp(activity,"referPlan","");
            HttpHeaders headers = NetUtils.getHeader(activity);
            OkGo.get(URLS.FITNESS_REFERPLAN_ALL)
                    .headers(headers)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(final String s, Call call, Response response) {
                            // Parsing and inserting run on a new thread instead of inside the
                            // callback, which is why each dialog update below is posted through
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jobj = new JSONObject(s);
                                        int code = jobj.getInt("code");
                                        // The value is unused, but org.json's getString throws
                                        // JSONException when "msg" is absent, so such a reply ends
                                        // in the catch below and stores nothing.
                                        jobj.getString("msg");
                                        String result = jobj.getString("result");
                                        // Only code 0 carries the plans; any other code stores
                                        // nothing and leaves the flag empty.
                                        if (code == 0) {
                                            Log.d("MyFitnessReferPlanDao", "数据请求成功");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    waitDialog.setMessage("数据初始化中......\n健身计划请求完成");
                                                }
                                            });
                                        } else {
                                            return;
                                        }
                                        Gson gson = new Gson();
                                        // Gson reads the result text as a JSON array of
                                        // FitnessReferPlan; the anonymous TypeToken subclass keeps
                                        // the element type that generic erasure would otherwise
                                        // lose.
                                        List<FitnessReferPlan> fitnessReferPlans = gson.fromJson(result, new TypeToken<List<FitnessReferPlan>>() {
                                        }.getType());
                                        Log.d("MyFitnessReferPlanDao", "解析参考计划数量：" + fitnessReferPlans.size());
                                        for (FitnessReferPlan plan : fitnessReferPlans) {
                                            // Plans are inserted one by one, looking up the DAO
                                            // through the application's session on each pass.
                                            getReferPlanDao(activity).insert(plan);
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitDialog.setMessage("数据初始化中......\n健身计划初始化完成");
                                            }
                                        });
                                        // The count is read back after the inserts so the log
                                        // shows the stored total before the flag is set.
                                        Log.d("MyFitnessReferPlanDao", "插入成功：数据库中共有：" + getPlanCount(activity));
                                        //////数据库存储完成
                                        SPUtils.saveTosp(activity, "referPlan", "ok");
                                    } catch (JSONException e) {
                                        // A body that is not JSON, or that lacks code, msg or
                                        // result, ends here with the table already emptied and the
                                        // flag still empty.
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Only logs the failure. The table and flag stay empty, so the next
                            // initPlanData call sees a count of 0, not 12, and requests again.
                            super.onError(call, response, e);
                            Log.d("MyFitnessReferPlanDao", "获取所有参考计划数据失败");
                        }
                    });
        }
    }
}
