/*
 * Lists the exercises stored for one body part, whose name comes in the launching Intent's "name"
 * extra. Each row shows the exercise's name, type, target muscle and an icon from assets. Tapping
 * a row opens ActionDetailActivity with that exercise. initData must run before initView, because
 * MyActionAdapter has no list of its own and reads the activity's actionList directly.
 */
package club.obberen.ui.activity.fitness;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessActionDao;
import club.obberen.dao.MyFitnessActionDao;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ActionSubLibActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lv_action)
    ListView lvAction;
    /**
     * The full extra is kept for the toolbar title; only its first two characters are used to
     * filter.
     */
    private String partName;
    private FitnessActionDao actionDao;
    private List<FitnessAction> actionList;

    //统计时长
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //统计时长
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_sublib);
        ButterKnife.bind(this);
        initData();
        initToolbar();
        initView();
    }


    private void initData() {
        Intent intent = getIntent();
        partName = intent.getStringExtra("name");
        // The extra must be present and at least two characters long; a missing extra causes a
        // NullPointerException, and a one-character one causes a StringIndexOutOfBoundsException.
        // For example, "ABCD" becomes the key "AB".
        String name = partName.substring(0, 2);
        MyFitnessActionDao myDao = new MyFitnessActionDao();
        actionDao = myDao.getActionDao(this);
        // Only exercises whose BodyPartName equals that two-character key exactly are returned.
        actionList = actionDao.queryBuilder().where(FitnessActionDao.Properties.BodyPartName.eq(name)).list();

    }

    private void initToolbar() {
        toolbar.setTitle(partName + "训练");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }

    private void initView() {
        // The adapter and click handler are only set when the list is non-null; an empty list just
        // shows no rows.
        if (actionList != null) {
            MyActionAdapter adapter = new MyActionAdapter();
            lvAction.setAdapter(adapter);
            //注册item的点击事件
            lvAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //跳转到动作详细页面
                    FitnessAction action = actionList.get(position);
                    Intent intent = new Intent(ActionSubLibActivity.this, ActionDetailActivity.class);
                    intent.putExtra("action", action);
                    startActivity(intent);
                }
            });
        }

    }


    /**
     * getCount, getItem and getView all read the outer actionList.
     */
    class MyActionAdapter extends BaseAdapter {
        private AssetManager assetManager;

        @Override
        public int getCount() {
            return actionList.size();
        }

        @Override
        public Object getItem(int position) {
            return actionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A new row gets its holder stored in the view's tag, and a recycled row gets its
            // holder back from it. Every field is set again below, so a recycled row shows nothing
            // from its previous item.
            if (convertView == null) {
                view = View.inflate(ActionSubLibActivity.this, R.layout.list_item_action, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tv_action_name);
                holder.tvActionType = (TextView) view.findViewById(R.id.tv_action_type);
                holder.tvTargetMuscle = (TextView) view.findViewById(R.id.tv_action_target);
                holder.ivIcon = (ImageView) view.findViewById(R.id.iv_action_img);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            FitnessAction action = actionList.get(position);
            holder.tvName.setText(action.getName());
            holder.tvTargetMuscle.setText(action.getTargetMuscle());
            holder.tvActionType.setText(action.getActionType());

            // The AssetManager is fetched on the first getView call and cached for later rows.
            if (assetManager == null) {
                assetManager = getAssets();
            }
            try {
                // A missing asset throws IOException, which is logged, and the row shows no icon.
                InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Marking the source as 240 dpi makes the decoder scale by screen dpi / 240, so a
                // 360 dpi screen draws the image at 1.5 times its pixel size.
                opts.inDensity = 240;//设置切图的150%，不然会变大
                Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opts);
                holder.ivIcon.setImageDrawable(drawable);
                inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                holder.ivIcon.setImageDrawable(null);
            }
            return view;
        }

        /**
         * The views of one row, kept in the row's tag so they are looked up once.
         */
        class ViewHolder {
            TextView tvName;
            TextView tvActionType;
            TextView tvTargetMuscle;
            ImageView ivIcon;
        }
    }


}
