/*
 * Runs one workout screen: it takes a today-plan entry from the Intent, resolves its action, loops
 * the action video and steps the user through sets and rests. The single main button acts as a
 * state machine keyed on its label text and the isRelax flag: the first press starts, later
 * presses either ask for the count actually done or skip the rest. Each confirmed set is stored as
 * a record, and when the plan's group count reaches zero the plan row is deleted and the next plan
 * dated today is loaded. If no plan is left, the record screen opens instead.
 */
package club.obberen.ui.activity.fitness;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessActionDao;
import club.obberen.bean.FitnessRecord;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.bean.FitnessTodayPlanDao;
import club.obberen.dao.MyFitnessActionDao;
import club.obberen.dao.MyFitnessRecordDao;
import club.obberen.dao.MyTodayPlanDao;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.EventConstants;
import club.obberen.utils.SoundUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.github.SizeUtils;

import com.bigkoo.pickerview.OptionsPickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActionProcessActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_action_name)
    TextView tvActionName;
    @BindView(R.id.video)
    VideoView video;
    @BindView(R.id.view_eye)
    View viewEye;
    @BindView(R.id.tv_action_process_count)
    TextView tvActionProcessCount;
    @BindView(R.id.tv_action_left_group)
    TextView tvActionLeftGroup;
    @BindView(R.id.ll_action_picker)
    LinearLayout llActionPicker;
    @BindView(R.id.ll_container)
    LinearLayout llTrain;
    @BindView(R.id.btn_action_process)
    Button btnActionProcess;
    @BindView(R.id.rl_container)
    RelativeLayout rlRelax;
    @BindView(R.id.tv_action_rest)
    TextView tvActionRest;
    @BindView(R.id.cb_sound_switch)
    CheckBox cbSoundSwitch;
    @BindView(R.id.tv_relax_count)
    TextView tvRelaxCount;
    @BindView(R.id.tv_action_process_desc)
    TextView tvActionProcessDesc;
    @BindView(R.id.tv_action_count_desc)
    TextView tvActionCountDesc;
    @BindView(R.id.tv_action_group_desc)
    TextView tvActionGroupDesc;

    /**
     * Plan being trained; checkNextAction replaces it, and the pickers and updateMiddleView change
     * its count, group count and rest time in memory.
     */
    private FitnessTodayPlan todayPlan;
    /**
     * Action of todayPlan, resolved through loadAction; every view method after initView reads it
     * without a null check.
     */
    private FitnessAction action;
    /**
     * The DAO fields start null and are each created on first use by their helper class.
     */
    private FitnessTodayPlanDao planDao;
    private FitnessActionDao actionDao;
    /**
     * Picker currently shown, if any; onBackPressed closes it before doing anything else.
     */
    private OptionsPickerView pickerView;
    private FitnessRecordDao recordDao;

    /**
     * Seconds left in the current rest; beginCountDown sets it from the plan's rest time and each
     * handler tick lowers it by one.
     */
    private int countDown = 0;
    /**
     * Drives the rest countdown: each what=1 message is one second, and the handler posts the next
     * one itself until countDown reaches zero, so removing what=1 messages stops the chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countDown --;
                    tvRelaxCount.setText(countDown+"");
                    // With a 30 s rest the label shows 29 down to 0 over 30 ticks; at 0 the count
                    // is reset to the rest time and the training view comes back.
                    if (countDown <= 0) {
                        countDown = todayPlan.getRestTime();
                        // The whistle plays only while the sound checkbox is unchecked.
                        if (!cbSoundSwitch.isChecked()) {
                            SoundUtils.playWistle();
                        }
                        showTrainView();
                    } else {
                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Restarts playback on return to the foreground unless the video is already running.
        if(!video.isPlaying()) {
            video.start();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_process);
        ButterKnife.bind(this);
        // initData must run before initView, which returns early unless both the plan and its
        // action were loaded.
        initData();
        initToolbar();
        initView();
        // Keeps the screen from turning off while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initData() {
        // The plan comes from the 'plan' Intent extra; a missing extra leaves it null, and
        // initView then does nothing.
        todayPlan = (FitnessTodayPlan) getIntent().getSerializableExtra("plan");

        // 通过plan获取查询action
        action = loadAction(todayPlan);
        SoundUtils.prepareSounds(this);
    }

    /**
     * Returns the plan's action through the plan's own getAction. If that throws, it queries the
     * action table by the plan's actionId and stores the result on the plan with setAction. The
     * query yields null when no row matches, and that null is returned as is.
     */
    private FitnessAction loadAction(FitnessTodayPlan plan) {
        FitnessAction action;
        try {
            action = plan.getAction();
        } catch (Exception e) {
            Log.d("PlanConfirmAdapter", "报了异常：" + e.getMessage());
            if (actionDao == null) {
                actionDao = new MyFitnessActionDao().getActionDao(this);
            }
            action = actionDao.queryBuilder().where(FitnessActionDao.Properties.Id.eq(plan.getActionId())).unique();

            plan.setAction(action);
        }
        return action;
    }

    /**
     * 根据当前plan初始化视图
     */
    private void initView() {
        // Without a plan or action the screen stays as inflated, with no video and no values.
        if(action == null || todayPlan == null) return;

        // Starts in the training layout; the rest panel is hidden but still takes its space.
        llTrain.setVisibility(View.VISIBLE);
        rlRelax.setVisibility(View.INVISIBLE);

        playVideo();

        tvActionLeftGroup.setTypeface(CommonUtils.getTypeface(this));
        tvActionProcessCount.setTypeface(CommonUtils.getTypeface(this));
        tvActionRest.setTypeface(CommonUtils.getTypeface(this));
        // 根据当前计划初始化中间视图
        initMiddleView();



        // The button starts with the start icon at 30 dp square; firstClick and showTrainView swap
        // in the finish icon the same way.
        Drawable finishIcon = getResources().getDrawable(R.mipmap.ic_start);
        finishIcon.setBounds(0, 0, SizeUtils.dp2px(this, 30), SizeUtils.dp2px(this, 30));
        btnActionProcess.setCompoundDrawables(null, finishIcon, null, null);
    }

    /**
     * 各个视图切换更新所有参数
     */
    private void updateEntireView() {
        // Used when the action changes: reloads the name and video, then runs updateMiddleView,
        // which also uses up one group of the new plan.
        playVideo();
        updateMiddleView();
    }

    /**
     * 初始化中间视图：更新每组数量，休息时间，剩余组数
     */
    private void initMiddleView() {
        // unitType 0 counts repetitions; any other value is timed in minutes.
        if (action.getUnitType() == 0) {
            tvActionProcessCount.setText(todayPlan.getCount() + "个");
            tvActionCountDesc.setText("单组个数");
        } else {
           tvActionCountDesc.setText("单组时长");
            tvActionProcessCount.setText(todayPlan.getCount() + "min");
        }
        // Before the start, the full group count is shown without being lowered.
        tvActionLeftGroup.setText(todayPlan.getGroupCount() + "组");
        tvActionRest.setText(todayPlan.getRestTime() + "s");
    }

    /**
     * 更新中间视图
     */
    @TargetApi(23)
    private void updateMiddleView() {
        tvActionGroupDesc.setText("剩余组数");
        tvActionLeftGroup.setTextColor(getResources().getColor(R.color.colorPrimaryRed));
        tvActionProcessDesc.setText("训练情况");
        tvActionCountDesc.setText("需要完成");
        if (action.getUnitType() == 0) {
            tvActionProcessCount.setText(todayPlan.getCount() + "个");
        } else {
            tvActionProcessCount.setText(todayPlan.getCount() + "min");
        }
        // Each call uses up one group of the in-memory plan. With 3 groups, the start shows 2,
        // finishing set 1 shows 1 and set 2 shows 0, and finishing set 3 finds 0 in saveRecord and
        // ends the action. The number shown is therefore the sets left after the current one.
        todayPlan.setGroupCount(todayPlan.getGroupCount() - 1);
        tvActionLeftGroup.setText(todayPlan.getGroupCount() + "组");
        tvActionRest.setText(todayPlan.getRestTime() + "s");
    }

    private void playVideo() {
        tvActionName.setText(action.getName());
        // The video URL is the base URL, then the action's video name, then '.mp4'.
        String url = URLS.FITNESS_ACTION_VIDEO_ + action.getVideo()+".mp4";
        video.setVideoURI(Uri.parse(url));
        // Once prepared, playback starts in a loop and the view_eye overlay is hidden.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
                viewEye.setVisibility(View.INVISIBLE);
            }
        });
        video.requestFocus();
        // On completion the listener loads the same captured URL again and restarts it.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video.setVideoURI(Uri.parse(url));
                video.start();
            }
        });
        video.start();
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        toolbar.setTitle("训练进行中");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow goes through onBackPressed, so the exit confirmation applies to it too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Status-bar colouring needs API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }

    @OnClick({R.id.ll_action_picker, R.id.btn_action_process, R.id.fl_container})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_action_picker:
                confirmTarget();
                break;
            // What the main button does depends on the current state; see handleNext.
            case R.id.btn_action_process:
                handleNext();
                break;
            // fl_container has no bound field; it only opens the detail screen for the current
            // action, which shows the action preview because the plan goes along.
            case R.id.fl_container:
                Toast.makeText(this, "点击了", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, ActionDetailActivity.class);
                intent.putExtra("action", action);
                intent.putExtra("plan", todayPlan);
                startActivity(intent);
                break;
        }
    }

    /**
     * 运动开始
     */
    private void firstClick() {
        // Relabelling takes the button out of the '开始' state that handleNext and onBackPressed
        // test, and updateMiddleView uses up the first group.
        btnActionProcess.setText("完成本组");
        updateMiddleView();
        Drawable finishIcon = getResources().getDrawable(R.mipmap.ic_finish2);
        finishIcon.setBounds(0, 0, SizeUtils.dp2px(this, 30), SizeUtils.dp2px(this, 30));
        btnActionProcess.setCompoundDrawables(null, finishIcon, null, null);
        btnActionProcess.setBackgroundResource(R.drawable.btn_bg_rect_selector_green);


    }

    /**
     * 运动中点击完成
     */
    private void handleNext() {
        // The button label is the only record of whether the workout has begun: '开始' means not yet
        // started.
        if (btnActionProcess.getText().toString().equals("开始")) {
            // 第一次点击
            firstClick();
        } else {
            // 中间过程的点击
            if (isRelax) {

                stopCountDown();
                showTrainView();

            } else {
                // During a set the press asks for the count actually done; the record is saved
                // from the picker callback.
                confirmCount();
            }
        }
    }

    /**
     * 展示动作训练界面
     */
    private void showTrainView() {
        rlRelax.setVisibility(View.INVISIBLE);
        llTrain.setVisibility(View.VISIBLE);
        btnActionProcess.setText("完成该组");
        // isRelax tells handleNext whether the next press skips a rest or ends a set.
        isRelax = false;

        Drawable finishIcon = getResources().getDrawable(R.mipmap.ic_finish2);
        finishIcon.setBounds(0, 0, SizeUtils.dp2px(this, 30), SizeUtils.dp2px(this, 30));
        btnActionProcess.setCompoundDrawables(null, finishIcon, null, null);
        btnActionProcess.setBackgroundResource(R.drawable.btn_bg_rect_selector_green);
    }

    /**
     * 记录保存
     */
    private void saveRecord(int realCount) {

        if (recordDao == null) {
            recordDao = new MyFitnessRecordDao().getRecordDao(this);
        }

        // One record is made per finished set, holding the action id and the chosen count.
        FitnessRecord record = new FitnessRecord(todayPlan.getActionId(), realCount);

        recordDao.insert(record);
        Log.d("ActionProcessActivity", "记录保存成功：" + record);
        // Zero means the set just saved was the last one, because updateMiddleView already counted
        // it down when the set began.
        if (todayPlan.getGroupCount() == 0) {
            // 动作做完了，删除该动作，并检查下一个动作
            if (planDao == null) {
                planDao = new MyTodayPlanDao().getPlanDao(this);
            }
            // The finished plan row is removed and UPDATE_TODAY_PLAN is posted before the next
            // plan is looked up, so the query no longer returns this plan.
            planDao.deleteByKey(todayPlan.getId());
            EventBus.getDefault().post(EventConstants.UPDATE_TODAY_PLAN);
            checkNextAction();
        } else {
            // 该动作没做完，更新界面
            updateMiddleView();
            showRelaxView();
        }
    }

    /**
     * 检查更新下一个动作
     */
    private void checkNextAction() {
        if (planDao == null) {
            planDao = new MyTodayPlanDao().getPlanDao(this);
        }
        // Selects every plan dated today by CommonUtils.foramteDate; the first in the list becomes
        // the next exercise.
        List<FitnessTodayPlan> todayPlanList = planDao
                .queryBuilder().where(FitnessTodayPlanDao.Properties.Date
                        .eq(CommonUtils.foramteDate()))
                .list();
        if (todayPlanList != null && todayPlanList.size() > 0) {
            // 更新到了下一个训练动作
            todayPlan = todayPlanList.get(0);
            action = loadAction(todayPlan);
            // The new plan's first group is used up at once, and a rest using that plan's own rest
            // time runs before it.
            updateEntireView();
            showRelaxView();
        } else {
            // No plans remain: a message is shown, the record screen opens and this screen closes.
            Toast.makeText(this, "今日训练已完成", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, ActionRecordActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 展示放松视图
     */
    private void showRelaxView() {
        rlRelax.setVisibility(View.VISIBLE);
        llTrain.setVisibility(View.INVISIBLE);
        btnActionProcess.setText("跳过休息");
        isRelax = true;
        Drawable finishIcon = getResources().getDrawable(R.mipmap.ic_go);
        finishIcon.setBounds(0, 0, SizeUtils.dp2px(this, 30), SizeUtils.dp2px(this, 30));
        btnActionProcess.setCompoundDrawables(null, finishIcon, null, null);
        btnActionProcess.setBackgroundResource(R.drawable.btn_bg_rect_selector_red);
        // Every switch to the rest panel starts a fresh timer from the current plan's rest time.
        beginCountDown();
    }

    /**
     * 开始倒计时
     */
    private void beginCountDown() {
        // The full rest time is shown at once; the first decrement comes one second later.
        tvRelaxCount.setText(todayPlan.getRestTime()+"");
        countDown = todayPlan.getRestTime();
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * 结束倒计时
     */
    private void stopCountDown() {
        // Removing pending what=1 messages breaks the handler's chain, and the whistle marks the
        // end of the rest just as a natural finish would.
        handler.removeMessages(1);
        if (!cbSoundSwitch.isChecked()) {
            SoundUtils.playWistle();
        }
    }

    /**
     * True while the rest panel is shown; only showRelaxView and showTrainView write it.
     */
    boolean isRelax = false;

    /**
     * 页面返回前弹出AlertDialog提示
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open picker and drops the reference to it.
        if (pickerView != null && pickerView.isShowing()) {
            pickerView.dismiss();
            pickerView = null;
        } else {
            // Before the start, back leaves directly; after the start the user must confirm.
            if (btnActionProcess.getText().toString().equals("开始")) {
                super.onBackPressed();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认要退出吗？今日训练还未完成哦！");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, subscribers are told to refresh today's plan, the DAO
                        // session's cached entities are cleared and pending countdown ticks are
                        // removed before leaving.
                        EventBus.getDefault().post(EventConstants.UPDATE_TODAY_PLAN);
                        MyTodayPlanDao myTodayPlanDao = new MyTodayPlanDao();
                        myTodayPlanDao.getDaoSession(ActionProcessActivity.this).clear();
                        handler.removeMessages(1);
                        // The outer super call is used because this class's onBackPressed would
                        // show the dialog again.
                        ActionProcessActivity.super.onBackPressed();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }

        }
    }

    /**
     * 确认实际完成的个数或时长
     */
    private void confirmCount() {
        // Offers 1 to 200, where index i stands for i + 1: a target of 12 is preselected at index
        // 11, and a target of 0 or less falls back to index 0.
        pickerView = new OptionsPickerView(this);
        final ArrayList<Integer> countList = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            countList.add(i);
        }
        pickerView.setPicker(countList);
        if (action.getUnitType() == 0) {
            pickerView.setLabels("个");
        } else {
            pickerView.setLabels("分钟");
        }
        pickerView.setTitle("实际完成");
        int i = todayPlan.getCount() - 1 < 0 ? 0 : todayPlan.getCount() - 1;
        pickerView.setSelectOptions(i);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The chosen value, not its index, is saved.
                Integer realCount = countList.get(options1);
                saveRecord(realCount);
            }
        });
        pickerView.show();
    }

    /**
     * 修改每组的个数、组数和休息时间
     */
    private void confirmTarget() {
        // Three columns: count 1 to 200, groups 1 to 10, and rest 10 to 100 s in steps of ten.
        int unitType = action.getUnitType();
        pickerView = new OptionsPickerView(this);
        final ArrayList<Integer> countList = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            countList.add(i);
        }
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

        // The second and third columns hold one list each, so every selection is read from index 0
        // of them.
        gList.add(groupList);
        r1List.add(restList);
        rList.add(r1List);

        pickerView.setPicker(countList, gList, rList, false);
        if (unitType == 0) {
            pickerView.setLabels("个", "组", "秒");
        } else {
            pickerView.setLabels("分", "组", "秒");
        }
        pickerView.setTitle("修改目标");
        int count,group,rest;
        count = todayPlan.getCount() - 1 < 0 ? 0 : todayPlan.getCount() - 1;
        // Group index: 3 groups preselects index 2; after the start this is the remaining count,
        // already lowered.
        group = todayPlan.getGroupCount() - 1 < 0 ? 0 : todayPlan.getGroupCount() - 1;
        // Rest maps to an index in tens: 45 s gives 45/10 - 1 = 3, which preselects 40 s, and any
        // rest under 20 s preselects 10 s.
        rest = todayPlan.getRestTime() / 10 - 1 < 0 ? 0 : todayPlan.getRestTime() / 10 - 1;
        
        pickerView.setSelectOptions(count, group, rest);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.d("ActionBeginActivity", options1 + ":" + option2 + ":" + options3);
                todayPlan.setCount(countList.get(options1));
                todayPlan.setRestTime(rList.get(0).get(0).get(options3));

                if (btnActionProcess.getText().toString().equals("开始")) {
                    // Before the start, the chosen group count is stored as is and shown without
                    // being lowered.
                    todayPlan.setGroupCount(gList.get(0).get(option2));
                    initMiddleView();
                } else {
                    // After the start one is added because updateMiddleView subtracts one at once:
                    // picking 3 stores 4 and shows 3 remaining.
                    todayPlan.setGroupCount(gList.get(0).get(option2) + 1);
                    updateMiddleView();
                }
            }
        });
        pickerView.show();
    }

}
