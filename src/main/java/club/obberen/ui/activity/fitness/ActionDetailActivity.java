/*
 * Shows one fitness action: onCreate reads the "action" extra and opens the local favourites DAO.
 * On first creation only, it puts ActionDetailFragment, or ActionBeginFragment when a "plan" extra
 * is also present, into fl_container. The toolbar's favourite item adds or removes the action
 * depending on whether findFav finds a local row for its id. A tap posts to the add or delete URL,
 * and only a reply with code 0 changes the local table, posts UPDATE_FAV_ACTION on EventBus and
 * rebuilds the menu. Back presses go first to whichever BackHandledFragment last registered
 * through setSelectedFragment.
 */
package club.obberen.ui.activity.fitness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import club.obberen.R;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessFavAction;
import club.obberen.bean.FitnessFavActionDao;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.dao.MyFitnessFavActionDao;
import club.obberen.ui.fragment.fitness.ActionBeginFragment;
import club.obberen.ui.fragment.fitness.ActionDetailFragment;
import club.obberen.ui.fragment.fitness.BackHandledFragment;
import club.obberen.ui.fragment.fitness.BackHandledInterface;
import club.obberen.utils.EventConstants;
import club.obberen.utils.NetUtils;
import club.obberen.utils.URLS;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动作详情：只有"action"时显示ActionDetailFragment；同时传了"plan"时显示ActionBeginFragment。
 * 工具栏的收藏项收藏或取消收藏这个动作。
 */
public class ActionDetailActivity extends AppCompatActivity implements BackHandledInterface {

    /**
     * Set by a BackHandledFragment in its onCreate. While it is null, onBackPressed falls straight
     * through to the default behaviour.
     */
    private BackHandledFragment selectedFragment;
    private FitnessAction action;
    private FitnessFavActionDao favActionDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);
        initToolbar();
        // Read on every creation, including recreation, because findFav and the favourite request
        // both dereference it. The "action" extra is therefore required.
        action = (FitnessAction) getIntent().getSerializableExtra("action");
        favActionDao = new MyFitnessFavActionDao().getFavActionDao(this);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            FitnessTodayPlan todayPlan = (FitnessTodayPlan) intent.getSerializableExtra("plan");

            Bundle bundle = new Bundle();
            bundle.putSerializable("action", action);
            Fragment fragment;
            // Example: an intent carrying both "action" and "plan" gets ActionBeginFragment with
            // arguments "action" and "todayPlan". One carrying only "action" gets
            // ActionDetailFragment with just "action".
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
        // The up arrow goes through onBackPressed, so a registered fragment gets the first chance
        // to handle it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 本地收藏表中这个动作的记录，没有收藏时为空
     */
    private List<FitnessFavAction> findFav() {
        // Queries the table on every call rather than caching, so the menu title and the tap
        // handler see the current state. Duplicate rows for one id come back as a list of several
        // entries.
        return favActionDao.queryBuilder().where(FitnessFavActionDao.Properties.ActionId.eq(action.getId())).list();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_detail, menu);
        // An empty list means not favourited, so the item offers to add. Any row means it offers
        // removal. This runs again after supportInvalidateOptionsMenu.
        menu.findItem(R.id.action_fav).setTitle(findFav().isEmpty() ? "收藏" : "取消收藏");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_fav) {
            return super.onOptionsItemSelected(item);
        }
        // Captured before the request so the callback acts on the state the user saw. True sends
        // the delete URL and later deletes rows; false sends the add URL and later inserts one.
        final boolean faved = !findFav().isEmpty();
        // The body is a single-field JSON object, e.g. {"actionId": 12} for action id 12, sent
        // with the headers NetUtils builds for this context.
        OkGo.post(faved ? URLS.FITNESS_USER_FAVACTION_DELETE : URLS.FITNESS_USER_FAVACTION_ADD)
                .headers(NetUtils.getHeader(this))
                .upJson(new JSONObject(Collections.singletonMap("actionId", action.getId())))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject reply = new JSONObject(s);
                            // Local rows change only when the server reports code 0. Any other
                            // code leaves the table and menu unchanged, but the message is still
                            // shown below.
                            if (reply.getInt("code") == 0) {
                                if (faved) {
                                    // Re-queries instead of reusing an earlier list, so every row
                                    // for this id that exists when the reply arrives is removed.
                                    favActionDao.deleteInTx(findFav());
                                } else {
                                    // The first argument is null and the second is the action id,
                                    // the same value findFav matches on.
                                    favActionDao.insert(new FitnessFavAction(null, action.getId()));
                                }
                                // Posted only after the local table has changed, so subscribers
                                // that reload favourites see the new state.
                                EventBus.getDefault().post(EventConstants.UPDATE_FAV_ACTION);
                                // 重新生成菜单，切换收藏项的标题
                                supportInvalidateOptionsMenu();
                            }
                            // Shown for every parseable reply, success or not. A body that is not
                            // JSON, or lacks "code" or "msg", throws JSONException, which is only
                            // printed.
                            Toast.makeText(ActionDetailActivity.this, reply.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Returns true at once to consume the tap. The outcome arrives later in onSuccess.
        return true;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        // The last caller wins; only one fragment is held at a time.
        this.selectedFragment = backHandledFragment;
    }

    @Override
    public void onBackPressed() {
        // 先交给当前Fragment处理，没有处理时才正常返回
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Reached when no fragment has registered, or when the registered one returned false.
            super.onBackPressed();
        }
    }
}
