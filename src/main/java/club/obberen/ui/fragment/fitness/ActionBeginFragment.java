/*
 * Shows the chosen fitness action before a workout starts. It reads an action and today's plan
 * from the fragment arguments, fills the target labels (per-set count or minutes, set count, rest
 * seconds) and loops the action's demo video. Tapping the picker row opens a three-column picker.
 * Its choice is written back into the shared todayPlan object and redrawn by fillValues, so a
 * later tap on start carries the edited plan into ActionProcessActivity. The back key first closes
 * an open picker, through onBackPressed.
 */
package club.obberen.ui.fragment.fitness;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.ui.activity.fitness.ActionProcessActivity;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.github.SizeUtils;

import com.bigkoo.pickerview.OptionsPickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ActionBeginFragment extends BackHandledFragment {
    @BindView(R.id.btn_finish)
    Button btnFinish;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.tv_action_count)
    TextView tvActionCount;
    @BindView(R.id.tv_action_count_desc)
    TextView tvActionCountDesc;
    @BindView(R.id.tv_action_group)
    TextView tvActionGroup;
    @BindView(R.id.tv_action_group_desc)
    TextView tvActionGroupDesc;
    @BindView(R.id.tv_action_rest)
    TextView tvActionRest;
    @BindView(R.id.tv_action_rest_desc)
    TextView tvActionRestDesc;
    @BindView(R.id.video)
    VideoView video;
    @BindView(R.id.view_eye)
    View viewEye;
    @BindView(R.id.ll_action_picker)
    LinearLayout llActionPicker;
    @BindView(R.id.tv_action_name)
    TextView tvActionName;
    /**
     * Both are set from the arguments in initData and are read by the other methods; the picker
     * changes todayPlan in place.
     */
    FitnessAction action;
    FitnessTodayPlan todayPlan;
    /**
     * A new picker is created on each tap of the picker row; it stays null until the first tap,
     * which onBackPressed checks.
     */
    private OptionsPickerView pickerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.fragment_action_begin, null);
        // Binding must come before initView, which writes to the bound views. initData must run
        // before initView because fillValues and playVideo read action and todayPlan.
        ButterKnife.bind(this, v);
        initData();
        initView();
        return v;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments both fields stay null, and fillValues then skips filling the labels.
        if (bundle != null) {
            todayPlan = (FitnessTodayPlan) bundle.getSerializable("todayPlan");
            action = (FitnessAction) bundle.getSerializable("action");
        }
    }

    private void initView() {


        Drawable drawable = getResources().getDrawable(R.mipmap.ic_finish3);
        // Compound drawables need explicit bounds; each icon is sized to a 30 dp square and placed
        // above the button text.
        drawable.setBounds(0, 0, SizeUtils.dp2px(getContext(), 30), SizeUtils.dp2px(getContext(), 30));
        btnFinish.setCompoundDrawables(null, drawable, null, null);
        drawable = getResources().getDrawable(R.mipmap.ic_start);
        drawable.setBounds(0, 0, SizeUtils.dp2px(getContext(), 30), SizeUtils.dp2px(getContext(), 30));
        btnStart.setCompoundDrawables(null, drawable, null, null);


        tvActionCount.setTypeface(CommonUtils.getTypeface(getActivity()));
        tvActionGroup.setTypeface(CommonUtils.getTypeface(getActivity()));
        tvActionRest.setTypeface(CommonUtils.getTypeface(getActivity()));

        // playVideo only sets the source and listener; playback itself begins in onResume.
        fillValues();

        playVideo();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts each time the fragment returns to the foreground; onStop releases the
        // player with stopPlayback.
        video.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        video.stopPlayback();
    }

    private void playVideo() {
        // The URL is the shared video prefix, then the action's video name, then an .mp4 suffix.
        String url = URLS.FITNESS_ACTION_VIDEO_ + action.getVideo() + ".mp4";

        video.setVideoURI(Uri.parse(url));

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The demo repeats, and viewEye stays visible until the stream is prepared.
                mp.setLooping(true);
                viewEye.setVisibility(View.INVISIBLE);
            }
        });

    }


    private void handleIcon() {
        AssetManager assetManager = getActivity().getAssets();
        try {
            InputStream open = assetManager.open("action/" + action.getIcon() + ".jpg");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 240;
            Drawable.createFromResourceStream(getResources(), null, open, null, options);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void fillValues() {
        // Nothing is filled until both the action and the plan are present.
        if (action == null || todayPlan == null)
            return;

        tvActionName.setText(action.getName());
        // Unit type 0 shows a per-set count and 1 a per-set duration in minutes. Any other value
        // leaves the count labels as they were.
        switch (action.getUnitType()) {
            case 0://个数
                tvActionCountDesc.setText("单组个数");
                tvActionCount.setText(todayPlan.getCount() + "个");
                break;
            case 1://时长
                tvActionCountDesc.setText("单组时长");
                tvActionCount.setText(todayPlan.getCount() + "min");
                break;
        }
        // Rest is shown in seconds, for example restTime 30 shows 30s.
        tvActionRest.setText(todayPlan.getRestTime() + "s");
        tvActionGroup.setText(todayPlan.getGroupCount() + "组");
    }


    @OnClick({R.id.btn_finish, R.id.btn_start, R.id.ll_action_picker})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                Toast.makeText(getContext(), "完成", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_start:
                Intent intent = new Intent(getContext(), ActionProcessActivity.class);
                // The plan goes out under the key plan, not todayPlan, and includes any edits made
                // with the picker. The hosting activity is then finished.
                intent.putExtra("action", action);
                intent.putExtra("plan", todayPlan);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            case R.id.ll_action_picker:
                confirmTarget(action.getUnitType());
                break;
        }
    }

    private void confirmTarget(int unitType) {
        // The count column holds 1 to 200, the group column 1 to 10, and the rest column 10 to 100
        // seconds in steps of 10.
        pickerView = new OptionsPickerView<>(getContext());
        final ArrayList<Integer> countList = new ArrayList<Integer>();
        for (int i = 1; i <= 200; i++) {
            countList.add(i);
        }
        final ArrayList<ArrayList<Integer>> gList = new ArrayList<ArrayList<Integer>>();
        final ArrayList<ArrayList<ArrayList<Integer>>> rList = new ArrayList<ArrayList<ArrayList<Integer>>>();
        ArrayList<Integer> groupList = new ArrayList<Integer>();
        ArrayList<Integer> restList = new ArrayList<Integer>();
        ArrayList<ArrayList<Integer>> r1List = new ArrayList<ArrayList<Integer>>();


        for (int i = 1; i < 11; i++) {
            groupList.add(i);
        }
        for (int i = 1; i < 11; i++) {
            restList.add(i * 10);
        }
        // gList and rList each hold a single inner list at index 0, and the select listener reads
        // only that entry, whatever the first column shows.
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
        // Plan values are mapped to list indices, clamped at 0. Count 15 gives index 14. Rest 30
        // gives 30/10-1 = 2. Rest 0 or 5 gives -1, which is clamped to 0, meaning 10 s.
        int countIndex = (todayPlan.getCount() - 1 < 0) ? 0 : todayPlan.getCount() - 1;
        int groupIndex = todayPlan.getGroupCount() - 1 < 0 ? 0 : todayPlan.getGroupCount() - 1;
        int restIndex = todayPlan.getRestTime() / 10 - 1 < 0 ? 0 : todayPlan.getRestTime() / 10 - 1;
        pickerView.setSelectOptions(countIndex, groupIndex, restIndex);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.d("ActionBeginActivity", options1 + ":" + option2 + ":" + options3);
                // Indices turn back into values through the same lists, so options3 = 2 gives a
                // rest of 30. The plan is updated in place and the labels are redrawn.
                todayPlan.setCount(countList.get(options1));
                todayPlan.setGroupCount(gList.get(0).get(option2));
                todayPlan.setRestTime(rList.get(0).get(0).get(options3));
                fillValues();
            }
        });
        pickerView.show();


    }


    @Override
    public boolean onBackPressed() {
        // Returns true only after dismissing a picker that is showing. With no picker yet, or a
        // closed one, it returns false.
        if (null != pickerView && pickerView.isShowing()) {
            pickerView.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
