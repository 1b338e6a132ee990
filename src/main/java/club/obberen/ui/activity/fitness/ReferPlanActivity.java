/*
 * Shows the reference fitness plans stored on the device as a list and lets the user make one of
 * them the active training plan. onCreate creates the backing list, then builds the toolbar and
 * the views, and only then starts a background read. That order matters because the read's UI
 * callback touches the adapter and the loading ring that initView sets up. The list and the
 * adapter share dataList, which is only changed on the UI thread. Choosing a plan writes to the
 * database on a worker thread, broadcasts an EventBus event and closes the screen.
 */
package club.obberen.ui.activity.fitness;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessReferPlan;
import club.obberen.dao.MyFitnessPlanDao;
import club.obberen.dao.MyFitnessReferPlanDao;
import club.obberen.utils.EventConstants;

import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReferPlanActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lv_circular_ring)
    LVCircularRing lvCircularRing;
    @BindView(R.id.lv_referplan)
    ListView lvReferPlan;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout srlRefresh;

    /**
     * Rows shown by the adapter and read by the item-click handler by position. It starts empty
     * and is replaced wholesale when the local query returns rows.
     */
    private List<FitnessReferPlan> dataList;
    private ReferPlanAdapter adapter;

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume, so the Umeng analytics agent
        // sees this page's visible span.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_refer_plan);
        ButterKnife.bind(this);

        // The order is required: prepareData must create dataList before the adapter built in
        // initView reads it, and updateData must come last because its UI callback calls
        // adapter.notifyDataSetChanged.
        prepareData();
        initToolbar();
        initView();
        updateData();
    }

    /**
     * 初始化数据列表
     */
    private void prepareData() {
        dataList = new ArrayList<>();
    }

    /**
     * 在后台线程读取本地数据，有数据则展示
     */
    private void updateData() {
        // The DAO query runs off the main thread and hands its result back through runOnUiThread.
        // On a null or empty result nothing changes on screen, so the ring keeps spinning and the
        // list stays empty. Any exception is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //本地查询
                    MyFitnessReferPlanDao planDao = new MyFitnessReferPlanDao();
                    final List<FitnessReferPlan> resultList = planDao.getAllReferPlan(ReferPlanActivity.this);
                    if (resultList != null && resultList.size() > 0) {
                        Log.d("ReferPlanActivity", "参考有数据");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is cleared first so a repeated load replaces the rows
                                // instead of appending duplicates; it changes on the UI thread
                                // like the adapter that reads it.
                                dataList.clear();
                                dataList.addAll(resultList);
                                // Stops the ring from initView and swaps it for the list, but only
                                // once real rows have arrived.
                                lvCircularRing.stopAnim();
                                lvCircularRing.setVisibility(View.INVISIBLE);
                                lvReferPlan.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        //本地没有数据
                        Log.d("ReferPlanActivity", "没有参考计划数据，需要联网获取");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 结束下拉刷新状态
     */
    public void fetchPlanDataFromServer() {
        // Only ends the pull-to-refresh indicator. No query is made here, so a refresh leaves the
        // rows unchanged.
        srlRefresh.setRefreshing(false);
    }

    /**
     * 设置adapter，设置监听器
     */
    private void initView() {
        //适配圆圈动画
        int color = getResources().getColor(R.color.colorPrimaryBlue);
        // Runs before lvReferPlan is populated, so the spinning ring is what shows while
        // updateData is still querying.
        lvCircularRing.setViewColor(color);
        lvCircularRing.startAnim();
        //设置adapter
        adapter = new ReferPlanAdapter();
        lvReferPlan.setAdapter(adapter);
        //去除分割线
        lvReferPlan.setDividerHeight(0);

        //下拉刷新
        lvReferPlan.setOnScrollListener(new SwpipeListViewOnScrollListener(srlRefresh));
        srlRefresh.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light);
        srlRefresh.setOnRefreshListener(this);

        lvReferPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly, which matches the adapter because getItem
                // and getCount read the same list.
                Log.d("ReferPlanActivity", "点击了" + dataList.get(position).getName());
                Intent intent = new Intent(ReferPlanActivity.this, ReferPlanDetailActivity.class);
                // ReferPlanDetailActivity receives the plan id under "referPlanId" and its display
                // name under "name".
                intent.putExtra("referPlanId", dataList.get(position).getId());
                intent.putExtra("name", dataList.get(position).getName());
                startActivity(intent);
            }
        });

    }

    /**
     * 设置toolbar
     */
    private void initToolbar() {
        toolbar.setTitle("参考计划列表");
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first; before it, getSupportActionBar has no toolbar to
        // return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //修改顶部状态栏的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, and both calls exist only from API 21, hence the version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }

    /**
     * 设置点击响应
     */
    @OnClick(R.id.lv_circular_ring)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_circular_ring:
                // A tap on the ring only stops its animation; the ring stays visible until data
                // arrives.
                lvCircularRing.stopAnim();
                break;
            default:
                break;
        }
    }

    /**
     * 下拉刷新时调用
     */
    @Override
    public void onRefresh() {
        fetchPlanDataFromServer();
    }


    /**
     * 列表滚动到顶部时才允许下拉刷新
     */
    public static class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * Optional downstream listener; the one-argument constructor leaves it null, and it then
         * receives nothing.
         */
        private AbsListView.OnScrollListener mOnScrollListener;
        private SwipeRefreshLayout mSwipeView;
        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }
        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
                                              AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // 获取里面第一个itemView
            View topItem = listView.getChildAt(firstVisibleItem);
            // Refresh is enabled only when the first adapter item is visible and flush with the
            // top. For example, firstVisibleItem 0 with the top child at -30px disables it, at 0px
            // enables it, and an empty list (no child, so null) also enables it.
            if (firstVisibleItem == 0 && (topItem == null || topItem.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            // Lets a caller chain its own scroll handling without losing the refresh gating above.
            if(mOnScrollListener != null){
                mOnScrollListener.onScroll(listView, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * 供应计划列表使用
     */
    class ReferPlanAdapter extends BaseAdapter {
        private AssetManager am;

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public FitnessReferPlan getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids aren't stable across data changes; navigation
            // uses the plan's own id from dataList instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a fresh row is inflated once and its child views are cached
            // in a ViewHolder tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.list_item_fitness_refer_plan, null);
                holder = new ViewHolder();
                //对holder中成员初始化
                holder.tvPlanDesc = (TextView) convertView.findViewById(R.id.tv_referplan_desc);
                holder.tvPlanFrequecy = (TextView) convertView.findViewById(R.id.tv_referplan_frequency);
                holder.tvPlanLevel = (TextView) convertView.findViewById(R.id.tv_referplan_level);
                holder.tvPlanName = (TextView) convertView.findViewById(R.id.tv_action_name);
                holder.tvPlanTarget = (TextView) convertView.findViewById(R.id.tv_referplan_target);
                holder.ivPlanImg = (ImageView) convertView.findViewById(R.id.iv_referplan_img);
                holder.btnReferPlan = (Button) convertView.findViewById(R.id.btn_referplan_set);
                //绑定
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //真正写入数据
            final FitnessReferPlan referPlan = dataList.get(position);
            holder.tvPlanDesc.setText(referPlan.getDesc());
            holder.tvPlanTarget.setText(referPlan.getTarget());
            holder.tvPlanName.setText(referPlan.getName());
            holder.tvPlanLevel.setText(referPlan.getLevel());
            holder.tvPlanFrequecy.setText(referPlan.getFrequency());
            // The listener is re-set on every bind because recycled rows would otherwise keep the
            // plan captured for an earlier position. The final referPlan pins the plan for this
            // row.
            holder.btnReferPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReferPlanActivity.this);
                    builder.setTitle("确定要将该计划设为训练计划吗？");
                    builder.setMessage("注意：原有的计划会被清除哦！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //将这个计划设置为主计划
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //对数据库进行相应操作
                                    MyFitnessPlanDao planDao = new MyFitnessPlanDao();
                                    //设置成功标示
                                    boolean result = planDao.setReferAsPlan(ReferPlanActivity.this, referPlan.getId());
                                    // On success, the toast, the UPDATE_AFTER_REFER_PLAN event for
                                    // the training-plan screen and finish all run on the UI
                                    // thread. On failure, only a toast is shown and the screen
                                    // stays open.
                                    if (result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                                                //要求训练计划页面更新UI
                                                EventBus.getDefault().post(EventConstants.UPDATE_AFTER_REFER_PLAN);
                                                //关闭当前活动
                                                finish();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                    // A null listener means "取消" just dismisses the dialog without touching the
                    // database.
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });

            //载入图片
            if (am == null) am = getAssets();
            InputStream is = null;
            try {
                is = am.open("fitness/" + referPlan.getImg() + ".png");
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Declaring the source as high density (240 dpi) makes the decoder scale to the
                // screen. For example, on a 480 dpi screen, a 100px-wide asset becomes 200px.
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                Drawable drawable = Drawable.createFromResourceStream(getResources(), null, is, null, options);
                holder.ivPlanImg.setImageDrawable(drawable);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * viewHolder 设计模式
         */
        class ViewHolder {
            /**
             * Child views of one inflated row, looked up once and stored as the row's tag for
             * reuse.
             */
            TextView tvPlanName;
            ImageView ivPlanImg;
            TextView tvPlanTarget;
            TextView tvPlanLevel;
            TextView tvPlanFrequecy;
            Button btnReferPlan;
            TextView tvPlanDesc;
        }
    }
}
