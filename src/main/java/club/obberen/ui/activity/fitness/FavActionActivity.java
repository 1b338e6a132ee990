/*
 * Shows the user's favourite actions and opens the detail screen for a tapped one. onCreate fills
 * dataList from the local favourites table so the list has content at once, then requests the full
 * list from the server. A non-empty reply replaces both dataList and the local table. An
 * UPDATE_FAV_ACTION key on EventBus reloads dataList from the local table. MyActionAdapter renders
 * dataList directly, so later refreshes edit that one list in place and then notify the adapter.
 */
package club.obberen.ui.activity.fitness;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessFavAction;
import club.obberen.bean.FitnessFavActionDao;
import club.obberen.dao.MyFitnessFavActionDao;
import club.obberen.utils.EventConstants;
import club.obberen.utils.NetUtils;
import club.obberen.utils.URLS;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的动作列表
 */
public class FavActionActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.lv_action) ListView lvAction;

    /**
     * Backing list of MyActionAdapter. It is created once in initData and afterwards only cleared
     * and refilled, because the adapter reads it directly.
     */
    private List<FitnessFavAction> dataList;
    private MyActionAdapter adapter;
    private FitnessFavActionDao favActionDao;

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
        setContentView(R.layout.activity_action_fav);
        ButterKnife.bind(this);
        // initData must run before initView because the adapter's getCount reads dataList.
        initData();
        initToolbar();
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called for any Long posted on the default EventBus while this screen is registered, but only
     * UPDATE_FAV_ACTION reloads. The local table is read again, and a null query result leaves the
     * current rows as they are.
     */
    @Subscribe
    public void updateData(Long eventKey){
        if (eventKey.longValue() == EventConstants.UPDATE_FAV_ACTION.longValue()){
            Log.d("FavActionActivity","收藏动作更新了。。");
            favActionDao = new MyFitnessFavActionDao().getFavActionDao(this);
            List<FitnessFavAction>  favList = favActionDao.queryBuilder().list();
            if (favList != null){
                dataList.clear();
                dataList.addAll(favList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initData(){
        dataList = new ArrayList<>();
        favActionDao = new MyFitnessFavActionDao().getFavActionDao(this);
        List<FitnessFavAction>  favList = favActionDao.queryBuilder().list();
        if (favList != null){
            dataList.addAll(favList);
        }
        // The request carries headers from NetUtils.getHeader. The reply is JSON whose "result"
        // field holds the favourites as a JSON array string, which Gson parses below.
        String url = URLS.FITNESS_USER_FAVACTION_ALL;
        OkGo.get(url)
                .headers(NetUtils.getHeader(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject responseJson = new JSONObject(s);
                            // getString throws JSONException when "msg" or "result" is missing.
                            // Control then lands in the catch below, and the list and the table
                            // stay as they were.
                            responseJson.getString("msg");
                            String result = responseJson.getString("result");

                            Log.d("FavActionActivity","result:"+result);

                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds FitnessFavAction objects rather than generic maps.
                            List<FitnessFavAction> tempList = gson.fromJson(
                                    result,
                                    new TypeToken<List<FitnessFavAction>>(){}.getType()
                            );

                            // An empty or null reply changes nothing, so the locally stored
                            // favourites stay on screen. Otherwise the table is wiped and
                            // rewritten to match the server list exactly, and only then is the
                            // adapter notified.
                            if (tempList != null && tempList.size() > 0){
                                dataList.clear();
                                dataList.addAll(tempList);

                                // 保存收藏到本地
                                favActionDao.deleteAll();
                                for (FitnessFavAction temp : tempList){
                                    favActionDao.insert(temp);
                                }

                                adapter.notifyDataSetChanged();
                                Log.d("FavActionActivity","本地收藏保存成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initToolbar(){
        toolbar.setTitle("收藏的动作");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Makes the toolbar's up arrow act like the Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }
    }

    private void initView(){
        adapter = new MyActionAdapter();
        lvAction.setAdapter(adapter);
        lvAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the FitnessAction wrapped in the favourite, not the
                // favourite record itself.
                Intent intent = new Intent(FavActionActivity.this, ActionDetailActivity.class);
                intent.putExtra("action",dataList.get(position).getAction());
                startActivity(intent);
            }
        });

    }


    /**
     * Binds each favourite's wrapped action to a row: name, target muscle, action type and an icon
     * from assets.
     */
    class MyActionAdapter extends BaseAdapter{

        private AssetManager assetManager;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder holder = null;
            // Row views are recycled with a ViewHolder in the tag, so the view lookups happen only
            // when a row is first inflated.
            if (convertView == null){
                view = View.inflate(FavActionActivity.this,R.layout.list_item_action,null);
                holder =  new ViewHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tv_action_name);
                holder.tvActionType = (TextView) view.findViewById(R.id.tv_action_type);
                holder.tvTargetMuscle = (TextView) view.findViewById(R.id.tv_action_target);
                holder.ivIcon = (ImageView) view.findViewById(R.id.iv_action_img);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            FitnessFavAction favAction = dataList.get(position);
            FitnessAction action = favAction.getAction();
            holder.tvName.setText(action.getName());
            holder.tvTargetMuscle.setText(action.getTargetMuscle());
            holder.tvActionType.setText(action.getActionType());

            if (assetManager == null)
                assetManager = getAssets();
            InputStream is = null;
            Drawable drawable;
            try {
                is = assetManager.open("action/"+action.getIcon()+".jpg");
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Declares the icon as 240 dpi so it scales with screen density. For example, a
                // 100-pixel image shows at 200 pixels on a 480-dpi screen.
                opt.inDensity = 240;
                drawable = Drawable.createFromResourceStream(getResources(),null,is,null,opt);
                holder.ivIcon.setImageDrawable(drawable);
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the icon after a failed read keeps a recycled row from showing the
                // previous action's picture.
                holder.ivIcon.setImageDrawable(null);
            }

            return view;
        }

        class ViewHolder{
            TextView tvName;
            TextView tvTargetMuscle;
            TextView tvActionType;
            ImageView ivIcon;
        }
    }
}
