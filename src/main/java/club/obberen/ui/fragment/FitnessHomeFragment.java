/*
 * Renders the fitness home screen and keeps a locally stored page record in step with the server.
 * onCreateView binds the views, sets the counter typeface, then calls fillValue. fillValue either
 * renders the stored record or calls getPageInfoFromServer, whose callback writes the database and
 * re-renders through updateView. updateView picks the today-totals panel or the empty panel; the
 * empty panel then picks "finished" or "relax" by counting today's records in a second table.
 * Button clicks switch MainActivity pages or open the add-action screen.
 */
package club.obberen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessPageBean;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.dao.MyFitnessPageBeanDao;
import club.obberen.dao.MyFitnessRecordDao;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.fitness.ActionSubLibActivity;
import club.obberen.ui.activity.fitness.AddActionActivity;
import club.obberen.ui.activity.fitness.FavActionActivity;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.NetUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.gson.DateDeserializer;
import club.obberen.utils.gson.DateSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FitnessHomeFragment extends Fragment {

    /**
     * Created lazily in fillValue and reused by the server callback; the callback's update branch
     * only runs after fillValue has assigned it.
     */
    private MyFitnessPageBeanDao myPageBeanDao;
    private MainActivity mainActivity;
    private Object pageInfoFromServer;
    @BindView(R.id.tv_home_day)
    TextView tvDayCount;

    @BindView(R.id.tv_home_action_count)
    TextView tvActionCount;

    @BindView(R.id.tv_home_group_count)
    TextView tvGroupCount;

    @BindView(R.id.btn_home_record_his)
    Button btnHomeRecordHis;

    @BindView(R.id.btn_home_start)
    Button btnHomeStart;

    @BindView(R.id.tv_daily_sentence)
    TextView tvDailySentence;

    @BindView(R.id.ll_today_total)
    LinearLayout llTodayTotal;

    @BindView(R.id.btn_add_action)
    Button btnAddAction;

    @BindView(R.id.ll_today_empty)
    LinearLayout llTodayEmpty;

    @BindView(R.id.rl_relax)
    RelativeLayout rlRelax;

    @BindView(R.id.rl_finished)
    RelativeLayout rlFinished;

    View rootView;

    /**
     * Created lazily on the first checkHasTodayFinished call, then reused for later counts.
     */
    private FitnessRecordDao recordDao;

    public FitnessHomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The layout is inflated with no parent. ButterKnife.bind must run before initView and
        // fillValue because both touch the bound fields. setHasOptionsMenu is what makes
        // onCreateOptionsMenu get called.
        rootView = View.inflate(getContext(), R.layout.fragment_fitness_home, null);
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        initView();
        fillValue();
        return rootView;

    }
    /**
     * Returns true when at least one record's DateStr equals today's string from
     * CommonUtils.foramteDate(). For example, two records stored today give a count of 2, which
     * returns true; records only from earlier days give 0, which returns false.
     */
    private boolean checkHasTodayFinished() {
        boolean hasfinished = false;
        if (recordDao == null) {
            MyFitnessRecordDao myFitnessRecordDao = new MyFitnessRecordDao();
            recordDao = myFitnessRecordDao.getRecordDao(getActivity());
        }
        // 查询当日是否存在记录
        long count = recordDao.queryBuilder().where(FitnessRecordDao
                .Properties.DateStr.eq(CommonUtils.foramteDate
                        ())).count();
        if (count > 0){
            hasfinished = true;
        }

        return hasfinished;
    }

    /**
     * Has three outcomes. With no stored record, it fetches a full record from the server. With a
     * record whose currentDate is not today, it also fetches a full replacement. With today's
     * record, it renders it; it then refreshes the streak fields only when the latest record date
     * is not today, for example yesterday's maxRecordDate triggers getPageInfoFromServer(true).
     */
    public void fillValue(){
        // 从数据库查询
        if (myPageBeanDao == null) {
            myPageBeanDao = new MyFitnessPageBeanDao();
        }
        FitnessPageBean pageBean = myPageBeanDao.getPageBean(getActivity());
        if (pageBean != null) {
            Log.d("FitnessHomeFragment","pageinfo数据存在："+pageBean);
            updateView(pageBean);
            // currentDate is stamped when a full record is stored, so a cached record counts as
            // current only on the day it was fetched.
            if (pageBean.getCurrentDate().equals(CommonUtils.foramteDate())) {
                Date maxRecordDate = pageBean.getMaxRecordDate();
                String maxDateStr = CommonUtils.foramteDate(maxRecordDate);
                // The view was already filled above, so this call just renders the same bean
                // again.
                if (maxDateStr.equals(CommonUtils.foramteDate())) {
                    // 今日已有记录
                    Log.d("FitnessHomeFragment","最大记录日期等于当日");
                    updateView(pageBean);
                } else {
                    // 更新坚持天数
                    Log.d("FitnessHomeFragment","最大记录日期不等于当日，需更新");
                    getPageInfoFromServer(true);
                }

            } else {
                Log.d("FitnessHomeFragment","当日数据不存在，联网查询");
                getPageInfoFromServer(false);
            }

        } else {
            // 联网获取
            Log.d("FitnessHomeFragment","pageinfo数据不存在");
            getPageInfoFromServer(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The favourite item opens FavActionActivity. Items in the body-part group open the
        // sub-library with the item title passed as "name". Anything else goes to the superclass.
        boolean retVal = false;

        switch (item.getItemId()) {
            case R.id.action_favourite:
                Intent intent = new Intent(getContext(), FavActionActivity.class);
                startActivity(intent);
                retVal = true;
                break;
                
            default:
                // 动作库子菜单：打开所选身体部位的动作列表
                if (item.getGroupId() == R.id.group_body_part) {
                    Intent subLib = new Intent(getContext(), ActionSubLibActivity.class);
                    subLib.putExtra("name", item.getTitle().toString());
                    startActivity(subLib);
                    retVal = true;
                    break;
                }
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }


    private void initView(){
        // The same CommonUtils typeface is applied to all three counter views.
        tvDayCount.setTypeface(CommonUtils.getTypeface(getActivity()));
        tvActionCount.setTypeface(CommonUtils.getTypeface(getActivity()));
        tvGroupCount.setTypeface(CommonUtils.getTypeface(getActivity()));
    }

    /**
     * A null bean leaves the screen unchanged. A total action count of 0 switches to the empty
     * panel; otherwise the counts are shown with their unit suffixes, for example 12 and 4 become
     * "12个" and "4组". The streak count and the daily sentence are set in both cases, and each '#'
     * becomes a line break, so "a#b" shows on two lines.
     */
    public void updateView(FitnessPageBean pageBean) {
        if (pageBean != null) {
            if (pageBean.getTotalAction() == 0) {
                showFinishView();
            } else {
                llTodayEmpty.setVisibility(View.GONE);
                llTodayTotal.setVisibility(View.VISIBLE);
                tvActionCount.setText(pageBean.getTotalAction() + "个");
                tvGroupCount.setText(pageBean.getTotalGroup() + "组");
            }
            tvDayCount.setText(pageBean.getTotalDay() + "");
            tvDailySentence.setText(pageBean.getDailySentence().replace("#","\n"));
        }
    }


    /**
     * Hides the totals panel, then shows exactly one of the finished or relax layouts, depending
     * on whether today already has a stored record.
     */
    private void showFinishView() {
        llTodayEmpty.setVisibility(View.VISIBLE);
        llTodayTotal.setVisibility(View.GONE);
        if (checkHasTodayFinished()) {
            // 今日已完成
            rlFinished.setVisibility(View.VISIBLE);
            rlRelax.setVisibility(View.GONE);
        } else {
            // 今日未完成
            rlRelax.setVisibility(View.VISIBLE);
            rlFinished.setVisibility(View.GONE);
        }

    }

    /**
     * The record-history button switches MainActivity to page 2, and the start button to page 1.
     * The add-action button opens AddActionActivity with an empty id list and source 0. A
     * background thread then sleeps about 100 ms and switches the main page to 1 on the UI thread,
     * behind the activity just started.
     */
    @OnClick({R.id.btn_home_record_his, R.id.btn_home_start, R.id.btn_add_action})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home_record_his:
                mainActivity = (MainActivity) getActivity();
                mainActivity.setCurrentPage(2);
                break;

            case R.id.btn_home_start:
                mainActivity = (MainActivity) getActivity();
                mainActivity.setCurrentPage(1);       
                break;

            case R.id.btn_add_action:
                Intent intent = new Intent(getContext(), AddActionActivity.class);
                intent.putExtra("actionIdList",new ArrayList<Long>());
                intent.putExtra("source",0);
                startActivity(intent);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainActivity = (MainActivity) getActivity();
                                    mainActivity.setCurrentPage(1);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;
        }
    }

    /**
     * 从服务器获取首页信息
     */
    public void getPageInfoFromServer(final boolean isupdate) {
        String url = URLS.PAGE_INFO_URL;
        GetRequest tGetRequest = OkGo.get(url);
        tGetRequest.headers(NetUtils.getHeader(getContext()));
        tGetRequest.execute(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {

                    JSONObject jobj = new JSONObject(s);

                    // The values of code and msg are not used, but getInt and getString throw
                    // JSONException when a key is missing. A reply without code, msg or result
                    // therefore ends in the catch block, with nothing stored or rendered.
                    jobj.getInt("code");
                    jobj.getString("msg");
                    String result = jobj.getString("result");
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(Date.class,new DateSerializer()).setDateFormat(DateFormat.LONG);
                    builder.registerTypeAdapter(Date.class,new DateDeserializer()).setDateFormat
                            (DateFormat
                            .LONG);
                    Gson gson = builder.create();

                    // The result string is itself JSON for a FitnessPageBean; Date fields go
                    // through the registered date adapters.
                    FitnessPageBean pageBean = gson.fromJson(result,FitnessPageBean.class);
                    if (pageBean != null) {
                        if (isupdate) {
                            // This reads the stored record again rather than reusing the one
                            // fillValue rendered, so the three copied fields land on the current
                            // database row.
                            FitnessPageBean originBean = myPageBeanDao.getPageBean(getActivity());
                            originBean.setTotalDay(pageBean.getTotalDay());
                            originBean.setDailySentence(pageBean.getDailySentence());
                            originBean.setMaxRecordDate(pageBean.getMaxRecordDate());
                            myPageBeanDao.update(getActivity(),originBean);
                            Log.d("FitnessHomeFragment", "更新坚持天数成功:" + originBean);
                            updateView(originBean);
                        } else {
                            // 清空已存的首页信息
                            myPageBeanDao.getPageBeanDao(getActivity()).deleteAll();
                            pageBean.setCurrentDate(CommonUtils.foramteDate());
                            myPageBeanDao.getPageBeanDao(getActivity()).insert(pageBean);
                            updateView(pageBean);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
