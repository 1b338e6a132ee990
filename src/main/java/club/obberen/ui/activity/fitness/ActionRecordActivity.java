/*
 * Shows today's fitness records in a swipeable list and uploads every record not yet marked as
 * uploaded. onCreate gets the record DAO and today's records in initData, sets up the toolbar,
 * then builds the list adapter in initView. RecordAdapter holds the same list object as the
 * activity's dataList and uses the activity's dao, so a delete in a row changes both the database
 * and the list on screen. The save button sends pending records as JSON in an asynchronous POST.
 * On success it marks the sent records as uploaded and closes the screen.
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
import android.util.Log;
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
import club.obberen.bean.FitnessRecord;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.dao.MyFitnessRecordDao;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.NetUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.gson.DateDeserializer;
import club.obberen.utils.gson.DateSerializer;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRecordActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lv_action_record)
    ListView lvActionRecord;
    @BindView(R.id.btn_record_save)
    Button btnRecordSave;
    /**
     * Today's records, shared with RecordAdapter by reference, so rows removed in the adapter also
     * leave this list.
     */
    private List<FitnessRecord> dataList;
    /**
     * Set in initData before any other use; the upload code and the adapter's delete button both
     * write through it.
     */
    private FitnessRecordDao dao;
    private RecordAdapter adapter;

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

    /**
     * The order below matters: ButterKnife.bind fills toolbar and lvActionRecord, and initData
     * must fill dataList before initView hands it to the adapter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_record);
        ButterKnife.bind(this);

        initData();
        initToolbar();
        initView();

    }

    private void initData() {
        //初始化记录表数据
        MyFitnessRecordDao myDao = new MyFitnessRecordDao();
        // The filter keeps only rows whose DateStr equals the string from
        // CommonUtils.foramteDate() exactly.
        dao = myDao.getRecordDao(this);
        //获取本日所有记录数据
        dataList = dao.queryBuilder().where(FitnessRecordDao.Properties.DateStr.eq(CommonUtils.foramteDate())).list();
    }

    private void initToolbar() {
        toolbar.setTitle("今日训练记录");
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
            // setStatusBarColor only exists from API 21, and it only takes effect when
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGreen));
        }

    }

    private void initView() {
        adapter = new RecordAdapter(dataList);
        lvActionRecord.setAdapter(adapter);
    }

    /**
     * 上传按钮
     */
    @OnClick(R.id.btn_record_save)
    public void onClick() {
        // This query has no date condition, so pending records from earlier days are sent too;
        // with nothing pending, Gson turns the empty list into "[]" and that is still posted.
        final List<FitnessRecord> list = dao.queryBuilder().where(FitnessRecordDao.Properties.Uploaded.eq(false)).list();
        uploadRecord(list);

    }

    private void uploadRecord(final List<FitnessRecord> list) {
        // Only fields marked with @Expose reach the JSON, and Date fields are written through
        // DateSerializer.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        builder.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(DateFormat.LONG);
        //反序列化时，加入dateformat，用于反序列化时对称
        builder.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat(DateFormat.LONG);
        Gson gson = builder.create();
        String json = gson.toJson(list);

        Log.d("FitnessPlanActivity", "结果：" + json);
        //发送post请求，添加json
        HttpHeaders header = NetUtils.getHeader(this);
        PostRequest postRequest = OkGo.post(URLS.FITNESS_ACTION_RECORD_SAVE).headers(header)
                .upJson(json);

        // execute runs asynchronously; the captured list is the exact set of records that were
        // serialized and sent.
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.d("ActionRecordActivity", "上传结果" + s);
                try {
                    // The reply must be a JSON object with a string "msg". If parsing fails or msg
                    // is missing, the JSONException is caught, no record is marked, and the screen
                    // stays open.
                    JSONObject jobj = new JSONObject(s);
                    Toast.makeText(ActionRecordActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    //更新记录
                    for (FitnessRecord record : list) {
                        record.setUploaded(true);
                        dao.update(record);
                    }
                    // Closing here means the rows' upload icons are never redrawn on this screen.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Nothing is marked on failure, so the next click resends the same records.
                Toast.makeText(ActionRecordActivity.this, "保存失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The swipe adapter asks generateView for a new row and calls fillValues to bind a row for a
     * position. That row may have been used before, so fillValues resets what it reuses.
     */
    class RecordAdapter extends BaseSwipeAdapter {
        /**
         * The same object as the activity's dataList, because the constructor stores the
         * reference.
         */
        private List<FitnessRecord> dataList;
        private AssetManager assetManager;

        public RecordAdapter(List<FitnessRecord> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Must match the id of the SwipeLayout inside list_item_action_record; fillValues
            // looks it up under the same id.
            return R.id.swipelayout;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            View view = View.inflate(ActionRecordActivity.this, R.layout.list_item_action_record, null);
            return view;
        }

        @Override
        public void fillValues(final int position, View convertView) {
            // The holder is built again on each fill and never stored on the view, so every child
            // is looked up again each time.
            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.tvRealCount = (TextView) convertView.findViewById(R.id.tv_real_count);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
            holder.ivUpload = (ImageView) convertView.findViewById(R.id.iv_uploaded);
            holder.ibDelete = (ImageButton) convertView.findViewById(R.id.ib_delete);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipelayout);
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_container);
            //防止复用位置没有收起
            holder.swipeLayout.close();

            final FitnessRecord fitnessRecord = dataList.get(position);
            final FitnessAction action = fitnessRecord.getAction();
            // A record with no action gets no handlers and blank text and icon (see the else
            // branch).
            if (action != null) {
                //删除
                holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(ActionRecordActivity.this, "删除", Toast.LENGTH_SHORT).show();
                        //删除数据库
                        dao.deleteByKey(fitnessRecord.getId());
                        //删除适配器的数据
                        dataList.remove(fitnessRecord);
                        // deleteByKey removes the row from the database only; no request is sent.
                        // Removing it from the shared list and calling notifyDataSetChanged makes
                        // getCount shrink and the rows redraw.
                        notifyDataSetChanged();
                    }
                });
                //跳转到动作详细页面
                holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到动作详细页面
                        Intent intent = new Intent(ActionRecordActivity.this, ActionDetailActivity.class);
                        // This putExtra overload only compiles if FitnessAction is Serializable or
                        // Parcelable.
                        intent.putExtra("action", action);
                        startActivity(intent);
                    }
                });

                holder.tvName.setText(action.getName());
                // Unit type 0 counts repetitions, and any other value counts minutes. For example,
                // count 12 gives "实际完成12个" when the type is 0 and "实际完成12分钟" when it is 1.
                if (action.getUnitType() == 0) {
                    holder.tvRealCount.setText("实际完成" + fitnessRecord.getCount() + "个");
                } else {
                    holder.tvRealCount.setText("实际完成" + fitnessRecord.getCount() + "分钟");
                }

                //判断上传情况
                if (fitnessRecord.getUploaded()) {
                    holder.ivUpload.setImageResource(R.mipmap.ic_uploaded);
                } else {
                    holder.ivUpload.setImageResource(R.mipmap.ic_unupload);
                }

                // The AssetManager is fetched on the first fill and reused for later rows.
                if (assetManager == null) {
                    assetManager = getAssets();
                }
                try {
                    // The icon is read from assets/action/<icon>.jpg. A missing file throws
                    // IOException, which is logged, and the image view is cleared.
                    InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Marking the source as 240 dpi makes the decoder scale by screen dpi / 240.
                    // For example, a 480 dpi screen draws the image at twice its pixel size, and a
                    // 240 dpi screen leaves it unscaled.
                    opts.inDensity = 240;//设置切图的150%，不然会变大
                    Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opts);
                    holder.ivIcon.setImageDrawable(drawable);
                    inputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    holder.ivIcon.setImageDrawable(null);
                }

            } else {
                // A reused row must not keep the previous record's text, icon or handlers.
                holder.ibDelete.setOnClickListener(null);
                holder.rlContainer.setOnClickListener(null);
                holder.tvName.setText(null);
                holder.tvRealCount.setText(null);
                holder.ivIcon.setImageDrawable(null);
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
            // The position is the id, so an id moves when an earlier row is deleted.
            return position;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            TextView tvRealCount;
            ImageView ivUpload;
            ImageButton ibDelete;
            SwipeLayout swipeLayout;
            RelativeLayout rlContainer;
        }
    }
}
