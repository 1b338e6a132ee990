/*
 * An editing screen for today's training plan. It reads a list of action ids from the launching
 * intent and builds one plan entry per id. An entry is reused from the stored plans dated today
 * when its action id matches; otherwise a new entry is created. The entries appear in a swipeable
 * list. Each row can be deleted, or tapped to open a three-wheel picker that edits the entry's
 * count, group count and rest time in memory. Saving clears the whole today-plan table, inserts
 * the edited entries in list order, posts two events on the default EventBus and closes the
 * screen.
 */
package club.obberen.ui.activity.fitness;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessActionDao;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.bean.FitnessTodayPlanDao;
import club.obberen.dao.MyFitnessActionDao;
import club.obberen.dao.MyTodayPlanDao;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.EventConstants;

import com.bigkoo.pickerview.OptionsPickerView;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlanConfirmActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lv_plan_confirm)
    ListView lvPlanConfirm;
    @BindView(R.id.btn_plan_confirm)
    Button btnPlanConfirm;
    /**
     * The entries shown and edited, in the order of the received ids; saving writes exactly these
     * objects, so picker edits and deletions must go through this list.
     */
    private List<FitnessTodayPlan> dataList;
    private FitnessTodayPlanDao todayPlanDao;
    /**
     * Stored plans whose date equals today's formatted date, used only to find existing entries
     * for the received ids.
     */
    private List<FitnessTodayPlan> list;
    private FitnessActionDao actionDao;
    /**
     * Holds the most recently opened picker so the back key can close it instead of leaving the
     * screen.
     */
    private OptionsPickerView pickerView;
    private PlanConfirmAdapter adapter;
    private int source;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_plan_confirm);

        ButterKnife.bind(this);

        // Must run before initView, because the adapter's count and rows read dataList.
        prepareData();

        initToolbar();

        initView();

        updateData();
    }

    private void prepareData() {
        // The caller must supply a serializable list of Long ids under "list"; the loop below
        // iterates it without a null check.
        List<Long> idList = (List<Long>) getIntent().getSerializableExtra("list");
        source = getIntent().getIntExtra("source", -1);
        Log.d("PlanConfirmActivity","list大小："+idList);
        if (todayPlanDao == null) {
            todayPlanDao = new MyTodayPlanDao().getPlanDao(this);
        }
        dataList = new ArrayList<>();
        list = todayPlanDao.queryBuilder().where(FitnessTodayPlanDao.Properties.Date.eq(CommonUtils.foramteDate())).list();
        Log.d("PlanConfirmActivity","今日集合："+list);
        // Example: ids [3, 7] with a stored plan for action 7 today gives dataList = [new plan for
        // 3, stored plan 7], so plan 7 keeps its saved count, groups and rest. An id that appears
        // twice adds the same stored object twice.
        for (Long id : idList) {
            boolean flag = false;
            for (FitnessTodayPlan plan : list) {
                // Compares primitive values, because comparing the boxed Longs with == would test
                // object identity rather than value.
                if (plan.getActionId().longValue() == id.longValue()) {
                    Log.d("PlanConfirmActivity","添加了："+id);
                    dataList.add(plan);
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                dataList.add(new FitnessTodayPlan(id));
            }
        }
    }


    private void updateData() {
    }


    private void initView() {
        adapter = new PlanConfirmAdapter();
        lvPlanConfirm.setAdapter(adapter);
        btnPlanConfirm.setText("保存");
    }


    class PlanConfirmAdapter extends BaseSwipeAdapter {

        private AssetManager assetManager;

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipelayout;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            return View.inflate(PlanConfirmActivity.this, R.layout.list_item_plan_detail, null);
        }

        @Override
        public void fillValues(final int position, View convertView) {

            // A new holder is filled on every bind, so the views are looked up again each time a
            // row is shown.
            final ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.tvBodyPart = (TextView) convertView.findViewById(R.id.tv_action_body_part);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_plan_detail);
            holder.tvRestTime = (TextView) convertView.findViewById(R.id.tv_plan_resttime);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
            holder.ibDelete = (ImageButton) convertView.findViewById(R.id.ib_delete);
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_container);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipelayout);
            // Closes the swipe so a reused row view does not appear with the previous row's delete
            // button exposed.
            holder.swipeLayout.close();
            final FitnessTodayPlan fitnessPlan = dataList.get(position);

            final FitnessAction action = loadAction(fitnessPlan);

            holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(PlanConfirmActivity.this, "删除", Toast.LENGTH_SHORT).show();
                    // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                    // every visible row, so the later rows get listeners with their shifted
                    // positions.
                    dataList.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });

            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleAction(fitnessPlan);
                }
            });

            holder.tvName.setText(action.getName());
            holder.tvBodyPart.setText(action.getTargetMuscle());
            // Unit type 1 describes minutes per group and a warm-up label instead of a rest time;
            // any other type shows repetitions per group and the rest in seconds.
            if (action.getUnitType() == 1) {
                holder.tvDetail.setText("共" + fitnessPlan.getGroupCount() + "组" + "，每组" + fitnessPlan.getCount() + "分钟");
                holder.tvRestTime.setText("热身");
            } else {
                holder.tvDetail.setText("共" + fitnessPlan.getGroupCount() + "组" + "，每组" + fitnessPlan.getCount() + "个");
                holder.tvRestTime.setText("组间休息" + fitnessPlan.getRestTime() + "秒");
            }


            if (assetManager == null) {
                assetManager = getAssets();
            }
            try {
                // Icons are read from assets as action/<icon>.jpg; on an IOException the image
                // view keeps whatever it showed before.
                InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Declaring the source density as 240 lets the resource-stream decoder scale the
                // bitmap relative to the screen density.
                opts.inDensity = 240;
                Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opts);
                holder.ivIcon.setImageDrawable(drawable);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids change when a row above is deleted.
            return position;
        }

        class ViewHolder {
            SwipeLayout swipeLayout;
            ImageView ivIcon;
            TextView tvName;
            TextView tvBodyPart;
            TextView tvDetail;
            TextView tvRestTime;
            ImageButton ibDelete;
            RelativeLayout rlContainer;
        }
    }


    private void handleAction(FitnessTodayPlan plan) {
        FitnessAction action = loadAction(plan);
        confirmTarget(action.getUnitType(), plan, action);
    }

    /**
     * Builds a picker with counts 1 to 200, groups 1 to 10, and rest times 10 to 100 seconds in
     * steps of 10.
     */
    private void confirmTarget(int unitType, final FitnessTodayPlan todayPlan, final FitnessAction action) {
        pickerView = new OptionsPickerView(this);

        //总数集合
        final ArrayList<Integer> countList = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            countList.add(i);
        }

        //组数集合
        final ArrayList<ArrayList<Integer>> gList = new ArrayList<>();
        final ArrayList<ArrayList<ArrayList<Integer>>> rList = new ArrayList<>();

        ArrayList<Integer> groupList = new ArrayList<>();
        ArrayList<Integer> restList = new ArrayList<>();
        ArrayList<ArrayList<Integer>> r1List = new ArrayList<>();

        for (int i = 1; i < 11; i++) {
            groupList.add(i);
        }
        for (int i = 1; i < 11; i++) {
            restList.add(i * 10);
        }
        // The group and rest wheels each have a single outer entry, and the callback reads index 0
        // of them, so the choices do not depend on the count that is selected.
        gList.add(groupList);
        r1List.add(restList);
        rList.add(r1List);
        pickerView.setPicker(countList, gList, rList, false);
        if (unitType == 0) {
            pickerView.setLabels("个", "组", "秒");
        } else {
            pickerView.setLabels("分", "组", "秒");
        }
        pickerView.setTitle(action.getName());
        // Converts stored values to wheel indices, with anything below the first index clamped to
        // 0. Example: count 12 becomes index 11, and rest 45 becomes 45/10-1 = 3, which shows 40.
        // A rest of 0 becomes -1, is clamped to 0, and shows 10.
        int count = todayPlan.getCount() - 1 < 0 ? 0 : todayPlan.getCount() - 1;
        int group = todayPlan.getGroupCount() - 1 < 0 ? 0 : todayPlan.getGroupCount() - 1;
        int rest = todayPlan.getRestTime() / 10 - 1 < 0 ? 0 : todayPlan.getRestTime() / 10 - 1;
        pickerView.setSelectOptions(count, group, rest);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.d("ActionBeginActivity", options1 + ":" + option2 + ":" + options3);
                // Writes the choices into the same object held in dataList, so the refresh and a
                // later save both see them.
                todayPlan.setCount(countList.get(options1));
                todayPlan.setGroupCount(gList.get(0).get(option2));
                todayPlan.setRestTime(rList.get(0).get(0).get(options3));
                adapter.notifyDataSetChanged();
            }

        });
        pickerView.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDeal = false;
        // A back press while the picker is open only dismisses it and consumes the key; any other
        // case gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && pickerView != null && pickerView.isShowing()) {
            pickerView.dismiss();
            isDeal = true;
        } else {
            isDeal = super.onKeyDown(keyCode, event);
        }
        return isDeal;
    }


    /**
     * Tries the plan's own action getter first. On any exception it queries the action table by
     * the plan's action id and attaches the result to the plan, so later calls for that plan can
     * use the getter.
     */
    private FitnessAction loadAction(FitnessTodayPlan plan) {
        FitnessAction action;
        try {
            action = plan.getAction();
        } catch (Exception e) {
            Log.d("PlanConfirmAdapter", "报了异常：" + e.getMessage());
            // The action DAO is created on first need and then reused.
            if (actionDao == null) {
                actionDao = new MyFitnessActionDao().getActionDao(this);
            }
            action = actionDao.queryBuilder().where(FitnessActionDao.Properties.Id.eq(plan.getActionId())).unique();
            plan.setAction(action);
        }
        return action;
    }

    private void initToolbar() {
        toolbar.setTitle("修改今日训练内容");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Status bar colouring needs Lollipop or later; older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }


    @OnClick({R.id.btn_plan_confirm, R.id.btn_plan_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_plan_confirm:

                // deleteAll empties the whole today-plan table, including entries dated other
                // days, before the edited list is inserted in display order.
                FitnessTodayPlanDao planDao = new MyTodayPlanDao().getPlanDao(this);
                planDao.deleteAll();

                for (FitnessTodayPlan plan : dataList) {
                    // initData runs on each plan before its insert.
                    plan.initData();
                    planDao.insert(plan);
                }
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                // Subscribers receive both constants before this screen finishes.
                EventBus.getDefault().post(EventConstants.UPDATE_TODAY_PLAN);
                EventBus.getDefault().post(EventConstants.FINISH_MODIFY_ACTION_DETAIL);
                finish();
                break;
            case R.id.btn_plan_back:
                onBackPressed();
                break;
        }
    }
}
