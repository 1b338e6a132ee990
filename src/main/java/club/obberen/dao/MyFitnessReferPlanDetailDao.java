/*
 * Keeps a local greenDAO copy of the reference plan details matched to the server, using the
 * SharedPreferences flag "planDetail" to mark a complete copy. All table access goes through the
 * DaoSession held by the Activity's MyAppliaction. initPlanDetailData treats a stored count of 428
 * as complete. Any other count clears the table and the flag and fetches the whole list. A worker
 * thread parses and inserts the rows, reports progress on the wait dialog through the UI thread,
 * and writes "ok" only after every insert.
 */
package club.obberen.dao;

import android.app.Activity;
import android.util.Log;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessReferPlanDetail;
import club.obberen.bean.FitnessReferPlanDetailDao;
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
 * 描述：用于初始化服务器上所有的参考训练计划详情,存储到本地
 */

public class MyFitnessReferPlanDetailDao {

    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }

    public DaoSession getDaoSession(Activity activity){
        // Throws ClassCastException when the Activity's application is not MyAppliaction; the DAO,
        // count and database accessors all rely on this lookup.
        MyAppliaction app = (MyAppliaction) activity.getApplication();
        return app.getDaoSession();
    }

    public FitnessReferPlanDetailDao getReferPlanDetailDao(Activity activity){
        return getDaoSession(activity).getFitnessReferPlanDetailDao();
    }

    public long getPlanDetailCount(final Activity activity){
        return getReferPlanDetailDao(activity).count();
    }

    public void initPlanDetailData(final Activity activity,final WaitDialog waitDialog){
        long num = getPlanDetailCount(activity);

        Log.d("ReferPlanDetailDao","参考计划详情数量："+num);

        // Only a count of exactly 428 skips the request. For example, 0 on a first install or 300
        // after an interrupted load both lead to a full delete and reload.
        if (num==428){
            //数据库中已经存在计划详情数据
            SPUtils.saveTosp(activity,"planDetail","ok");
        }else {
            //数据库中不存在计划详情数据
            getReferPlanDetailDao(activity).deleteAll();
            // Clearing the flag before the request, and setting it only at the end of the worker
            // thread, means "ok" is never seen while the table is empty or half-filled; any
            // failure below leaves it empty.
            SPUtils.saveTosp(activity,"planDetail","");
            HttpHeaders headers=NetUtils.getHeader(activity);
            OkGo.get(URLS.FITNESS_REFERPLAN_DETAIL_ALL)
                    .headers(headers)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(final String s, Call call, Response response) {
                            // The reply is handled on a new thread, so the dialog must be updated
                            // through runOnUiThread instead of being touched directly.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jobj=new JSONObject(s);
                                        int code=jobj.getInt("code");
                                        // The result is discarded, but the call still requires a
                                        // "msg" key; without it org.json throws JSONException and
                                        // the catch below runs before anything is stored.
                                        jobj.getString("msg");
                                        String result=jobj.getString("result");

                                        // Only code 0 carries the details; any other code stores
                                        // nothing and leaves the flag empty.
                                        if (code==0){
                                            Log.d("ReferPlanDetailDao","数据请求成功");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    waitDialog.setMessage("数据初始化中......\n计划详情请求成功");
                                                }
                                            });
                                        }else {
                                            return;
                                        }

                                        Gson gson=new Gson();
                                        // The TypeToken carries the List element type past
                                        // erasure, so Gson builds FitnessReferPlanDetail objects
                                        // from the result text, which must hold a JSON array.
                                        List<FitnessReferPlanDetail> fitnessReferPlanDetails=gson.fromJson(result, new TypeToken<List<FitnessReferPlanDetail>>() {}.getType());
                                        Log.d("ReferPlanDetailDao","解析参考计划详情数量："+fitnessReferPlanDetails.size());

                                        for (FitnessReferPlanDetail fitnessReferPlanDetail:fitnessReferPlanDetails){
                                            // Each detail is inserted separately, looking up the
                                            // DAO through the application's session every time.
                                            getReferPlanDetailDao(activity).insert(fitnessReferPlanDetail);
                                        }

                                        activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    waitDialog.setMessage("数据初始化中......\n计划详情初始化完成");
                                                }
                                            });

                                        // Reading the count back logs how many rows the table
                                        // holds before the flag is marked complete.
                                        Log.d("PlanDetailDao","插入成功：数据库中共有："+getPlanDetailCount(activity));
                                        //////数据库储存完成
                                        SPUtils.saveTosp(activity,"planDetail","ok");
                                    } catch (JSONException e) {
                                        // Malformed JSON, or a missing code, msg or result key,
                                        // lands here, leaving the emptied table and the empty flag
                                        // as they are.
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Failure is only logged. With the table left at 0 rows, the next call
                            // to initPlanDetailData will request the details again.
                            super.onError(call, response, e);
                            Log.d("ReferPlanDetailDao","获取所有参考计划详情数据失败");
                        }
                    });
        }
    }



}
