/*
 * Keeps the local table of training actions filled from the server and tracks this with an
 * "action" flag in shared preferences. initActionData checks the row count: exactly 192 rows sets
 * the flag to "ok" and stops. Any other count empties the table, clears the flag and sends a GET
 * for all actions. The response is parsed and inserted on a new background thread, progress text
 * is posted to the wait dialog on the UI thread, and the flag becomes "ok" only after every
 * insert. The DAO helpers all take their session from the static MyAppliaction.getDaoSession().
 */
package club.obberen.dao;

import android.app.Activity;
import android.util.Log;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessActionDao;
import club.obberen.utils.NetUtils;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;
import club.obberen.view.WaitDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.greendao.database.Database;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFitnessActionDao {
    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }
    public  DaoSession getDaoSession(Activity activity){
        MyAppliaction app=(MyAppliaction)activity.getApplication();
        return MyAppliaction.getDaoSession();
    }
    public FitnessActionDao getActionDao(Activity activity){
        return getDaoSession(activity).getFitnessActionDao();
    }
    public long getActionCount(Activity activity){
        return getActionDao(activity).count();
    }

    /**
     * 初始化动作库，如果数据库中动作库的数量不为192个，就重新拉取存储
     * @param activity 上下文
     * @param waitDialog 等待框，用来表示初始化的进度
     */
    public void initActionData(final Activity activity, final WaitDialog waitDialog){
        long count = getActionCount(activity);
        Log.d("MyFitnessActionDao","训练动作总数"+count);
        // Only an exact count of 192 counts as done, so a table with more rows or fewer rows is
        // reloaded in full.
        if (count==192){//总共有192个运动动作，一次性初始化完毕
            SPUtils.saveTosp(activity,"action","ok");
            return;
        }else{
            // The table is emptied before the request, so new rows are never mixed with a partial
            // old set. The flag stays empty unless the whole load below succeeds.
            getActionDao(activity).deleteAll();
            SPUtils.saveTosp(activity,"action","");
        }
        HttpHeaders headers = NetUtils.getHeader(activity);

        ((GetRequest) OkGo.get(URLS.FITNESS_ACTION_ALL).headers(headers))
                .execute(new StringCallback() {
                    // Parsing and the row-by-row inserts run on their own thread. The dialog text
                    // is posted back with runOnUiThread because Android views may only be changed
                    // on the UI thread.
                    @Override
                    public void onSuccess(final String s, Call call, Response response) {
                        //开始运行一个线程：解析请求得到的json数据，更新等待框提示，保存动作数据到数据库

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //解析返回的json串
                                    JSONObject jobj=new JSONObject(s);
                                    // A missing "code", "msg" or "result" key throws
                                    // JSONException, which is caught below. In that case nothing
                                    // is stored and the flag stays empty.
                                    int code= jobj.getInt("code");
                                    jobj.getString("msg");
                                    String result = jobj.getString("result");

                                    // Only code 0 carries the action list; any other code
                                    // stores nothing and leaves the flag empty.
                                    if (code == 0) {
                                        Log.d("MyFitnessActionDao", "数据请求成功");
                                        //在主线程更新等待框提示
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitDialog.setMessage("数据初始化中......\n训练动作请求完成");
                                            }
                                        });
                                    } else {
                                        return;
                                    }

                                    //使用gson解析json字符串数据
                                    Gson gson = new Gson();
                                    // A TypeToken carries the generic List<FitnessAction> type,
                                    // which Gson needs to build a typed list.
                                    List<FitnessAction> actionlist = gson.fromJson(result, new TypeToken<List<FitnessAction>>() {}.getType());

                                    FitnessAction fitnessAction;
                                    Log.d("MyFitnessActionDao","解析动作数量："+actionlist.size());
                                    //把data中的所有数据插入到数据库
                                    for (int i=0;i<actionlist.size();i++){
                                        fitnessAction = actionlist.get(i);
                                        // Each action is inserted separately, not in one
                                        // transaction.
                                        MyFitnessActionDao.this.getActionDao(activity).insert(fitnessAction);
                                    }
                                    Log.d("MyFitnessActionDao","插入成功：数据库中共有："+MyFitnessActionDao.this.getActionCount(activity));
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitDialog.setMessage("数据初始化中......\n训练动作初始化完毕");
                                        }
                                    });
                                    // Set last, so "ok" means the request, the parse and all
                                    // inserts finished.
                                    SPUtils.saveTosp(activity,"action","ok");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.d("MyFitnessActionDao","获取所有动作数据失败");

                    }
                });
    }

}
