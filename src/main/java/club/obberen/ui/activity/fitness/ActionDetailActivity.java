package club.obberen.ui.activity.fitness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.ui.fragment.fitness.ActionBeginFragment;
import club.obberen.ui.fragment.fitness.ActionDetailFragment;
import club.obberen.ui.fragment.fitness.BackHandledFragment;
import club.obberen.ui.fragment.fitness.BackHandledInterface;

/**
 * 动作详情：只有"action"时显示ActionDetailFragment；同时传了"plan"时显示ActionBeginFragment。
 */
public class ActionDetailActivity extends AppCompatActivity implements BackHandledInterface {

    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);
        initToolbar();

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            FitnessAction action = (FitnessAction) intent.getSerializableExtra("action");
            FitnessTodayPlan todayPlan = (FitnessTodayPlan) intent.getSerializableExtra("plan");

            Bundle bundle = new Bundle();
            bundle.putSerializable("action", action);
            Fragment fragment;
            if (todayPlan != null) {
                bundle.putSerializable("todayPlan", todayPlan);
                fragment = new ActionBeginFragment();
            } else {
                fragment = new ActionDetailFragment();
            }
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("动作详情");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        this.selectedFragment = backHandledFragment;
    }

    @Override
    public void onBackPressed() {
        // 先交给当前Fragment处理，没有处理时才正常返回
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
