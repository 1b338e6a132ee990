/*
 * Shows and edits the workout entries for one training day, which the dayId and dayName intent
 * extras identify. onCreate loads that day's FitnessPlan rows into dataList and keeps actionIdList
 * in step with their action ids. The swipe adapter renders dataList. Tapping a row opens a
 * three-wheel picker that edits count, sets and rest in place, and a swipe-revealed button removes
 * the row. The add button sends actionIdList to AddActionActivity, and its result rebuilds
 * dataList in the returned order. Edits stay in memory until the save button replaces the day's
 * stored rows with dataList, posts an EventBus refresh event and closes the screen.
 */
package club.obberen.ui.activity.fitness;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessPlanDao;
import club.obberen.dao.MyFitnessActionDao;
import club.obberen.dao.MyFitnessPlanDao;
import club.obberen.utils.EventConstants;

import com.bigkoo.pickerview.OptionsPickerView;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlanDetailActivity extends AppCompatActivity {
    private PlanDetailSwipeAdapter adapter;
    /**
     * In-memory plan rows for the day; every edit on this screen changes this list, and only the
     * save button writes it back to the database.
     */
    private List<FitnessPlan> dataList;
    private String dayName;
    private FitnessPlanDao planDao;
    private FitnessActionDao actionDao;
    /**
     * Kept in a field so onKeyDown can close an open picker when back is pressed.
     */
    private OptionsPickerView pickerView;
    /**
     * Falls back to -1 when the intent has no dayId extra, and the load query and the save both
     * use that value.
     */
    private int dayId;
    private List<FitnessPlan> dataList1;
    /**
     * Action ids of the rows in dataList; passed to AddActionActivity as the current selection and
     * replaced by the returned selection.
     */
    private List<Long> actionIdList;

    @BindView(R.id.tv_plan_desc)
    TextView tvPlanDesc;
    @BindView(R.id.lv_plan_detail)
    ListView lvPlanDetail;
    @BindView(R.id.fab_add)
    FloatingActionButton fabAdd;
    @BindView(R.id.btn_plan_save)
    Button btnPlanSave;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lv_circular_ring)
    LVCircularRing lvCircularRing;

    /**
     * Paired with onResume so the analytics library sees when this screen stops and starts being
     * visible.
     */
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

    /**
     * Order matters: initData must fill dataList and dayName before initToolbar builds the title
     * and initView decides between the empty hint and the list.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_plan_detail);
        ButterKnife.bind(this);
        initData();
        initToolbar();
        initView();
        updateData();
    }


    private void initData() {
        dayName = getIntent().getStringExtra("dayName");
        dayId = getIntent().getIntExtra("dayId", -1);
        planDao = new MyFitnessPlanDao().getPlanDao(PlanDetailActivity.this);
        // The query result becomes the working list itself; later code clears, refills and removes
        // from it in place.
        dataList = planDao.queryBuilder().where(FitnessPlanDao.Properties.DayId.eq(dayId)).list();
        actionIdList = new ArrayList<>();
        for (FitnessPlan plan
                : dataList) {
            actionIdList.add(plan.getActionId());

        }
    }

    private void updateData() {
    }

    private void initView() {
        updateView();
    }

    private void updateView() {
        //如果列表为空，则显示提示本日尚未安排计划
        if (dataList == null || dataList.size() == 0) {
            tvPlanDesc.setVisibility(TextView.VISIBLE);
            lvPlanDetail.setVisibility(ListView.INVISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        //否则加载列表
        tvPlanDesc.setVisibility(TextView.INVISIBLE);
        lvPlanDetail.setVisibility(ListView.VISIBLE);
        // The adapter is created on the first non-empty display and reused afterwards. When the
        // list empties, the adapter is kept and told that the list changed.
        if (adapter == null) {
            adapter = new PlanDetailSwipeAdapter();
            lvPlanDetail.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title joins dayName with a fixed suffix; if the extra was absent, dayName is null and
     * the title starts with the text null.
     */
    private void initToolbar() {
        toolbar.setTitle(dayName + "计划详情");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }

    @OnClick({R.id.fab_add, R.id.btn_plan_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_add:
                // Request code 100 is the one onActivityResult checks before reading the returned
                // id list.
                Intent addIntent = new Intent(this, AddActionActivity.class);
                addIntent.putExtra("actionIdList", (Serializable) actionIdList);
                addIntent.putExtra("source", 1);
                startActivityForResult(addIntent, 100);
                break;
            case R.id.btn_plan_save:
                if (planDao == null) {
                    planDao = new MyFitnessPlanDao().getPlanDao(this);
                }
                // Replaces instead of diffing: all stored rows for the day are deleted, then the
                // current list is inserted, each step in one transaction. Rows removed on screen
                // therefore disappear from storage, and the rest are inserted in list order.
                List<FitnessPlan> tempList = planDao.queryBuilder()
                        .where(FitnessPlanDao.Properties.DayId.eq(dayId))
                        .list();
                planDao.deleteInTx(tempList);
                planDao.insertInTx(dataList);

                Log.d("PlanDetailActivity", "保存成功");
                // Posted before finish so that subscribers can reload the plan data they display.
                EventBus.getDefault().post(EventConstants.UPDATE_AFTER_REFER_PLAN);
                PlanDetailActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent leaves the list and the id list untouched.
        if (requestCode == 100 && data != null) {
            List<Long> checkedIdList = (List<Long>) data.getSerializableExtra("idList");
            Log.d("PlanDetailActivity", "jieguo :" + checkedIdList.toString());
            List<FitnessPlan> tempList = new ArrayList<>();
            // Rebuilds the list in the order of the returned ids. Rows whose action is still
            // chosen are reused with their counts, new ids get a fresh FitnessPlan, and unchosen
            // rows are dropped. For example, rows for actions 3 and 5 with a result of [5, 7]
            // become the old row for 5 followed by a new row for 7.
            for (Long actionId : checkedIdList) {
                boolean flag = false;
                for (FitnessPlan existPlan : dataList) {
                    if (existPlan.getActionId().longValue() == actionId.longValue()) {
                        tempList.add(existPlan);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    tempList.add(new FitnessPlan(actionId, dayId));
                }
            }
            actionIdList.clear();
            actionIdList.addAll(checkedIdList);
            dataList.clear();
            dataList.addAll(tempList);
            updateView();
        }
    }

    /**
     * Plain list adapter that draws the same row layout as PlanDetailSwipeAdapter, without swipe
     * or click handling; recycled rows reuse their views through the ViewHolder stored in the tag.
     */
    class PlanDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public FitnessPlan getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_plan_detail, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_action_name);
                holder.tvBodyPart = (TextView) convertView.findViewById(R.id.tv_action_body_part);
                holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_plan_detail);
                holder.tvRestTime = (TextView) convertView.findViewById(R.id.tv_plan_resttime);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FitnessPlan fitnessPlan = dataList.get(position);
            FitnessAction action = loadAction(fitnessPlan);

            holder.tvName.setText(action.getName());
            holder.tvBodyPart.setText(action.getTargetMuscle());
            // Unit type 1 is a timed action: count is shown as minutes, and the rest column shows
            // a warm-up label instead of a rest time.
            if (action.getUnitType() == 1) {
                holder.tvDetail.setText("共" + fitnessPlan.getGroupCount() + "组，每组" + fitnessPlan.getCount() + "分钟");
                holder.tvRestTime.setText("热身");
            } else {
                holder.tvDetail.setText("共" + fitnessPlan.getGroupCount() + "组，每组" + fitnessPlan.getCount() + "个");
                holder.tvRestTime.setText("组间休息" + fitnessPlan.getRestTime() + "秒");
            }
            // The asset manager is fetched once on first bind and reused for every later row.
            if (assetManager == null) {
                assetManager = getAssets();
            }
            try {
                InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Declares the asset images as 240 dpi, so the drawable is scaled to the device
                // density when it is created.
                opts.inDensity = 240;
                Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opts);
                holder.ivIcon.setImageDrawable(drawable);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            TextView tvBodyPart;
            TextView tvDetail;
            TextView tvRestTime;
        }

        private AssetManager assetManager;
    }

    /**
     * Runs on a row tap; resolves the action first because the picker takes its title and unit
     * labels from it.
     */
    private void handleAction(final FitnessPlan plan) {
        FitnessAction action = loadAction(plan);
        handlePlanDetail(action.getUnitType(), plan, action);
    }

    /**
     * Reads the plan's linked action. If getAction throws, the method queries the action table by
     * the plan's action id and attaches the result with setAction, so the next call for the same
     * plan object gets it directly.
     */
    private FitnessAction loadAction(FitnessPlan plan) {
        FitnessAction action;
        try {
            action = plan.getAction();
        } catch (Exception e) {
            Log.d("PlanConfirmAdapter", "报了异常：" + e.getMessage());
            // The action DAO is created only the first time this fallback runs.
            if (actionDao == null)
                actionDao = new MyFitnessActionDao().getActionDao(PlanDetailActivity.this);
            action = actionDao.queryBuilder().where(FitnessActionDao.Properties.Id.eq(plan.getActionId())).unique();
            plan.setAction(action);
        }
        return action;
    }

    /**
     * Builds a picker whose first wheel is the count, from 1 to 200, whose second wheel is the
     * number of sets, from 1 to 10, and whose third is the rest time, from 10 to 100 seconds in
     * steps of 10. It preselects the plan's current values and writes the chosen ones back to the
     * plan.
     */
    private void handlePlanDetail(int unitType, final FitnessPlan todayPlan, FitnessAction action) {
        //包括了3个可选的list，分别是个数，组数，休息时间
        //如果只是有氧运动，则个数默认为时间，时间栏默认为分钟,
        pickerView = new OptionsPickerView(this);
        final ArrayList<Integer> countList = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            countList.add(i);
        }
        final ArrayList<ArrayList<Integer>> groupOptions = new ArrayList<>();
        final ArrayList<ArrayList<ArrayList<Integer>>> restOptions = new ArrayList<>();
        final ArrayList<Integer> groupList = new ArrayList<>();
        ArrayList<ArrayList<Integer>> restGroupList = new ArrayList<>();
        ArrayList<Integer> restList = new ArrayList<>();
        for (int i = 1; i < 11; i++) {
            groupList.add(i);
        }
        for (int i = 1; i < 11; i++) {
            restList.add(i * 10);
        }

        // Each nested option list holds a single entry, which is why the listener always reads
        // index 0 of the outer lists.
        groupOptions.add(groupList);
        restGroupList.add(restList);
        restOptions.add(restGroupList);

        pickerView.setPicker(countList, groupOptions, restOptions, false);
        if (unitType == 0) {
            pickerView.setLabels("个", "组", "秒");
        } else {
            pickerView.setLabels("分", "组", "秒");
        }
        pickerView.setTitle(action.getName());
        // Each value is turned into a wheel index and clamped at 0. For example, a count of 12
        // selects index 11, and a rest of 60 gives 60 / 10 - 1 = 5. A rest of 65 also gives index
        // 5 through integer division, so it shows as 60, and values of 0 select the first entry.
        int countPosition = todayPlan.getCount() - 1 < 0 ? 0 : todayPlan.getCount() - 1;
        int groupPosition = todayPlan.getGroupCount() - 1 < 0 ? 0 : todayPlan.getGroupCount() - 1;
        int restPosition = todayPlan.getRestTime() / 10 - 1 < 0 ? 0 : todayPlan.getRestTime() / 10 - 1;
        pickerView.setSelectOptions(countPosition, groupPosition, restPosition);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.d("ActionBeginActivity", options1 + ":" + option2 + ":" + options3);
                // Writes straight into the plan object held in dataList, so the refreshed row
                // shows the change, but it is stored only when the user saves.
                todayPlan.setCount(countList.get(options1));
                todayPlan.setGroupCount(groupOptions.get(0).get(option2));
                todayPlan.setRestTime(restOptions.get(0).get(0).get(options3));
                // The adapter is non-null here because the picker only opens from a row click in
                // PlanDetailSwipeAdapter.
                adapter.notifyDataSetChanged();
            }
        });
        pickerView.show();
    }


    /**
     * Adapter that the list actually uses. Each row can be swiped to reveal a delete button, and
     * tapping the row's container opens the picker for that plan.
     */
    class PlanDetailSwipeAdapter extends BaseSwipeAdapter {
        private AssetManager assetManager;

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipelayout;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            View view = View.inflate(PlanDetailActivity.this, R.layout.list_item_plan_detail, null);
            return view;
        }

        @Override
        public void fillValues(final int position, View convertView) {
            // A new holder is built on every bind instead of being cached in a tag, so each bind
            // searches for the child views again.
            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.tvBodyPart = (TextView) convertView.findViewById(R.id.tv_action_body_part);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_plan_detail);
            holder.tvRestTime = (TextView) convertView.findViewById(R.id.tv_plan_resttime);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
            holder.ibDelete = (ImageButton) convertView.findViewById(R.id.ib_delete);
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_container);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipelayout);
            // Closing the swipe layout stops a recycled row from appearing with its delete button
            // already revealed.
            holder.swipeLayout.close();
            final FitnessPlan fitnessPlan = dataList.get(position);
            final FitnessAction action = loadAction(fitnessPlan);
            holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(PlanDetailActivity.this, "删除", Toast.LENGTH_SHORT).show();
                    // Removes by the position captured at bind time; updateView then refreshes the
                    // list, which re-binds the rows so later positions get new listeners.
                    dataList.remove(position);
                    // getActionId returns a Long, so this calls remove(Object) and drops the first
                    // equal id, not the element at that index.
                    actionIdList.remove(fitnessPlan.getActionId());
                    updateView();
                }
            });
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(fitnessPlan);
                }
            });
            holder.tvName.setText(action.getName());
            holder.tvBodyPart.setText(action.getTargetMuscle());
            if (action.getUnitType() == 1) {
                holder.tvDetail.setText("共" + fitnessPlan.getGroupCount() + "组，每组" + fitnessPlan.getCount() + "分钟");
                holder.tvRestTime.setText("热身");
            } else {
                holder.tvDetail.setText("共" + fitnessPlan.getGroupCount() + "组，每组" + fitnessPlan.getCount() + "个");
                holder.tvRestTime.setText("组间休息" + fitnessPlan.getRestTime() + "秒");
            }
            // Lazily fetched once per adapter and reused for every row's icon.
            if (assetManager == null) {
                assetManager = getAssets();
            }
            try {
                // Icons are read from assets as action/ followed by the action's icon name and
                // .jpg; a missing file only logs the stack trace, and the row keeps whatever image
                // it had before.
                InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDensity = 240;
                Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opts);
                holder.ivIcon.setImageDrawable(drawable);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        class ViewHolder {
            ImageView ivIcon;
            RelativeLayout rlContainer;
            TextView tvName;
            TextView tvBodyPart;
            TextView tvDetail;
            TextView tvRestTime;
            ImageButton ibDelete;
            SwipeLayout swipeLayout;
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
            return position;
        }
    }

    /**
     * While the picker is showing, back only closes the picker and keeps the activity open;
     * otherwise the key is handled normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && pickerView != null && pickerView.isShowing()) {
            pickerView.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
