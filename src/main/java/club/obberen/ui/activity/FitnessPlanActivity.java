/*
 * Shows the signed-in user's weekly training plan as a seven-row list, one row per day id 1–7, and
 * lets the user refresh it, save it to the server and copy today's part into a separate local
 * table. Loading starts in onCreate: the maps are seeded, the adapter is attached, and updateData
 * reads the local database on a worker thread, falling back to fetchPlanDataFromServer only on
 * first load when no local rows exist. Every load path regroups the plans into dataMap on the UI
 * thread and then notifies the adapter, which reads dataMap for each row. Pull-to-refresh always
 * goes to the server, while the event sent after a reference plan is chosen reloads only from the
 * database. The counters beginSize, isSetedReferPlan and isUploaded together decide whether
 * leaving the screen asks for confirmation.
 */
package club.obberen.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.MyAppliaction;
import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessPlanDao;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.bean.FitnessTodayPlanDao;
import club.obberen.dao.MyFitnessPlanDao;
import club.obberen.dao.MyTodayPlanDao;
import club.obberen.ui.activity.fitness.PlanDetailActivity;
import club.obberen.ui.activity.fitness.ReferPlanActivity;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.EventConstants;
import club.obberen.utils.NetUtils;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.github.SizeUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ldoublem.loadingviewlib.LVCircularCD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh listener so that a swipe gesture on srlRefresh calls onRefresh.
 */
public class FitnessPlanActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lv_fitness_plan)
    ListView lvFitnessPlan;
    @BindView(R.id.lv_circular_ring)
    LVCircularCD lvCircular;
    @BindView(R.id.tv_fitness_plan)
    TextView tvFitnessPlan;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout srlRefresh;
    @BindView(R.id.btn_refer_plan)
    Button btnReferPlan;

    /**
     * Assigned on updateData's worker thread, and the server-fetch path later deletes and inserts
     * through this same instance.
     */
    private FitnessPlanDao planDao;
    /**
     * Maps day ids 1 to 7 to the row labels; it is used both for row titles and for the label
     * passed to the detail screen.
     */
    private Map<Integer, String> map;
    /**
     * Maps day ids to that day's plans. All seven keys are added once and their lists are only
     * cleared in place, so getCount in the adapters is always 7.
     */
    private Map<Integer, List<FitnessPlan>> dataMap;
    /**
     * The last full list read from the database or parsed from the server; it is the list uploaded
     * and the list that checkChange compares.
     */
    private List<FitnessPlan> planList;
    private PlanAdapterNew adapter;

    /**
     * -1 means no baseline yet; the first updateData run records the local row count here, and
     * checkChange compares later sizes against it.
     */
    private int beginSize=-1;


    /**
     * Set when the reference-plan event arrives, so back press warns even if the plan count did
     * not change.
     */
    boolean isSetedReferPlan = false;

    /**
     * Set from the upload response code; once true, checkChange reports no unsaved change.
     */
    boolean isUploaded = false;


    /**
     * Pauses the analytics session; paired with the resume call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d("FitnessPlanActivity", "onPause执行了");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.d("FitnessPlanActivity", "onResume执行了");
    }


    /**
     * The order matters: views must be bound before use, prepareData must build dataMap before
     * initView attaches the adapter that reads it, and the adapter must exist before updateData's
     * UI callback calls notifyDataSetChanged.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_plan);
        ButterKnife.bind(this);
        prepareData();
        initToolbar();
        initView();
        updateData(true);
        EventBus.getDefault().register(this);
        Log.d("FitnessPlanActivity", "onCreate执行了");
    }

    /**
     * Unregisters to match the registration in onCreate, so the bus stops delivering events to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Plans must carry a dayId from 1 to 7, because the load paths call dataMap.get(dayId).add and
     * only these keys exist.
     */
    private void prepareData() {
        // 初始化dayId与dayname的映射
        map = new HashMap<>();
        dataMap = new HashMap<>();

        map.put(1, "周一");
        map.put(2, "周二");
        map.put(3, "周三");
        map.put(4, "周四");
        map.put(5, "周五");
        map.put(6, "周六");
        map.put(7, "周日");

        dataMap.put(1, new ArrayList<FitnessPlan>());
        dataMap.put(2, new ArrayList<FitnessPlan>());
        dataMap.put(3, new ArrayList<FitnessPlan>());
        dataMap.put(4, new ArrayList<FitnessPlan>());
        dataMap.put(5, new ArrayList<FitnessPlan>());
        dataMap.put(6, new ArrayList<FitnessPlan>());
        dataMap.put(7, new ArrayList<FitnessPlan>());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fitness_plan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the favourite item is handled here; it opens the reference plan screen, and every other
     * item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_favourite:
                Intent intent = new Intent(this, ReferPlanActivity.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Receives every Long posted on the bus; longValue compares the numbers rather than the boxed
     * references. It reloads from the database only (ifNet false) and marks the plan as changed so
     * back press asks for confirmation.
     */
    @Subscribe
    public void updateReferPlan(Long event) {
        if (event.longValue() == EventConstants.UPDATE_AFTER_REFER_PLAN.longValue()) {
            isSetedReferPlan = true;
            srlRefresh.setRefreshing(true);
            updateData(false);
        }
    }

    /**
     * 从数据库中读取训练计划, 如果本地没有则启用网络
     */
    private void updateData(final boolean ifNet) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The DAO is created and the query is run on this worker thread so the database
                // read stays off the UI thread.
                planDao = new MyFitnessPlanDao().getPlanDao(FitnessPlanActivity.this);
                // The uid is stored as a string in shared preferences; parseInt throws if it is
                // missing or not numeric.
                int uid = Integer.parseInt(SPUtils.getFromsp(MyAppliaction.getContext(), "uid"));
                planList = planDao.queryBuilder().where(FitnessPlanDao.Properties.Uid.eq(uid)).list();

                // The baseline is captured only on the first call, so a later reload after a
                // reference plan keeps the original count. For example, 5 local rows give
                // beginSize 5, and that value stays even after a reload returns 7.
                if(beginSize==-1){
                    beginSize=planList!=null?planList.size():0;
                }
                if (planList != null && planList.size() > 0) {
                    Log.d("FitnessPlanActivity", "本地有训练计划数据");
                    // Captured as a final local so the UI runnable works on this list even if
                    // planList is reassigned later.
                    final List<FitnessPlan> plans = planList;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The day map is read by the adapter, so it changes on the UI thread.
                            resetDatamap();
                            // Groups the plans by day; within a day they keep the order the query
                            // returned them in.
                            for (FitnessPlan plan : plans) {
                                dataMap.get(plan.getDayId()).add(plan);
                            }
                            // Swaps the loading spinner for the list once data is ready.
                            lvCircular.stopAnim();
                            lvCircular.setVisibility(View.INVISIBLE);
                            lvFitnessPlan.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            if (srlRefresh.isRefreshing()) srlRefresh.setRefreshing(false);
                        }
                    });
                } else {
                    // Only the first load from onCreate may go to the network. On a reload with an
                    // empty table nothing on screen changes.
                    if (ifNet) {
                        Log.d("FitnessPlanActivity", "本地没有训练计划数据，需要联网");
                        fetchPlanDataFromServer();
                    }
                }
            }
        }).


                start();
    }


    /**
     * Issues a GET with the headers from NetUtils and expects a JSON body with code, msg and
     * result, where result is itself a JSON array string of FitnessPlan.
     */
    public void fetchPlanDataFromServer() {
        HttpHeaders header = NetUtils.getHeader(this);
        OkGo.<String>get(URLS.FITNESS_USER_PLAN).headers(header)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(final String body, Call call, Response response) {
                        // Parsing moves onto a new thread so the JSON work and the database writes
                        // stay off the callback thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jobj = new JSONObject(body);
                                    final int code = jobj.getInt("code");
                                    String msg = jobj.getString("msg");
                                    final String result = jobj.getString("result");
                                    // Code 0 means success; any other code clears every day so all
                                    // rows render as rest days.
                                    if (code == 0) {
                                        Log.d("MyFitnessReferPlanDao", "数据请求成功");

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Gson gson = new Gson();
                                                // Converts the result array into FitnessPlan objects
                                                // with a TypeToken, because a generic List type
                                                // cannot be passed as a plain class.
                                                planList = gson.fromJson(result, new TypeToken<List<FitnessPlan>>() {
                                                }.getType());
                                                Log.d("FitnessPlanActivity", "解析训练计划量：" + planList.size());
                                                // deleteAll removes every row in the plan table, not
                                                // just this uid's, before the server's plans are
                                                // inserted one by one.
                                                planDao.deleteAll();
                                                final List<FitnessPlan> plans = planList;
                                                for (FitnessPlan plan : plans) {
                                                    planDao.insert(plan);
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // As in updateData, the day map is rebuilt on the UI
                                                        // thread from the captured list, then the adapter is
                                                        // notified.
                                                        resetDatamap();
                                                        for (FitnessPlan plan : plans) {
                                                            dataMap.get(plan.getDayId()).add(plan);
                                                        }
                                                        lvCircular.stopAnim();
                                                        lvCircular.setVisibility(View.INVISIBLE);
                                                        lvFitnessPlan.setVisibility(View.VISIBLE);
                                                        adapter.notifyDataSetChanged();
                                                        if (srlRefresh.isRefreshing())
                                                            srlRefresh.setRefreshing(false);
                                                    }
                                                });
                                            }
                                        }).start();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lvCircular.stopAnim();
                                                lvCircular.setVisibility(View.INVISIBLE);
                                                lvFitnessPlan.setVisibility(View.VISIBLE);
                                                resetDatamap();
                                                adapter.notifyDataSetChanged();
                                                if (srlRefresh.isRefreshing())
                                                    srlRefresh.setRefreshing(false);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A malformed body is only logged; the spinner and refresh
                                    // indicator stay as they were.
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.d("FitnessPlanActivity", "获取所有参考计划数据失败");
                        srlRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Clears the seven lists in place instead of replacing them, so the keys 1 to 7 always exist
     * for dataMap.get.
     */
    private void resetDatamap() {
        dataMap.get(1).clear();
        dataMap.get(2).clear();
        dataMap.get(3).clear();
        dataMap.get(4).clear();
        dataMap.get(5).clear();
        dataMap.get(6).clear();
        dataMap.get(7).clear();
    }


    /**
     * The spinner started here keeps running until one of the load paths stops it and shows the
     * list.
     */
    private void initView() {
        int color = getResources().getColor(R.color.colorAccent);
        lvCircular.setViewColor(color);
        lvCircular.startAnim();

        adapter = new PlanAdapterNew();
        lvFitnessPlan.setAdapter(adapter);
        lvFitnessPlan.setDividerHeight(0);

        // The scroll listener enables swipe-to-refresh only while the list is at its top.
        lvFitnessPlan.setOnScrollListener(new SwpipeListViewOnScrollListener(srlRefresh));
        srlRefresh.setColorSchemeResources(android.R.color.holo_blue_light);
        srlRefresh.setOnRefreshListener(this);

        lvFitnessPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FitnessPlanActivity.this, PlanDetailActivity.class);
                // List positions 0 to 6 map to day ids 1 to 7. For example, tapping the third row
                // sends dayId 3 and map.get(3) as dayName.
                intent.putExtra("dayId", position + 1);
                intent.putExtra("dayName", map.get(position + 1));
                startActivity(intent);
            }
        });
    }

    private void initToolbar() {
        toolbar.setTitle("训练计划");
        setSupportActionBar(toolbar);
        //给左上角图标的左边加上一个返回的图标 。对应ActionBar.DISPLAY_HOME_AS_UP
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow goes through onBackPressed, so the unsaved-change dialog covers it
        // too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //设置Window为可以控制系统Bar的颜色
            //设置状态栏的颜色，要和顶部控件背景色保持一致
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }

    /**
     * Leaves at once when checkChange finds nothing unsaved; otherwise the user must confirm.
     */
    @Override
    public void onBackPressed() {
        boolean isChanged = checkChange();
        if (!isChanged) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("训练计划还未保存到服务器，确定要返回吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Calls the superclass directly so confirming does not run checkChange and
                    // show the dialog again.
                    FitnessPlanActivity.super.onBackPressed();
                }
            });
            // A null listener makes the cancel button just close the dialog.
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    /**
     * Reports a change only before a successful upload. A change is either a plan count different
     * from beginSize (e.g. 5 at start, 7 now) or a received reference-plan event when the counts
     * match. After isUploaded is true it always returns false.
     */
    private boolean checkChange() {
        boolean isChanged = false;
        if(!isUploaded){
            if(planList != null && planList.size() != beginSize){
                isChanged = true;
            }else{
                if(isSetedReferPlan) isChanged=true;
            }
        }
        return isChanged;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh skips the local database and always replaces the plans with the server
        // copy.
        fetchPlanDataFromServer();
    }


    /**
     * Tapping the spinner only stops its animation.
     */
    @OnClick({R.id.lv_circular_ring, R.id.btn_refer_plan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_circular_ring:
                lvCircular.stopAnim();
                break;
            case R.id.btn_refer_plan:
                // The local today table is rebuilt before the upload is sent, so it changes
                // whether or not the upload later succeeds.
                handleTodayPlan();
                uploadPlan();
                break;
        }
    }

    /**
     * The today table is emptied and refilled from planList with the plans whose dayId matches
     * CommonUtils.getCurrentDayId(). The event is then posted so other subscribers can reload it.
     */
    private void handleTodayPlan() {
        FitnessTodayPlanDao planDao = new MyTodayPlanDao().getPlanDao(this);
        // 先清除计划中的内容，增加训练计划内容时要重新产生
        planDao.deleteAll();

        for (FitnessPlan plan : planList) {
            if (plan.getDayId() == CommonUtils.getCurrentDayId()) {
                FitnessTodayPlan todayPlan = new FitnessTodayPlan(plan);
                planDao.insert(todayPlan);
            }
        }
        EventBus.getDefault().post(EventConstants.UPDATE_TODAY_PLAN);
    }

    private void uploadPlan() {
        // Only fields marked @Expose are written to the upload JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        String json = gson.toJson(planList);

        HttpHeaders header = NetUtils.getHeader(this);

        // The serialized list is posted as the JSON request body with the same auth headers as the
        // fetch.
        OkGo.<String>post(URLS.FITNESS_USER_PLAN_SAVE).headers(header).upJson(json).execute(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                Log.d("FitnessPlanActivity", "上传结果" + body);
                try {
                    JSONObject jobj = new JSONObject(body);
                    // Only code 0 marks the plan as saved. The server's msg is shown as a toast
                    // for any response that parses, and a body that does not parse is only logged.
                    isUploaded = jobj.getInt("code") == 0;
                    Toast.makeText(FitnessPlanActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Enables the swipe layout only while the list is scrolled to its very top, and forwards
     * onScroll to an optional wrapped listener. onScrollStateChanged is left empty, so the wrapped
     * listener receives only onScroll.
     */
    public static class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        private AbsListView.OnScrollListener mOnScrollListener;

        private SwipeRefreshLayout mSwipeView;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            this.mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            this.mSwipeView = swipeView;
            this.mOnScrollListener = onScrollListener;
        }


        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View firstView = absListView.getChildAt(firstVisibleItem);

            // Refresh is enabled only when the first item is visible and its top edge is at 0, or
            // no child is found. Otherwise a downward drag mid-list scrolls the list instead of
            // starting a refresh.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * An alternative row adapter that lists up to two actions per day as name:count*groupCount,
     * and shows rest days for empty lists.
     */
    class PlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataMap.size();
        }

        @Override
        public List<FitnessPlan> getItem(int position) {
            return dataMap.get(position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_fitness_plan, null);
                holder = new ViewHolder();
                holder.tvPlanDayId = (TextView) convertView.findViewById(R.id.tv_plan_dayid);
                holder.tvPlanDetail = (TextView) convertView.findViewById(R.id.tv_plan_detail);
                holder.tvPlanStatus = (TextView) convertView.findViewById(R.id.tv_plan_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            List<FitnessPlan> list = dataMap.get(position + 1);
            holder.tvPlanDayId.setText(map.get(position + 1));
            if (list.size() == 0) {
                holder.tvPlanDetail.setText("休息日");
                holder.tvPlanDetail.setTextColor(getResources().getColor(R.color.colorPrimaryBlue));
                holder.tvPlanDetail.setTextSize(SizeUtils.dp2px(getApplicationContext(), 10));
            } else {
                holder.tvPlanDetail.setTextColor(getResources().getColor(R.color.dark_grey));
                StringBuffer sb = new StringBuffer();

                // Shows at most the first two plans of the day.
                int end = list.size() > 2 ? 2 : list.size();

                for (int i = 0; i < end; i++) {
                    FitnessPlan fitnessPlan = list.get(i);
                    sb.append(fitnessPlan.getAction().getName()).append(":").append(fitnessPlan.getCount() + "*" + fitnessPlan.getGroupCount()).append("\n");
                }

                // With more than two plans, "..." follows the two lines; otherwise the trailing
                // newline is cut. For example, a single plan gives "Squat:12*4\n", which becomes
                // "Squat:12*4".
                String result = list.size() > 2 ? sb.append("...").toString() : sb.substring(0, sb.lastIndexOf("\n"));
                holder.tvPlanDetail.setText(result);
                holder.tvPlanDetail.setTextSize(SizeUtils.dp2px(getApplicationContext(), 6));
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to 7 gives
            // Monday=1 through Sunday=7, matching the day ids. For example, Sunday gives 1-1=0,
            // which becomes 7.
            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (week == 0) week = 7;
            if (position + 1 == week) {
                holder.tvPlanStatus.setVisibility(View.VISIBLE);
                holder.tvPlanStatus.setText("今天");
            } else {
                holder.tvPlanStatus.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Holds the row's views as the convertView tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView tvPlanDayId;
            TextView tvPlanDetail;
            TextView tvPlanStatus;
        }
    }


    /**
     * The adapter attached in initView: each row shows the day label, the distinct body parts
     * trained that day, up to three body images and a marker on today's row.
     */
    class PlanAdapterNew extends BaseAdapter {

        @Override
        public int getCount() {
            return dataMap.size();
        }

        @Override
        public List<FitnessPlan> getItem(int position) {
            return dataMap.get(position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_fitness_plan_new, null);
                holder = new ViewHolder();
                holder.tvPlanDayId = (TextView) convertView.findViewById(R.id.tv_plan_dayid);
                holder.tvMuscle = (TextView) convertView.findViewById(R.id.tv_body_muscle);
                holder.tvPlanStatus = (TextView) convertView.findViewById(R.id.tv_plan_status);
                holder.llImgContainer = (LinearLayout) convertView.findViewById(R.id.ll_img_container);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.iv_body_1);
                holder.imageView2 = (ImageView) convertView.findViewById(R.id.iv_body_2);
                holder.imageView3 = (ImageView) convertView.findViewById(R.id.iv_body_3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            List<FitnessPlan> list = dataMap.get(position + 1);
            holder.tvPlanDayId.setText(map.get(position + 1));
            if (list.size() == 0) {
                holder.llImgContainer.setVisibility(View.GONE);
                holder.tvMuscle.setText("休息日");
                holder.tvMuscle.setTextColor(getResources().getColor(R.color.colorPrimaryGreen));
                holder.tvMuscle.setTextSize(SizeUtils.dp2px(getApplicationContext(), 10));
            } else {
                holder.llImgContainer.setVisibility(View.VISIBLE);
                // The sets remove duplicates, so three exercises for the same body part show its
                // name and image once. HashSet gives no fixed order, so names and images appear in
                // hash order.
                Set<String> nameSet = new HashSet<>();
                Set<String> imgSet = new HashSet<>();

                for (FitnessPlan plan : list) {
                    FitnessAction action = plan.getAction();
                    nameSet.add(action.getBodyPartName());
                    // Actions without an image contribute only their name; if none has an image,
                    // handleImg hides the image container.
                    if (action.getBodyPartImg() != null) imgSet.add(action.getBodyPartImg());
                }

                StringBuffer sb = new StringBuffer();
                for (String name : nameSet) {
                    sb.append(name).append("  ");
                }

                holder.tvMuscle.setText(sb.toString());
                holder.tvMuscle.setTextColor(getResources().getColor(R.color.dark_grey));
                holder.tvMuscle.setTextSize(SizeUtils.dp2px(getApplicationContext(), 6));

                handleImg(holder, imgSet);

            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (week == 0) week = 7;
            // Today's row gets a red label; the others remove the label from the layout with GONE.
            if (position + 1 == week) {
                holder.tvPlanStatus.setVisibility(View.VISIBLE);
                holder.tvPlanStatus.setText("今天");
                holder.tvPlanStatus.setTextColor(getResources().getColor(R.color.colorPrimaryRed));
            } else {
                holder.tvPlanStatus.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Loads each image from assets as body/<name>.jpg and fills one, two or three image views,
         * hiding the unused ones. With four or more names, only the first three in set order are
         * shown.
         */
        private void handleImg(ViewHolder holder, Set<String> imgSet) {
            List<String> imgList = new ArrayList<>(imgSet);
            if (imgList.size() == 0) {
                holder.llImgContainer.setVisibility(View.GONE);
            } else {
                AssetManager assets = getAssets();
                try {
                    InputStream inputStream1;
                    InputStream inputStream2;
                    InputStream inputStream3;
                    String img1;
                    String img2;
                    String img3;
                    Drawable drawable1;
                    Drawable drawable2;
                    Drawable drawable3;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Marks the asset bitmaps as high density, so they are scaled to the device
                    // density when decoded.
                    opts.inDensity = DisplayMetrics.DENSITY_HIGH;
                    switch (imgList.size()) {
                        case 1:
                            img1 = imgList.get(0);
                            inputStream1 = assets.open("body/" + img1 + ".jpg");
                            drawable1 = Drawable.createFromResourceStream(getResources(), null, inputStream1, null, opts);
                            holder.imageView1.setImageDrawable(drawable1);
                            holder.imageView1.setVisibility(View.VISIBLE);
                            inputStream1.close();
                            holder.imageView2.setVisibility(View.GONE);
                            holder.imageView3.setVisibility(View.GONE);
                            break;
                        case 2:
                            img1 = imgList.get(0);
                            img2 = imgList.get(1);

                            inputStream1 = assets.open("body/" + img1 + ".jpg");
                            inputStream2 = assets.open("body/" + img2 + ".jpg");

                            drawable1 = Drawable.createFromResourceStream(getResources(), null, inputStream1, null, opts);
                            drawable2 = Drawable.createFromResourceStream(getResources(), null, inputStream2, null, opts);
                            holder.imageView1.setImageDrawable(drawable1);
                            holder.imageView2.setImageDrawable(drawable2);
                            holder.imageView1.setVisibility(View.VISIBLE);
                            holder.imageView2.setVisibility(View.VISIBLE);
                            inputStream1.close();
                            inputStream2.close();
                            holder.imageView3.setVisibility(View.GONE);
                            break;
                        default:
                            img1 = imgList.get(0);
                            img2 = imgList.get(1);
                            img3 = imgList.get(2);

                            inputStream1 = assets.open("body/" + img1 + ".jpg");
                            inputStream2 = assets.open("body/" + img2 + ".jpg");
                            inputStream3 = assets.open("body/" + img3 + ".jpg");

                            drawable1 = Drawable.createFromResourceStream(getResources(), null, inputStream1, null, opts);
                            drawable2 = Drawable.createFromResourceStream(getResources(), null, inputStream2, null, opts);
                            drawable3 = Drawable.createFromResourceStream(getResources(), null, inputStream3, null, opts);
                            holder.imageView1.setImageDrawable(drawable1);
                            holder.imageView2.setImageDrawable(drawable2);
                            holder.imageView3.setImageDrawable(drawable3);
                            holder.imageView1.setVisibility(View.VISIBLE);
                            holder.imageView2.setVisibility(View.VISIBLE);
                            holder.imageView3.setVisibility(View.VISIBLE);
                            inputStream1.close();
                            inputStream2.close();
                            inputStream3.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * Caches the row's views as the convertView tag, including the three image slots that
         * handleImg fills.
         */
        class ViewHolder {
            TextView tvPlanDayId;
            TextView tvMuscle;
            TextView tvPlanStatus;
            LinearLayout llImgContainer;
            ImageView imageView1;
            ImageView imageView2;
            ImageView imageView3;
        }
    }
}
