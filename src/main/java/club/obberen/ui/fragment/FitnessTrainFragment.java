/*
 * Shows today's workout plan as a swipeable list, or, when there is nothing to show, a status
 * picture and message. showRefreshing first checks whether any training record exists for today.
 * updateData then reads today's rows from the local today-plan table; if there are none and it is
 * allowed to, it copies today's items from the plan table (fetchActionFromPlan) or downloads them
 * (fetchActionFromServer). Every path fills dataList and actionIdList on the UI thread and then
 * calls showListView or showEmpty. Finishing or deleting a row removes it from the today-plan
 * table and reloads, as does an UPDATE_TODAY_PLAN event.
 */
package club.obberen.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessPlanDao;
import club.obberen.bean.FitnessRecord;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.bean.FitnessTodayPlanDao;
import club.obberen.dao.MyFitnessPlanDao;
import club.obberen.dao.MyFitnessRecordDao;
import club.obberen.dao.MyTodayPlanDao;
import club.obberen.ui.activity.FitnessPlanActivity;
import club.obberen.ui.activity.fitness.ActionProcessActivity;
import club.obberen.ui.activity.fitness.AddActionActivity;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.EventConstants;
import club.obberen.utils.NetUtils;
import club.obberen.utils.URLS;
import club.obberen.view.MySwipeLayout;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锻炼Fragment
 */
public class FitnessTrainFragment extends Fragment {

    @BindView(R.id.lv_today_plan)
    ListView lvTodayPlan;
    @BindView(R.id.fab_add)
    FloatingActionButton fabAdd;
    @BindView(R.id.lv_circular_ring)
    LVCircularRing lvCircularRing;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout srlRefresh;
    @BindView(R.id.tv_today_status)
    TextView tvTodayStatus;
    @BindView(R.id.iv_status)
    ImageView ivStatus;

    /**
     * Single adapter over dataList; it is created in initView, so that method must run after
     * initData.
     */
    private TodayPlanAdapter adapter;
    /**
     * Today's plan rows shown by the adapter; it is cleared and refilled only inside runOnUiThread
     * blocks.
     */
    private List<FitnessTodayPlan> dataList;
    /**
     * Created lazily by whichever method needs it first, on any thread; every read is preceded by
     * a null check.
     */
    private FitnessTodayPlanDao todayPlanDao;
    private FitnessRecordDao recordDao;
    /**
     * Action ids parallel to dataList, passed to AddActionActivity.
     */
    private List<Long> actionIdList;
    /**
     * Holder of the row fillValues is binding; updateView and addListeners read it, so they must
     * be called right after it is set for that same row.
     */
    private TodayPlanAdapter.ViewHolder holder;
    /**
     * Written on worker threads by showRefreshing and showEmpty, and read inside showEmpty's
     * posted Runnable to pick the reward or rest message.
     */
    private boolean isFinished = false;
    //记载fragment视图的布局

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params are dropped.
        View view = View.inflate(getContext(), R.layout.fragment_fitness_train, null);
        ButterKnife.bind(this, view); // ButterKnife绑定
        // initData must come before initView, because the adapter built there reads dataList for
        // its count.
        initData();   //初始化数据
        initView();   //初始化视图
        setHasOptionsMenu(true); //添加自定义的Menu
        // Paired with the unregister in onDestroyView; registering again without that would make
        // EventBus throw for a subscriber already registered.
        EventBus.getDefault().register(this); //注册Eventbus
        return view;
    }

    /**
     * 覆写该方法加载Menu布局
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_train, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 菜单点击事件
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        // Only menu_plan is handled here; any other item goes to the default handling.
        switch (item.getItemId()) {
            case R.id.menu_plan:
                Intent intent = new Intent(getContext(), FitnessPlanActivity.class);
                startActivity(intent);      //启动健身计划Activity
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }


    /**
     * 检测今天是否已经锻炼过了
     *
     * @return
     */
    private boolean checkHasTodayFinished() {
        if (recordDao == null) {
            recordDao = new MyFitnessRecordDao().getRecordDao(getActivity());
        }
        // Today is counted as done when at least one record's DateStr equals today's formatted
        // date; for example, a count of 3 gives true.
        long count = recordDao.queryBuilder().where(FitnessRecordDao.Properties.DateStr.eq(CommonUtils.foramteDate())).count();
        if (count > 0) {
            return true; //今天已完成
        }
        return false;  //今天未完成
    }

    /**
     * 注销Eventbus注册
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the register in onCreateView, so each view lifetime registers
        // exactly once.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Subscribe方法
     * 响应事件更新视图
     *
     * @param eventConstant 事件常量
     */
    @Subscribe
    public void updateDataRemote(Long eventConstant) {
        //如果事件常量等于预设常量，则更新视图
        if (eventConstant.longValue() == EventConstants.UPDATE_TODAY_PLAN.longValue()) {  //eventConstant代表更新今日计划
            // Only a local reload: with both flags false, an empty today table leads straight to
            // showEmpty, with no plan or server fetch.
            updateData(false, false);
        }
    }


    /**
     * 更新数据
     *
     * @param ifNet  是否允许联网
     * @param ifPlan 是否允许从计划获取
     */
    public void updateData(final boolean ifNet, final boolean ifPlan) {
        // The database is read off the UI thread. The adapter's lists and all view changes are
        // changed on the UI thread (showListView and showEmpty post to it).
        new Thread(new Runnable() {   //启动一个线程
            @Override
            public void run() {
                try {
                    if (todayPlanDao == null) {
                        todayPlanDao = new MyTodayPlanDao().getPlanDao(getActivity());
                    }
                    String today = CommonUtils.foramteDate();
                    // Every row whose Date equals today's formatted date string.
                    final List<FitnessTodayPlan> plans = todayPlanDao.queryBuilder().where(FitnessTodayPlanDao.Properties.Date.eq(today)).list();
                    // Local rows take priority: once today's table has data, neither the plan
                    // table nor the server is consulted.
                    if (plans != null && plans.size() > 0) {  //本地今日计划有数据
                        Log.d("FitnessTrainFragment", "本地今日计划有数据:" + plans);
                        // The list is copied into the fields on the UI thread and then cleared;
                        // both lists are rebuilt in the same pass so their positions stay in step.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataList.clear();
                                actionIdList.clear();
                                for (FitnessTodayPlan plan : plans) {
                                    dataList.add(plan);
                                    actionIdList.add(plan.getActionId());
                                }
                                plans.clear();
                                showListView();  //显示列表
                            }
                        });
                    } else {  // 本地没有数据，需要查询数据库
                        // Cleared here off the UI thread, before any fetch, so the add screen gets
                        // no stale ids.
                        actionIdList.clear();
                        if (ifPlan) {  //从本地计划获取
                            // True means the plan table has rows, whether or not today has any;
                            // false only when the table is empty.
                            boolean canFetchFromPlan = fetchActionFromPlan();
                            // The server is asked only when networking is allowed and the plan
                            // table is completely empty. For example, updateData(true, true) with
                            // 0 plan rows downloads, but with 5 plan rows, none for today, it
                            // shows the empty state instead.
                            if (ifNet == true && canFetchFromPlan == false) {  //从联网获取
                                //从服务器获取
                                Log.d("FitnessTrainFragment", "本地今日计划没有数据，需要联网查询");
                                fetchActionFromServer();
                            }
                        } else {  //不允许从本地查询
                            // ifPlan false with no local rows always ends in the empty or reward
                            // state.
                            showEmpty();  //不能查询则为空
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 从计划中获取
     *
     * @return
     */
    private boolean fetchActionFromPlan() {
        boolean retVal = false;
        FitnessPlanDao planDao = new MyFitnessPlanDao().getPlanDao(getActivity());
        // The count decides the return value: 0 means no plan has been set up at all.
        long count = planDao.queryBuilder().count();
        Log.d("FitnessTrainFragment", "从本地计划中获取当日训练内容,计划量：" + count);
        if (count > 0) {   //计划表里有数据
            // Only the entries whose DayId matches the current day id become today's plan.
            final List<FitnessPlan> plans = planDao.queryBuilder().where(FitnessPlanDao.Properties.DayId.eq(CommonUtils.getCurrentDayId())).list(); //通过dayid查询
            if (plans != null && plans.size() > 0) {  //该日有计划
                if (todayPlanDao == null) {
                    todayPlanDao = new MyTodayPlanDao().getPlanDao(getActivity());
                }
                // The old today rows are deleted, and each matching plan is converted and
                // inserted, all in one UI-thread block; the lists and the table end up holding the
                // same items. The source list is cleared afterwards.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //删除之前的所有数据，重新插入
                        todayPlanDao.deleteAll();  //全部删除
                        dataList.clear();
                        actionIdList.clear();
                        for (FitnessPlan plan : plans) {
                            FitnessTodayPlan p = new FitnessTodayPlan(plan);
                            todayPlanDao.insert(p);   //插入数据
                            dataList.add(p);
                            actionIdList.add(p.getActionId());
                        }
                        plans.clear();
                        showListView();//显示主页列表
                    }
                });
            } else {//该日没有计划
                showEmpty();  //显示空界面页面
            }
            // Set even when today has no entries, so updateData will not fall back to the server
            // in that case.
            retVal = true;
        }
        return retVal;
    }


    /**
     * 显示为空
     * 切换可选项
     */
    private void showEmpty() {
        // Queried on the calling worker thread before posting; the posted Runnable reads the
        // field. A tab that has left its activity shows nothing.
        if (getActivity() == null) {
            return;
        }
        // Sets the field that picks between the reward image and the rest image shown below.
        isFinished = checkHasTodayFinished();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                srlRefresh.setRefreshing(false);
                lvCircularRing.stopAnim();
                // Notified even though the list becomes invisible, so the adapter's count matches
                // the current dataList.
                adapter.notifyDataSetChanged(); //数据集发生改动
                lvCircularRing.setVisibility(View.INVISIBLE);
                lvTodayPlan.setVisibility(View.INVISIBLE);    //调整主页的可见性
                tvTodayStatus.setVisibility(View.VISIBLE);
                ivStatus.setVisibility(View.VISIBLE);
                if (isFinished) {
                    ivStatus.setImageResource(R.mipmap.ic_reward);  //已奖励状态
                    tvTodayStatus.setText("恭喜你，今日训练计划已完成");
                } else {
                    ivStatus.setImageResource(R.mipmap.ic_relax); //休息状态
                    tvTodayStatus.setText("今日没有训练内容，好好休息一下吧");
                }
            }
        });
    }

    /**
     * 列表是否可见
     */
    private void showListView() {
        // Same activity guard as showEmpty; with no activity nothing is posted.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops both the swipe-refresh indicator and the ring animation that
                // showRefreshing and initView started.
                srlRefresh.setRefreshing(false);
                lvCircularRing.stopAnim();
                lvCircularRing.setVisibility(View.INVISIBLE);
                lvTodayPlan.setVisibility(View.VISIBLE);
                tvTodayStatus.setVisibility(View.INVISIBLE);
                ivStatus.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();  //数据改动，通知改变
            }
        });
    }

    /**
     * 从服务器拖取数据
     */
    public void fetchActionFromServer() {
        //获取今日的所有动作计划
        if (todayPlanDao == null) {
            todayPlanDao = new MyTodayPlanDao().getPlanDao(getActivity());
        }
        //获取请求首部
        final HttpHeaders header = NetUtils.getHeader(getActivity());
        //创建Get请求
        GetRequest request = OkGo.get(URLS.FITNESS_USER_PLAN).headers(header);
        // OkGo delivers this callback; its JSON work is moved to a new thread before touching the
        // database.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(final String s, Call call, Response response) { //加载成功
                new Thread(new Runnable() {   //开启线程
                    @Override
                    public void run() {
                        try {
                            JSONObject jobj = new JSONObject(s);
                            // The response is an envelope: code 0 means success, and result holds
                            // a JSON array of plans. getString throws if msg or result is absent,
                            // which ends in the catch with the empty state.
                            int code = jobj.getInt("code");
                            jobj.getString("msg");
                            final String result = jobj.getString("result");
                            // Any nonzero code goes to the empty state and the table is left
                            // unchanged.
                            if (code == 0) {
                                //进行全部数据的插入
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Gson gson = new Gson();
                                        final List<FitnessPlan> plans = gson.fromJson(result, new TypeToken<List<FitnessPlan>>() {
                                        }.getType()); //通过GSon解析得到FitnessPlan数据列表
                                        // A null result from Gson, for example for a JSON null,
                                        // counts as empty.
                                        if (plans == null || plans.size() <= 0) { //列表为空
                                            showEmpty(); //显示为空
                                        } else if (getActivity() != null) {   //列表长度大于0
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The server list is filtered to today before
                                                    // insertion. For example, 7 plans with 2 for today's
                                                    // day id insert and show 2 rows; 0 matches leave the
                                                    // table empty and go to showEmpty.
                                                    todayPlanDao.deleteAll();  //全部删除
                                                    dataList.clear();
                                                    actionIdList.clear();
                                                    for (FitnessPlan plan : plans) { //逐个的插入计划
                                                        if (plan.getDayId() == CommonUtils.getCurrentDayId()) {  //只保留当日的计划
                                                            FitnessTodayPlan p = new FitnessTodayPlan(plan);
                                                            todayPlanDao.insert(p);   //插入计划
                                                            dataList.add(p);
                                                            actionIdList.add(p.getActionId());
                                                        }
                                                    }
                                                    plans.clear();
                                                    // Decided from the filtered dataList, not from the
                                                    // size of the server list.
                                                    if (dataList.size() > 0) {
                                                        showListView();   //显示列表视图
                                                    } else {
                                                        showEmpty();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            } else {
                                showEmpty();  //显示空
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showEmpty();
                        }
                    }
                }).start();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Log.d("FitnessPlanActivity", "获取所有参考计划数据失败");
                // A failed request ends in the same empty or reward state as an empty reply.
                showEmpty();
            }
        });
    }


    /**
     * 初始化数据集合
     */
    private void initData() {
        // Both lists are created once per view and afterwards only cleared and refilled, so the
        // adapter keeps the same dataList reference.
        dataList = new ArrayList<>();  //今日计划集合
        actionIdList = new ArrayList<>();  //今日待锻炼的动作id集合
    }

    /**
     * 展示刷新视图
     */
    public void showRefreshing() {
        // Posted to the layout so the indicator is set on the UI thread after the view is
        // attached.
        srlRefresh.post(new Runnable() {  //显示当前动画
            @Override
            public void run() {
                //显示正在刷新
                srlRefresh.setRefreshing(true);
            }
        });
        new Thread(new Runnable() {  //启动一个新的线程
            @Override
            public void run() {
                try {
                    // Delays the reload by half a second while the refresh indicator is shown.
                    Thread.sleep(500); //睡眠线程0.5秒
                    // A finished day reloads only local rows; otherwise the plan table and then
                    // the server may be used. For example, with no records today and an empty
                    // today table, updateData(true, true) runs.
                    isFinished = checkHasTodayFinished();  //检测今日是否完成计划
                    if (isFinished) {  //已完成
                        //从本地拖取
                        updateData(false, false);
                    } else {   //未完成
                        //从旧的计划或网络中拖取
                        updateData(true, true);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 初始化视图
     */
    @TargetApi(23)
    private void initView() {
        //设置刷新进度条的颜色为浅蓝色
        srlRefresh.setColorSchemeResources(android.R.color.holo_blue_light);
        //禁用下拉刷新
        srlRefresh.setEnabled(false);
        // getColor(int) on Resources is the form used here; the @TargetApi(23) annotation only
        // affects lint.
        lvCircularRing.setViewColor(getResources().getColor(R.color.colorPrimaryBlue));   //环形加载器
        lvCircularRing.setVisibility(View.INVISIBLE);
        // The ring is animated but hidden; showEmpty and showListView stop it.
        lvCircularRing.startAnim();
        tvTodayStatus.setVisibility(View.INVISIBLE);   //今日状态
        lvTodayPlan.setVisibility(View.INVISIBLE);     //主页计划视图
        adapter = new TodayPlanAdapter();
        // Single mode lets only one row be swiped open at a time.
        adapter.setMode(Attributes.Mode.Single);
        lvTodayPlan.setAdapter(adapter);
        lvTodayPlan.setDividerHeight(0);
    }

    /**
     * 按照指定的颜色更改顶部的状态栏颜色
     *
     * @param color
     */
    private void changeTopColorWithColor(int color) {
        // The check is strictly greater than 21, so the colour is applied from API 22 onwards.
        if (Build.VERSION.SDK_INT > 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            Log.d("ExporeFragment", "状态栏颜色改变了" + color);
        }
    }

    /**
     * 监听控件点击
     * @param view
     */
    @OnClick({R.id.lv_circular_ring, R.id.fab_add})
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.lv_circular_ring:
                lvCircularRing.stopAnim();
                break;
            case R.id.fab_add:
                Intent intent = new Intent(getContext(), AddActionActivity.class);
                // The current action ids go to the add screen as a Serializable ArrayList; source
                // 0 marks this fragment as the caller.
                intent.putExtra("actionIdList", (Serializable) actionIdList);   //传递数据
                intent.putExtra("source", 0);  //表名数据来源
                startActivity(intent);  //跳转Activity
                break;
        }
    }




    /**
     * Adapter侧滑效果
     */
    class TodayPlanAdapter extends BaseSwipeAdapter {

        /**
         * Taken from the activity on first use in updateView and reused for every row's icon.
         */
        private AssetManager assetManager;

        /**
         * Subclass the fillValues and return your SwipeLayout Resources ID, for example:
         * public int getSwipeLayoutResourceId(int position) {
         * return R.id.swipelayout;
         * }
         *
         * @param position the item's position in a collection.
         * @return SwipeLayout resource id.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Must match the SwipeLayout id inside list_item_today_plan, which fillValues also
            // looks up.
            return R.id.swipelayout;  //侧滑Layout的ID
        }

        /**
         * The returned view should always be *NEW* and fully constructed.
         *
         * @param position the item's position in a collection.
         * @param parent   The ViewGroup that is used for SwipeAdapter
         * @return
         */
        @Override
        public View generateView(final int position, ViewGroup parent) {
            View view = View.inflate(getContext(), R.layout.list_item_today_plan, null);
            return view;
        }

        @Override
        public void fillValues(final int position, View convertView) {

            // When the view carries no tag, all child views are looked up again to build a new
            // holder for this call.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.tvFitnessName = convertView.findViewById(R.id.tv_todayplan_name);
                holder.tvFitnessPart = convertView.findViewById(R.id.tv_todayplan_body_part);
                holder.tvFitnessDetail = convertView.findViewById(R.id.tv_todayplan_detail);
                holder.ivFitnessImg = convertView.findViewById(R.id.iv_todayplan_icon);
                holder.ivStatus = convertView.findViewById(R.id.iv_status);

                holder.swipeLayout = (MySwipeLayout) convertView.findViewById(R.id.swipelayout);
                holder.llBack = convertView.findViewById(R.id.ll_back);
                holder.rlContainer = convertView.findViewById(R.id.rl_container);

                holder.ibDelete = convertView.findViewById(R.id.ib_delete);
                holder.ibFinish = convertView.findViewById(R.id.ib_finish);
            }

            // Position indexes dataList directly, so getCount and this lookup must agree.
            final FitnessTodayPlan fitnessPlan = dataList.get(position); //当前计划
            FitnessAction action = fitnessPlan.getAction();
            // Recycled rows may still be swiped open; closing them first means every bound row
            // starts closed.
            holder.swipeLayout.close();
            // Listeners capture this row's plan and position, so they are set again each time the
            // row is bound.
            addListeners(position, fitnessPlan);
            updateView(position, fitnessPlan, action);

        }

        /**
         * 更新视图
         * @param position
         * @param fitnessPlan
         * @param action
         */
        private void updateView(int position, FitnessTodayPlan fitnessPlan, FitnessAction action) {
            if (action != null) {
                holder.tvFitnessName.setText(action.getName());   //名称
                holder.tvFitnessName.setTypeface(CommonUtils.getTypeface(getActivity(), "impact"));
                holder.tvFitnessPart.setText(action.getBodyPartName()); //部位
                // Unit type 1 means minutes per group; otherwise it is repetitions. For example,
                // groupCount 3 and count 12 give "共3组，每组12个".
                if (action.getUnitType() == 1) //单位为时间
                {
                    holder.tvFitnessDetail.setText("共" + fitnessPlan.getGroupCount() + "组，每组" + fitnessPlan.getCount() + "分钟");
                } else {
                    holder.tvFitnessDetail.setText("共" + fitnessPlan.getGroupCount() + "组，每组" + fitnessPlan.getCount() + "个");
                }
                holder.tvFitnessDetail.setTypeface(CommonUtils.getTypeface(getActivity(), "run"));
                if (assetManager == null) {
                    assetManager = getActivity().getAssets(); //获取资源管理器
                }
                try {
                    // The asset path is action/<icon>.jpg. A missing file throws IOException, and
                    // the image view is cleared.
                    InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");//读取图片
                    // An inDensity of 240 makes the Drawable scale the image from that density to
                    // the screen's.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inDensity = 240;
                    Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opt); //创建Drawable
                    holder.ivFitnessImg.setImageDrawable(drawable);
                    inputStream.close(); //关闭流
                } catch (IOException e) {
                    e.printStackTrace();
                    holder.ivFitnessImg.setImageDrawable(null);
                }
                // Fields are filled only when the action is non-null; otherwise the row keeps
                // whatever values its views already hold.
                holder.ivStatus.setImageResource(R.mipmap.ic_begin);
            }
        }

        /**
         * 添加监听事件
         *
         * @param position
         * @param fitnessPlan
         */
        private void addListeners(final int position, final FitnessTodayPlan fitnessPlan) {
            // Captured locally so the click handler closes this row's layout even after the holder
            // field points elsewhere.
            final SwipeLayout swipeLayout = holder.swipeLayout;
            holder.ibFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();   //关闭当前组件
                    if (recordDao == null) {
                        recordDao = new MyFitnessRecordDao().getRecordDao(getActivity());
                    }
                    //每组插入一条记录
                    int groupCount = fitnessPlan.getGroupCount();
                    // One record per group, each with the per-group count. For example, groupCount
                    // 4 inserts 4 records, after which checkHasTodayFinished reports true.
                    for (int i = 0; i < groupCount; i++) {
                        FitnessRecord record = new FitnessRecord(fitnessPlan.getActionId(), fitnessPlan.getCount());
                        recordDao.insert(record);
                    }
                    Log.d("TodayPlanAdapter", "记录插入成功");
                    // Finishing also removes the item from today's plan; false selects the "完成该动作"
                    // toast.
                    deleteSinglePlan(fitnessPlan, false);
                }
            });

            holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSinglePlan(fitnessPlan, true);
                }
            });

            // Tapping the row body opens the action screen with the plan object, which must be
            // Serializable or Parcelable for putExtra, and the row position.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ActionProcessActivity.class);
                    intent.putExtra("plan", fitnessPlan);   //传递对象
                    intent.putExtra("position", position);
                    startActivity(intent);   //开启Activity
                }
            });
        }


        /**
         * 删除计划
         *
         * @param fitnessPlan
         * @param isdelete    是否是删除动作
         */
        private void deleteSinglePlan(FitnessTodayPlan fitnessPlan, boolean isdelete) {
            if (todayPlanDao == null) {
                todayPlanDao = new MyTodayPlanDao().getPlanDao(getActivity());
            }
            // Deletes by primary key, then reloads local rows only, so the plan table and the
            // server are never re-queried here.
            todayPlanDao.deleteByKey(fitnessPlan.getId());  //通过主键删除
            updateData(false, false);
            if (isdelete) {
                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "完成该动作", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * The list length is read from dataList live, so the count follows whatever the last
         * UI-thread refill left there.
         */
        @Override
        public int getCount() {
            return dataList.size();
        }  //获取列表长度

        @Override
        public Object getItem(int position) {
            return dataList.get(position);  //指定索引位置的item
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change when rows are removed.
            return position;
        }

        /**
         * 计划列表滑动组件的ViewHolder对象
         */
        class ViewHolder {
            /**
             * Views of one row, looked up in fillValues.
             */
            ImageView ivFitnessImg;
            TextView tvFitnessName;
            TextView tvFitnessPart;
            TextView tvFitnessDetail;
            ImageView ivStatus;   //今日锻炼状态

            SwipeLayout swipeLayout;
            LinearLayout llBack;  //背后的纽扣布局
            RelativeLayout rlContainer;
            ImageButton ibDelete;
            ImageButton ibFinish;

        }
    }
}
