/*
 * Shows one reference fitness plan as a week of expandable day groups, each listing the exercises
 * set for that day. onCreate fills two maps keyed 1 to 7 before any view is built: one holds the
 * day labels and the other holds an empty exercise list per day, because the adapter and the
 * group-expansion loop read both. A background thread then queries the plan's rows by the id
 * passed in the Intent and files each one under its day. It then returns to the UI thread to hide
 * the loading ring and tell the adapter to redraw. Tapping an exercise opens ActionDetailActivity
 * with that exercise, and a pull-to-refresh only clears the refreshing state.
 */
package club.obberen.ui.activity.fitness;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessReferPlanDetail;
import club.obberen.bean.FitnessReferPlanDetailDao;
import club.obberen.dao.MyFitnessReferPlanDetailDao;

import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the refresh listener itself, so the swipe layout calls onRefresh on this activity.
 */
public class ReferPlanDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Maps day numbers 1 to 7 to group titles; its size also decides how many groups initView
     * expands.
     */
    private Map<Integer, String> keyMap;
    /**
     * Per-day exercise lists keyed 1 to 7; the lists are created once in prepareData and only
     * appended to, so the adapter, which reads this map directly, sees new rows after
     * notifyDataSetChanged.
     */
    private Map<Integer, List<FitnessReferPlanDetail>> dataMap;
    private ReferPlanDetailAdapter adapter;
    /**
     * Set to -1 when the Intent carries no referPlanId extra, and the query then matches only rows
     * stored with that id.
     */
    private long referPlanId;
    private String planName;
    @BindView(R.id.elv_referplan)
    ExpandableListView elvReferplan;
    @BindView(R.id.lv_circular_ring)
    LVCircularRing lvCircularRing;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_refer_plan_detail);
        ButterKnife.bind(this);
        // prepareData must run first: initToolbar reads planName, and initView expands one group
        // per keyMap entry and builds the adapter that updateData later notifies.
        prepareData();
        initToolbar();
        initView();
        updateData();
    }

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout srlRefresh;

    /**
     * 准备数据
     */
    private void prepareData() {
        referPlanId = getIntent().getLongExtra("referPlanId", -1);
        planName = getIntent().getStringExtra("name");
        keyMap = new HashMap<>();
        dataMap = new HashMap<>();
        keyMap.put(1, "周一");
        keyMap.put(2, "周二");
        keyMap.put(3, "周三");
        keyMap.put(4, "周四");
        keyMap.put(5, "周五");
        keyMap.put(6, "周六");
        keyMap.put(7, "周日");
        // Every day starts with an empty list, so a day with no exercises still shows as a group,
        // which getGroupView labels as a rest day.
        dataMap.put(1, new ArrayList<FitnessReferPlanDetail>());
        dataMap.put(2, new ArrayList<FitnessReferPlanDetail>());
        dataMap.put(3, new ArrayList<FitnessReferPlanDetail>());
        dataMap.put(4, new ArrayList<FitnessReferPlanDetail>());
        dataMap.put(5, new ArrayList<FitnessReferPlanDetail>());
        dataMap.put(6, new ArrayList<FitnessReferPlanDetail>());
        dataMap.put(7, new ArrayList<FitnessReferPlanDetail>());
    }

    /**
     * Runs the DAO query synchronously through list() on a worker thread, then switches to the UI
     * thread, because views may only be touched there.
     */
    private void updateData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyFitnessReferPlanDetailDao dao = new MyFitnessReferPlanDetailDao();
                    FitnessReferPlanDetailDao referPlanDetailDao = dao.getReferPlanDetailDao(ReferPlanDetailActivity.this);
                    List<FitnessReferPlanDetail> list = referPlanDetailDao.queryBuilder().where(FitnessReferPlanDetailDao.Properties.ReferPlanId.eq(referPlanId)).list();
                    Log.d("ReferPlanDetailActivity", referPlanId + "  参考计划详情个数：" + list.size());
                    for (FitnessReferPlanDetail planDetail : list) {
                        // Each row is filed by getDayId; a day id outside 1 to 7 has no list, so
                        // get returns null and the catch below ends the load before the UI update
                        // is posted.
                        dataMap.get(planDetail.getDayId()).add(planDetail);
                    }
                    ReferPlanDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lvCircularRing.stopAnim();
                            lvCircularRing.setVisibility(View.INVISIBLE);
                            elvReferplan.setVisibility(View.VISIBLE);
                            // The adapter reads dataMap directly, so this redraw is what makes the
                            // rows filed above appear.
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // Any query or filing error is only printed; the UI-thread update above is
                    // then skipped and the loading ring keeps spinning.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 结束刷新状态
     */
    public void fetchPlanDataFromServer() {
        // Nothing is fetched here; the indicator is simply turned off, so a pull gesture reloads
        // no data.
        srlRefresh.setRefreshing(false);
    }

    private void initView() {
        int color = getResources().getColor(R.color.colorPrimaryBlue);
        lvCircularRing.setViewColor(color);
        lvCircularRing.startAnim();
        srlRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light);
        srlRefresh.setOnRefreshListener(this);
        adapter = new ReferPlanDetailAdapter();
        elvReferplan.setGroupIndicator(null);
        elvReferplan.setAdapter(adapter);
        // The scroll listener enables the swipe layout only while the list sits at its top, so
        // scrolling back up inside the list is not taken as a pull-to-refresh.
        elvReferplan.setOnScrollListener(new SwpipeListViewOnScrollListener(this.srlRefresh));
        // Expands positions 0 to 6 to match keyMap's seven entries; this runs before the data
        // arrives, so the groups open empty and fill in after notifyDataSetChanged.
        for (int i = 0; i < keyMap.size(); i++) {
            elvReferplan.expandGroup(i);
        }
        elvReferplan.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group positions are zero-based while dataMap keys start at 1; for example,
                // tapping the second exercise of group 2 reads dataMap.get(3).get(1).
                FitnessReferPlanDetail planDetail = dataMap.get(groupPosition + 1).get(childPosition);
                Intent intent = new Intent(ReferPlanDetailActivity.this, ActionDetailActivity.class);
                intent.putExtra("action", planDetail.getAction());
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void initToolbar() {
        toolbar.setTitle(planName + "详情");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }

    @OnClick({R.id.lv_circular_ring})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_circular_ring:
                // Tapping the ring stops its animation but leaves it visible.
                lvCircularRing.stopAnim();
                break;
        }
    }

    @Override
    public void onRefresh() {
        fetchPlanDataFromServer();
    }

    class ReferPlanDetailAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Always 7, since prepareData creates all seven keys and nothing removes them.
            return dataMap.keySet().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Log.d("getChildrenCount", "groupPosition" + groupPosition);
            return dataMap.get(groupPosition + 1).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return keyMap.get(groupPosition + 1);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Log.d("getChild", "groupPosition" + groupPosition);
            return dataMap.get(groupPosition + 1).get(childPosition);
        }

        /**
         * Group ids are plain positions, which stay unique because the seven days never move.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Log.d("getGroupView", "groupPosition" + groupPosition);
            // Unlike getChildView, this ignores convertView and inflates a new group row on every
            // call.
            View view = View.inflate(ReferPlanDetailActivity.this, R.layout.list_item_referplan_group, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_group_title);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_group_desc);
            tvTitle.setText(keyMap.get(groupPosition + 1));
            int childrenCount = getChildrenCount(groupPosition);
            // A day with no exercises is labelled a rest day in blue; otherwise the label gives
            // the exercise count in green, so three rows for a day show a count of 3.
            if (childrenCount == 0) {
                tvDesc.setText("休息日");
                tvDesc.setTextColor(getResources().getColor(R.color.colorPrimaryBlue));
            } else {
                tvDesc.setTextColor(getResources().getColor(R.color.colorPrimaryGreen));
                tvDesc.setText("共" + getChildrenCount(groupPosition) + "种训练");
            }
            return view;
        }


        /**
         * Fetched lazily on the first child view and reused for every later icon load.
         */
        private AssetManager assetManager;

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Log.d("getChildView", "groupPosition  " + groupPosition);
            View view;
            GroupHolder holder;
            // Rows are recycled. A new view is inflated and its widgets cached in a GroupHolder
            // tag only when convertView is null, and otherwise the cached holder is reused.
            // Because of this, each field below must be set on every call to overwrite the old
            // row's values.
            if (convertView == null) {
                view = View.inflate(ReferPlanDetailActivity.this, R.layout.list_item_referplan_detail, null);
                holder = new GroupHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tv_action_name);
                holder.tvBodyPart = (TextView) view.findViewById(R.id.tv_referplan_body_part);
                holder.tvDetail = (TextView) view.findViewById(R.id.tv_referplan_detail);
                holder.tvRestTime = (TextView) view.findViewById(R.id.tv_referplan_resttime);
                holder.ivIcon = (ImageView) view.findViewById(R.id.iv_action_img);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupHolder) view.getTag();
            }
            FitnessReferPlanDetail referPlanDetail = dataMap.get(groupPosition + 1).get(childPosition);
            FitnessAction action = referPlanDetail.getAction();
            holder.tvName.setText(action.getName());
            holder.tvBodyPart.setText(action.getTargetMuscle());
            // Unit type 1 is shown as a timed warm-up whose group count holds minutes; any other
            // type is shown as sets, so group count 4, count 12 and rest time 60 read as four sets
            // of 12 with 60 seconds' rest.
            if (action.getUnitType() == 1) {
                holder.tvDetail.setText("共" + referPlanDetail.getGroupCount() + "分钟");
                holder.tvRestTime.setText("热身");
            } else {
                holder.tvDetail.setText("共" + referPlanDetail.getGroupCount() + "组，每组" + referPlanDetail.getCount() + "个");
                holder.tvRestTime.setText("组间休息" + referPlanDetail.getRestTime() + "秒");
            }
            if (assetManager == null) {
                assetManager = getAssets();
            }
            try {
                // Icons are read from the app assets as action/<icon>.jpg; a missing file throws
                // IOException, which is printed and leaves a recycled image view showing its
                // previous icon.
                InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Declaring the source as high density makes the decoder scale the bitmap to the
                // screen density, so the asset keeps one visual size across devices.
                opts.inDensity = DisplayMetrics.DENSITY_HIGH;
                Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opts);
                holder.ivIcon.setImageDrawable(drawable);
                // Closed after createFromResourceStream has finished decoding, so the drawable no
                // longer depends on the stream.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds one child row's widgets so findViewById runs only when a row is first inflated.
         */
        class GroupHolder {
            TextView tvName;
            TextView tvBodyPart;
            TextView tvDetail;
            TextView tvRestTime;
            ImageView ivIcon;
        }
    }

    /**
     * Gates the swipe-to-refresh gesture on the list's scroll position, and optionally forwards
     * scroll callbacks to a wrapped listener.
     */
    public static class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        private SwipeRefreshLayout mSwipeView;
        /**
         * Wrapped listener, null when the one-argument constructor is used, in which case nothing
         * is forwarded.
         */
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        /**
         * Scroll state changes are neither used nor forwarded.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View firstView = absListView.getChildAt(firstVisibleItem);
            // Refresh is allowed only when item 0 is first visible and either no child is found at
            // that index or its top touches the edge; with firstVisibleItem 0 and a child top of
            // -20, the list is partly scrolled and refresh is disabled.
            boolean enable = (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0));
            if (enable) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent calls are paired: onResume marks this screen as shown and onPause marks it
        // as left.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
