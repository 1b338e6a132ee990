/*
 * Shows a month calendar with a list of the fitness records for the picked day below it. Records
 * are read from the local database, and when a day has none stored they are fetched from the
 * server and cached locally. onCreateView binds the views, initData opens the record DAO and sets
 * the day key to today, and initView wires the calendar and the list. Calendar taps feed
 * queryData, which refills the shared dataList that RecordAdapter draws. checkUnloaded offers to
 * post records not yet marked uploaded, and the menu turns the same dataList into a per-action
 * text summary that can be shared as text or as an image.
 */
package club.obberen.ui.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessActionDao;
import club.obberen.bean.FitnessRecord;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.dao.MyFitnessActionDao;
import club.obberen.dao.MyFitnessRecordDao;
import club.obberen.ui.activity.ImgActivity;
import club.obberen.ui.activity.fitness.ActionDetailActivity;
import club.obberen.utils.CalendarUtils;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.NetUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.gson.DateDeserializer;
import club.obberen.utils.gson.DateSerializer;

import com.codbking.calendar.CaledarAdapter;
import com.codbking.calendar.CalendarBean;
import com.codbking.calendar.CalendarDateView;
import com.codbking.calendar.CalendarLayout;
import com.codbking.calendar.CalendarUtil;
import com.codbking.calendar.CalendarView;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FitnessHisFragment extends Fragment {


    View rootView;
    @BindView(R.id.calendarDateView)
    CalendarDateView mCalendarDateView;
    @BindView(R.id.lv_record)
    ListView lvRecord;
    @BindView(R.id.calendarLayout)
    CalendarLayout calendarLayout;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout srlRefresh;


    private RecordAdapter adapter;
    private List<FitnessRecord> dataList;//存储适配器的数据
    private FitnessRecordDao dao;
    /**
     * Compact day key, for example a month of 3 and a day of 7 give the year followed by "0307".
     * refreshView compares it with CommonUtils.foramteDate() to tell whether today is shown, so
     * both must use the same format.
     */
    private String currentDateStr;//当前查询的日期
    private TextView tvHeader;

    //检测上传
    private List<FitnessRecord> unuploadList;

    private boolean hasUnuploaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MeFragment", "onCreateView执行了");
        rootView = View.inflate(getContext(), R.layout.fragment_fitness_record, null);
        ButterKnife.bind(this, rootView);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
        // initData must run first, because the adapter created in initView reads dataList in
        // getCount and would fail on a null list.
        initData();
        initView();

        return rootView;
    }

    boolean isshow = false;

    //检测没有上传的，提示是否上传
    public void checkUnloaded() {
        //检测数据库当中是否有没上传的，提示是否上传
        unuploadList = dao.queryBuilder().where(FitnessRecordDao.Properties.Uploaded.eq(false)).list();
        // The list is refreshed before the dialog so that today's unuploaded rows, marked with the
        // not-uploaded icon, are visible behind it.
        if (unuploadList != null && unuploadList.size() > 0) {
            refreshView();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("检测到有未上传的记录，是否上传");
            builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The field is read when the button is tapped, so a later checkUnloaded call
                    // before the tap replaces which records get posted.
                    uploadRecord(unuploadList);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    //上传数据
    private void uploadRecord(final List<FitnessRecord> list) {
        // Only fields carrying @Expose go into the JSON sent to the server.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        //注册序列化日期转换的类
        builder.registerTypeAdapter(Date.class, new DateSerializer()).
                setDateFormat(DateFormat.LONG);

        //注册反序列化日期转换的类
        builder.registerTypeAdapter(Date.class, new DateDeserializer()).
                setDateFormat(DateFormat.LONG);

        Gson gson = builder.create();
        String json = gson.toJson(list);
        Log.d("FitnessHisFragment", "结果：" + json);
        HttpHeaders header = NetUtils.getHeader(getActivity());
        // The whole list is posted as one JSON array, using the request headers built by NetUtils.
        OkGo.post(URLS.FITNESS_ACTION_RECORD_SAVE).headers(header).upJson(json).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.d("ActionRecordActivity", "上传结果" + s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    // Any reply that parses as JSON and has a msg marks every sent record as
                    // uploaded, because the code field is not read. A reply that does not parse
                    // leaves all of them unuploaded.
                    Toast.makeText(getActivity(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    for (FitnessRecord record : list) {
                        record.setUploaded(true);
                        dao.update(record);
                    }
                    // Reloads today's list so the rows switch to the uploaded icon.
                    refreshView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Nothing is marked, so the same records are found again by the next
                // checkUnloaded.
                Toast.makeText(getActivity(), "保存失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_his, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_result:
                shareResult();
                break;
            case R.id.action_share_img:
                // 图片上单独打印日期，记录行不要第一行的标题
                String[] lines = handleRecord().split("\n");
                Intent intent = new Intent(getContext(), ImgActivity.class);
                intent.putExtra("list", new ArrayList<>(Arrays.asList(lines).subList(1, lines.length)));
                intent.putExtra("date", chosedDate);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    //展示结果
    private String handleRecord() {
        // Groups the day's records by the object getAction() returns, so grouping follows
        // FitnessAction's equals and hashCode. Groups come out in HashMap order, not in record
        // order.
        Map<FitnessAction, List<FitnessRecord>> map = new HashMap<>();
        for (FitnessRecord record : dataList) {
            List<FitnessRecord> list = map.get(record.getAction());
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
                list.add(record);
                map.put(record.getAction(), list);
            } else {
                list.add(record);
            }
        }
        StringBuilder sb = new StringBuilder();
        if (chosedDate != null) {
            sb.append(chosedDate).append("  训练记录").append("\n");
        }

        for (Map.Entry<FitnessAction, List<FitnessRecord>> entry : map.entrySet()) {
            sb.append(entry.getKey().getName()).append(":");
            for (FitnessRecord record : entry.getValue()) {
                if (record.getAction().getUnitType() == 0) {
                    // A trailing ':' means nothing has been written yet for this action, so no
                    // comma is needed. For example, two counted records of 10 and 12 give
                    // "Name:10个,12个", and unit type 0 is counted in 个 while any other type is
                    // written in min.
                    if (sb.toString().endsWith(":")) {
                        sb.append(record.getCount()).append("个");
                    } else {
                        sb.append(",").append(record.getCount()).append("个");
                    }
                } else {
                    //表示是按时间算的，就加上分钟
                    if (sb.toString().endsWith(":")) {
                        sb.append(record.getCount()).append("min");
                    } else {
                        sb.append(",").append(record.getCount()).append("min");
                    }
                }
            }
            sb.append("\n");
        }

        // The result is the date line followed by one line per action, and each line ends in '\n'.
        return sb.toString();
    }

    /**
     * Dot-separated day, for example "Y.03.07". It is set to today in initView and changed on each
     * calendar tap, and it heads both the shared text and the image.
     */
    String chosedDate = null;

    //分享结果
    private void shareResult() {
        String resultStr = handleRecord();
        Log.d("FitnessHisFragment", "结果：" + resultStr);

        // Limits the share panel to these two targets.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                };
        // Shares the same text handleRecord builds, and the callbacks only show a toast with the
        // outcome.
        new ShareAction(getActivity()).setDisplayList(displaylist)
                .withText(resultStr)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(getActivity(), "分享成功啦", Toast.LENGTH_SHORT).show();
                        Log.d("plat", "platform" + platform);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                        if (t != null) {
                            Log.d("throw", "throw:" + t.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(getActivity(), "分享取消了", Toast.LENGTH_SHORT).show();
                    }
                })
                .open();
    }


    //初始化数据
    private void initData() {
        dao = new MyFitnessRecordDao().getRecordDao(getActivity());
        dataList = new ArrayList<>();//存放数据的集合
        // Starts on today, so refreshView reloads the list until another day is tapped.
        currentDateStr = CommonUtils.foramteDate();
    }

    //刷新界面,显示指定日期的数据
    public void queryData(final String dateStr, boolean showRefreshing) {
        //开始刷新
        if (showRefreshing) {
            // Posted to the view's queue so the spinner is shown even if the layout has not run
            // yet.
            srlRefresh.post(new Runnable() {
                @Override
                public void run() {
                    srlRefresh.setRefreshing(true);
                }
            });
        }
        // Local records for the day take priority. As soon as one exists locally, the server is
        // not asked for that day.
        List<FitnessRecord> tempList = dao.queryBuilder().where(FitnessRecordDao.Properties.DateStr.eq(dateStr)).list();
        if (tempList == null || tempList.size() == 0) {
            Log.d("FitnessHisFragment", "当前为空，联网查询");
            // The server path is the record base URL plus "/" and the same compact day key.
            String url = URLS.FITNESS_USER_RECORD + "/" + dateStr;
            Log.d("FitnessHisFragment", "url:" + url);
            OkGo.get(url).headers(NetUtils.getHeader(getContext())).execute(new StringCallback() {
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // dataList is not cleared here, so the previously shown day's rows stay on
                    // screen.
                    srlRefresh.setRefreshing(false);
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {

                    try {
                        JSONObject jobj = new JSONObject(s);
                        jobj.getInt("code");
                        jobj.getString("msg");
                        String result = jobj.getString("result");
                        Log.d("FitnessHisFragment", "result:" + result);
                        if (result == null) {
                            return;
                        }
                        GsonBuilder builder = new GsonBuilder();
                        //注册序列化日期转换的类
                        builder.registerTypeAdapter(Date.class, new DateSerializer()).
                                setDateFormat(DateFormat.LONG);

                        //注册反序列化日期转换的类
                        builder.registerTypeAdapter(Date.class, new DateDeserializer()).
                                setDateFormat(DateFormat.LONG);

                        Gson gson = builder.create();

                        // The result field holds a JSON array of records, which is parsed with the
                        // same date adapters used for upload.
                        List<FitnessRecord> list = gson.fromJson(result, new TypeToken<List<FitnessRecord>>() {
                        }.getType());
                        // The old day's rows are dropped before the new ones are added, so a null
                        // list leaves the list empty.
                        dataList.clear();
                        if (list != null) {
                            dataList.addAll(list);
                            //把数据全部添加到本地
                            for (FitnessRecord rec : list) {
                                rec.setUploaded(true);
                                // The server's id is cleared before insert, and dateStr is set to
                                // the queried key so the next queryData for this day finds these
                                // rows locally and does not call the server.
                                rec.setId(null);
                                //网上来的数据，标记为已上传
                                rec.setDateStr(dateStr);
                                Log.d("FitnessHisFragment", "插入条目：" + rec);
                                dao.insert(rec);
                            }
                        } else {
                            Toast.makeText(getContext(), "当日没有训练记录", Toast.LENGTH_SHORT).show();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success and after a parse failure alike, so the spinner always
                    // stops once a reply arrives.
                    srlRefresh.setRefreshing(false);
                }
            });
        } else {
            Log.d("FitnessHisFragment", "本地有训练记录");
            //停止刷新
            srlRefresh.post(new Runnable() {
                @Override
                public void run() {
                    srlRefresh.setRefreshing(false);
                }
            });
            dataList.clear();
            dataList.addAll(tempList);
            adapter.notifyDataSetChanged();
        }
    }

    //初始化列表
    private void initView() {
        // Pull-to-refresh is disabled, so the spinner is only ever driven by queryData.
        srlRefresh.setEnabled(false);
        // 设置下拉进度的主题颜色
        srlRefresh.setColorSchemeResources(android.R.color.holo_blue_light);

        //设置日期的样式
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {

                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_calendar, null);
                    // Every day cell is 50 by 50, converted to pixels through CalendarUtils.px.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CalendarUtils.px(50), CalendarUtils.px(50));
                    convertView.setLayoutParams(params);
                }
                TextView view = (TextView) convertView.findViewById(R.id.text);
                view.setText(bean.day + "");
                // Cells with a nonzero mothFlag are drawn red for today and light grey otherwise.
                // Cells with mothFlag 0 use black at alpha 0x99.
                if (bean.mothFlag != 0) {
                    //如果是当前日期，就设置为红色，否则设置为浅灰色
                    if (checkCurrent(bean)) {
                        view.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        view.setTextColor(getResources().getColor(R.color.light_grey));
                    }
                } else {
                    view.setTextColor(0x99000000);
                }
                return convertView;
            }
        });

        // The header layout's root must be a TextView, or this cast fails.
        tvHeader = (TextView) View.inflate(getContext(), R.layout.holder_fitness_record_header, null);
        //获取当前年月日
        int[] data = CalendarUtil.getYMD(new java.util.Date());
        // Readable form of today, compared as a string with the tapped day's readable form to
        // decide whether "(今天)" is appended.
        final String currentDay = data[0] + "年" + getDisPlayNumber(data[1]) + "月" + getDisPlayNumber(data[2]) + "日";
        chosedDate = data[0] + "." + getDisPlayNumber(data[1]) + "." + getDisPlayNumber(data[2]);
        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onItemClick(View view, int postion, CalendarBean bean) {
                // Zero-padding keeps the key fixed-width, so it matches dateStr values stored in
                // the database.
                currentDateStr = bean.year + getDisPlayNumber(bean.moth) + getDisPlayNumber(bean.day);
                Log.d("FitnessHisFragment", "点击了日期：" + currentDateStr);
                queryData(currentDateStr, true);
                if (adapter != null) {
                    // When the day must come from the server, this only redraws the old rows. The
                    // new ones appear when the reply arrives.
                    adapter.notifyDataSetChanged();
                }

                chosedDate = bean.year + "." + getDisPlayNumber(bean.moth) + "." + getDisPlayNumber(bean.day);
                String dateStr = bean.year + "年" + getDisPlayNumber(bean.moth) + "月" + getDisPlayNumber(bean.day) + "日";

                Log.d("FitnessHisFragment", dateStr + ":" + currentDay);
                //判断点击的日期是不是当前日期
                if (dateStr.equals(currentDay)) {
                    tvHeader.setText(dateStr + "(今天)");
                } else {
                    tvHeader.setText(dateStr);
                }
            }
        });

        //初始化日期显示为当日的日期
        tvHeader.setText(currentDay + "(今天)");
        // The header is added before setAdapter, which older ListView versions require.
        lvRecord.addHeaderView(tvHeader);
        lvRecord.setDividerHeight(1);
        adapter = new RecordAdapter();
        lvRecord.setAdapter(adapter);
    }

    //判断是不是当前日期
    private boolean checkCurrent(CalendarBean bean) {
        int[] ymd = CalendarUtil.getYMD(new java.util.Date());
        if (bean.year == ymd[0] && bean.moth == ymd[1] && bean.day == ymd[2]) {
            return true;
        }
        return false;
    }

    //刷新界面
    public void refreshView() {
        // The binding is absent until onCreateView has run, and refreshView is public, so it may
        // be called earlier.
        if (calendarLayout != null) {
            Log.d("FitnessHisFragment", "refreshView");
            calendarLayout.type = 1;
            calendarLayout.flod();
        }
        //如果当前日期在今天，就刷新界面
        if (currentDateStr != null && currentDateStr.equals(CommonUtils.foramteDate())) {
            queryData(currentDateStr, false);
            if (adapter != null) {
                Log.d("FitnessHisFragment", "通知改变");
                adapter.notifyDataSetChanged();
            } else {
                // Covers a call made before initView has created the adapter.
                adapter = new RecordAdapter();
                lvRecord.setAdapter(adapter);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //获取显示的格式
    private String getDisPlayNumber(int num) {
        return num < 10 ? "0" + num : "" + num;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("MeFragment", "onDestroyView执行了");
    }

    /**
     * Rows with a swipe-to-reveal delete button. generateView inflates a new row and fillValues
     * binds a record to it on every display, and both index into dataList.
     */
    class RecordAdapter extends BaseSwipeAdapter {

        @Override
        public int getSwipeLayoutResourceId(int i) {
            // Tells the swipe adapter which child of each row is its SwipeLayout.
            return R.id.swipelayout;
        }

        /**
         * Created on first use and reused for every row icon.
         */
        private AssetManager assetManager;
        /**
         * Created only when a record's getAction() throws.
         */
        private FitnessActionDao actionDao;

        @Override
        public View generateView(int i, ViewGroup viewGroup) {
            View view = View.inflate(FitnessHisFragment.this.getActivity(), R.layout.list_item_action_record, null);
            return view;
        }

        @Override
        public void fillValues(int i, View view) {
            // A fresh holder is filled on each bind and never stored on the view.
            ViewHolder holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_action_name);
            holder.tvRealCount = (TextView) view.findViewById(R.id.tv_real_count);
            holder.ivIcon = (ImageView) view.findViewById(R.id.iv_action_icon);
            holder.ivUpload = (ImageView) view.findViewById(R.id.iv_uploaded);
            holder.ibDelete = (ImageButton) view.findViewById(R.id.ib_delete);
            holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
            holder.rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
            // A recycled row is closed so it does not appear already swiped open on another
            // record.
            holder.swipeLayout.close();
            //加载记录对应的动作
            final FitnessRecord fitnessRecord = dataList.get(i);
            final FitnessAction action = loadAction(fitnessRecord);
            // When no action is found, none of the row's texts, icons or click handlers are set.
            if (action != null) {
                holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除本地数据库中的记录和列表中的条目
                        dao.deleteByKey(fitnessRecord.getId());
                        dataList.remove(fitnessRecord);
                        notifyDataSetChanged();
                    }
                });

                holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
                        intent.putExtra("action", action);
                        startActivity(intent);
                    }
                });

                holder.tvName.setText(action.getName());
                // Unit type 0 is shown as a count in 个, and any other type as minutes in 分钟.
                holder.tvRealCount.setText(action.getUnitType() == 0 ? "实际完成" + fitnessRecord.getCount() + "个" : "实际完成" + fitnessRecord.getCount() + "分钟");
                if (fitnessRecord.getUploaded()) {
                    holder.ivUpload.setImageResource(R.mipmap.ic_uploaded);
                } else {
                    holder.ivUpload.setImageResource(R.mipmap.ic_unupload);
                }
                if (assetManager == null) {
                    assetManager = getActivity().getAssets();
                }
                try {
                    //设置图标
                    InputStream inputStream = assetManager.open("action/" + action.getIcon() + ".jpg");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Marks the asset as high-density so the decoder scales it to the screen
                    // density.
                    opts.inDensity = DisplayMetrics.DENSITY_HIGH;
                    Drawable drawable = Drawable.createFromResourceStream(getResources(), null, inputStream, null, opts);
                    holder.ivIcon.setImageDrawable(drawable);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }

        /**
         * Resolves the record's action. If getAction() throws, it looks the action up by actionId
         * and stores the result on the record, so later binds skip the query. It returns null when
         * no action has that id.
         */
        private FitnessAction loadAction(FitnessRecord fitnessRecord) {
            FitnessAction action = null;
            try {
                action = fitnessRecord.getAction();
            } catch (Exception e) {
                Log.d("RecordAdapter", "报了异常：" + e.getMessage());
                if (actionDao == null) {
                    actionDao = new MyFitnessActionDao().getActionDao(getActivity());
                }
                action = actionDao.queryBuilder().where(FitnessActionDao.Properties.Id.eq(fitnessRecord.getActionId())).unique();
                fitnessRecord.setAction(action);
            }
            return action;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id, so ids are not stable across deletions.
            return i;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvRealCount;
            ImageView ivIcon;
            ImageView ivUpload;
            ImageButton ibDelete;
            SwipeLayout swipeLayout;
            RelativeLayout rlContainer;
        }
    }

}
