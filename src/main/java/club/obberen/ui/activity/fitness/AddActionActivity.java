/*
 * Lets the user pick fitness actions, grouped by body part, to add to a training plan. onCreate
 * builds eleven part names with an empty list for each and binds the two lists. A background
 * thread then reads every stored action and files each under its body-part name; back on the UI
 * thread it shows the first part's actions and hides the loading ring. Tapping a part copies that
 * part's actions into the list the right-hand adapter shows, and tapping an action toggles its id
 * in actionIdList, which the checkboxes and the final button both read. The button forwards the
 * ids or returns them to the caller, depending on the "source" extra.
 */
package club.obberen.ui.activity.fitness;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.dao.MyFitnessActionDao;
import club.obberen.utils.EventConstants;

import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 添加动作到训练项目列表
 */
public class AddActionActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.lv_leftmenu) ListView lvLeftmenu;
    @BindView(R.id.lv_content) ListView lvContent;
    @BindView(R.id.btn_add_next) Button btnAddNext;
    @BindView(R.id.lv_circular_ring)
    LVCircularRing lvCircularRing;

    private List<String> leftList;//左侧要展示的各个身体部位名称
    private LeftAdapter leftAdapter;//左侧适配器
    private List<FitnessAction> contentList;//右侧列表展示的内容
    private ContentAdapter contentAdapter;//右侧适配器


    /**
     * Ids of the selected actions, taken from the launching intent and edited in place by row
     * taps. ContentAdapter checks rows against it and onClick sends it on, so picks made under
     * different parts all collect here.
     */
    private List<Long> actionIdList;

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
        // initData must run before initView because the adapters read leftList and contentList.
        // initView must run before updateData because the background load ends by notifying both
        // adapters and stopping the ring.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_add_action);
        ButterKnife.bind(this);
        initData();
        initToolbar();
        initView();
        updateData();
        EventBus.getDefault().register(this);
    }

    /**
     * Closes this screen when a FINISH_MODIFY_ACTION_DETAIL key is posted on the default EventBus,
     * and ignores any other Long. The subscriber is registered last in onCreate and unregistered
     * in onDestroy.
     */
    @Subscribe
    public void finishPage(Long eventKey){
        if (eventKey.longValue() == EventConstants.FINISH_MODIFY_ACTION_DETAIL.longValue()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set by the caller through the "source" extra. It is -1 when the extra is absent, and onClick
     * treats that like any other non-zero value.
     */
    private int source;
    private void initData(){
        // The order of these names is the row order of the left menu and the position its click
        // listener looks up.
        leftList = new ArrayList<>(11);//11个动作部位

        leftList.add("热身");
        leftList.add("肩部");
        leftList.add("胸肌");
        leftList.add("二头");
        leftList.add("三头");
        leftList.add("前臂");
        leftList.add("腰腹");
        leftList.add("背部");
        leftList.add("大腿");
        leftList.add("臀部");
        leftList.add("小腿");
        // 用户选择部位之前，默认选中第一个部位
        leftCheckedKey = leftList.get(0);

        contentList = new ArrayList<>();

        actionIdList = (List<Long>) getIntent().getSerializableExtra("actionIdList");
        source = getIntent().getIntExtra("source",-1);

        // Gives each name in leftList one empty list, so the map's keys match the menu exactly.
        // updateData files each action under its body-part name, which is expected to be one of
        // these keys.
        contentMap = new HashMap<>();
        contentMap.put(leftList.get(0),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(1),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(2),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(3),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(4),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(5),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(6),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(7),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(8),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(9),new ArrayList<FitnessAction>());
        contentMap.put(leftList.get(10),new ArrayList<FitnessAction>());

    }


    private Map<String,List<FitnessAction>> contentMap;
    /**
     * Reads every stored action off the main thread and groups them into contentMap. The lists
     * stay hidden behind the spinning ring until the posted runnable shows the first part's
     * actions.
     */
    private void updateData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyFitnessActionDao dao = new MyFitnessActionDao();
                List<FitnessAction> dataList = dao.getActionDao(AddActionActivity.this).queryBuilder().list();
                Log.d("AddActionActivity","所有动作数量："+dataList.size());
                for (FitnessAction action : dataList){
                    contentMap.get(action.getBodyPartName()).add(action);
                }

                // Adapters may only be notified, their lists and views changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化展示左侧第一个部位名称列的动作
                        contentList.clear();
                        // contentList is the adapter's own list, so it is cleared and refilled
                        // rather than replaced.
                        contentList.addAll(contentMap.get(leftList.get(0)));
                        lvContent.setVisibility(View.VISIBLE);
                        lvLeftmenu.setVisibility(View.VISIBLE);
                        lvCircularRing.stopAnim();
                        lvCircularRing.setVisibility(View.INVISIBLE);
                        leftAdapter.notifyDataSetChanged();
                        contentAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();


    }


    /**
     * Starts the loading ring and hides both lists until updateData fills them, then attaches the
     * adapters and the two click listeners.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initView(){

        lvCircularRing.setViewColor(getResources().getColor(R.color.colorPrimaryBlue));
        lvCircularRing.startAnim();
        lvLeftmenu.setVisibility(View.INVISIBLE);
        lvContent.setVisibility(View.INVISIBLE);

        leftAdapter = new LeftAdapter();
        lvLeftmenu.setAdapter(leftAdapter);

        contentAdapter = new ContentAdapter();
        lvContent.setAdapter(contentAdapter);

        lvLeftmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // leftOldView holds the row that was last highlighted, by a click or by
                // LeftAdapter.getView, so only one row shows the light green at a time.
                if (leftOldView != null)
                    leftOldView.setBackground(null);
                view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreenLight));
                //利用key，map，取contentList

                String key = leftList.get(position);
                leftCheckedKey = key;

                List<FitnessAction> tempList = contentMap.get(key);

                // The right list is replaced only when the chosen part has at least one action.
                // For a part with none, the rows shown before stay on screen.
                if (tempList.size() != 0){
                    contentList.clear();
                    contentList.addAll(tempList);
                    contentAdapter.notifyDataSetChanged();
                }
                leftOldView = view;
            }
        });

        lvLeftmenu.setDividerHeight(1);
        lvContent.setDividerHeight(1);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The checkbox is flipped by hand from the row click, and the id list follows its
                // new state. ContentAdapter rebuilds each checkbox from actionIdList, so a pick
                // survives row reuse and switching parts.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_state);
                boolean isChecked = ! cb.isChecked();
                cb.setChecked(isChecked);
                // position refers to contentList, the list the right side is showing.
                FitnessAction action = contentList.get(position);

                Log.d("AddActionActivity","当前action："+action.getName());
                if (cb.isChecked()){
                    actionIdList.add(action.getId());
                }else {
                    if (actionIdList.contains(action.getId())){
                        // Removes by value, not by index: the id argument is boxed, so Java
                        // selects List.remove(Object) and drops the matching id.
                        actionIdList.remove(action.getId());
                    }
                }
            }
        });

    }

    private void initToolbar(){

        toolbar.setTitle("添加训练项目");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setStatusBarColor exists from API 21, so older devices keep their default status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }


    /**
     * With source 0 the ids go on to PlanConfirmActivity, and this screen stays in the back stack
     * until a FINISH_MODIFY_ACTION_DETAIL event closes it. Any other source hands the ids back to
     * the caller under "idList" with result code 100, then finishes.
     */
    @OnClick(R.id.btn_add_next)
    public void onClick() {
        if (source == 0){
            Intent intent = new Intent(this,PlanConfirmActivity.class);
            intent.putExtra("list", (Serializable) actionIdList);
            startActivity(intent);
        }else {
            Intent backIntent = getIntent();
            backIntent.putExtra("idList", (Serializable) actionIdList);
            setResult(100,backIntent);
            finish();
        }
    }


    /**
     * Left menu adapter over leftList. Positions double as item ids.
     */
    class LeftAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return leftList.size();
        }

        @Override
        public String getItem(int position) {
            return leftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so the highlight below is always applied to a
            // fresh view.
            View view = View.inflate(AddActionActivity.this, R.layout.list_item_fitness_left,null);

            TextView tvName = (TextView) view.findViewById(R.id.tv_left_name);
            String name = leftList.get(position);
            tvName.setText(name);

            // A rebuilt row keeps the highlight on the selected part (row 0 until the user picks one).
            if (name.equals(leftCheckedKey)){
                view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryGreenLight));
                leftOldView = view;
            }else {
                view.setBackground(null);
            }

            return view;
        }
    }

    View leftOldView = null;
    String leftCheckedKey;
    /**
     * Right-hand adapter over contentList. The checked state of each row comes from actionIdList,
     * not from the clicked view, and is worked out again on every bind.
     */
    class ContentAdapter extends BaseAdapter{

        private AssetManager assetManager;
        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public FitnessAction getItem(int position) {
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder holder = null;
            // Rows are recycled. A new view stores its ViewHolder as a tag and a reused view reads
            // it back, so findViewById runs once per row view.
            if (convertView == null){
                view = View.inflate(getApplicationContext(), R.layout.list_item_fitness_right,null);

                holder = new ViewHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tv_action_name);
                holder.tvBodyPart = (TextView) view.findViewById(R.id.tv_action_body_part);
                holder.ivIcon = (ImageView) view.findViewById(R.id.iv_action_icon);
                holder.cbState = (CheckBox) view.findViewById(R.id.cb_state);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            String name;
            String bodyPart;

            // The checkbox and the action's own checked flag are both reset from actionIdList,
            // because a recycled view may still carry the state of the row it showed before.
            FitnessAction action = contentList.get(position);
            name = action.getName();
            bodyPart = action.getTargetMuscle();

            holder.tvName.setText(name);
            holder.tvBodyPart.setText(bodyPart);

            //处理当前item是否选中
            if (actionIdList.contains(action.getId())){
                holder.cbState.setChecked(true);
                action.setChecked(true);
            }else{
                holder.cbState.setChecked(false);
                action.setChecked(false);
            }

            // The AssetManager is fetched on the first bind and kept for later rows.
            if (assetManager == null)
                assetManager = getAssets();
            InputStream is = null;
            Drawable drawable;
            try {
                is = assetManager.open("action/"+action.getIcon()+".jpg");
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Declares the JPEG as 240 dpi so the drawable is scaled to the screen's density.
                // For example, a 100-pixel-wide image decodes to 200 pixels on a 480-dpi screen.
                opt.inDensity = 240;
                drawable = Drawable.createFromResourceStream(getResources(),null,is,null,opt);
                holder.ivIcon.setImageDrawable(drawable);
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return view;
        }

        // 提升listview性能缓存容器，减少findViewById
        class ViewHolder{
            TextView tvName;
            TextView tvBodyPart;
            ImageView ivIcon;
            CheckBox cbState;
        }
    }
}
