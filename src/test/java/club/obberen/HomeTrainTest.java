/*
 * Drives the home and train tabs end to end: each test logs in a new user, seeds the backend
 * through http() or the local DAO tables, starts the app and polls views with runUntil until the
 * asynchronous load settles. The static helpers are also used by MainActivityTest, so changing how
 * they wait or read views affects both classes. When a scenario changes the tables and needs a
 * fresh first load, it goes through restartApp rather than startApp.
 */
package club.obberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessPageBean;
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessPlanDao;
import club.obberen.bean.FitnessRecord;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.FitnessPlanActivity;
import club.obberen.ui.activity.fitness.ActionProcessActivity;
import club.obberen.ui.activity.fitness.AddActionActivity;
import club.obberen.ui.activity.fitness.FavActionActivity;
import club.obberen.ui.fragment.FitnessTrainFragment;
import club.obberen.ui.fragment.FragmentFactory;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.URLS;


import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home and train tabs of MainActivity, and the rules they rest on. */
public class HomeTrainTest extends AppTest {
    /**
     * Stored dates are compared against this string, so rows made with todayPlan(…, TODAY) count
     * as today while rows dated "20000101" never do.
     */
    static final String TODAY = CommonUtils.foramteDate();
    static final int DAY = CommonUtils.getCurrentDayId();
    /**
     * A weekday id other than DAY: for ids 1 to 7, 3 gives 4 and 7 wraps to 1, so plans saved for
     * OTHER_DAY must never reach today's totals or lists.
     */
    static final int OTHER_DAY = DAY % 7 + 1;

    /** The app started again, as a new process would be: without the static tabs and refresh marks. */
    static MainActivity restartApp() throws Exception {
        // Both maps are cleared before startApp so that the new MainActivity runs every first-load
        // refresh again.
        FragmentFactory.firstMap.clear();
        MyAppliaction.resetRefreshMap();
        return (MainActivity) startApp();
    }

    static DaoSession db() {
        return MyAppliaction.getDaoSession();
    }

    static FitnessTodayPlan todayPlan(long actionId, int groups, String date) {
        // The fixed count 12 and rest 30 match plan(), so a row with 3 groups reads as three
        // groups of 12 on the train tab; the null first argument leaves the row id unset.
        return new FitnessTodayPlan(null, actionId, 12, groups, 30, date);
    }

    static String plan(long actionId, int day, int groups) {
        // Builds one weekly-plan entry for the backend in lenient JSON with unquoted keys, e.g.
        // plan(37, 3, 2) gives {actionId:37,dayId:3,count:12,groupCount:2,restTime:30}.
        return "{actionId:" + actionId + ",dayId:" + day + ",count:12,groupCount:" + groups + ",restTime:30}";
    }

    static View view(Fragment tab, int id) {
        return tab.getView().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Fragment tab, int id) {
        return text(tab.getView(), id);
    }

    static void click(View v) {
        v.performClick();
        // Idling the main looper runs what the click posted, such as the page change or the
        // activity start, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickMenu(MainActivity main, int id) {
        // Posted work runs first, then the toolbar menu is searched; performIdentifierAction is
        // true only if an item with this id was found and performed, so a missing entry fails
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    static String next(MainActivity main) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call checks
        // a new start; with nothing started it yields null and getComponent throws.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsPageInfoFromBackendAndOpensOtherScreens() throws Exception {
        loginNewUser();
        // Two entries for today with 3 and 2 groups and one for OTHER_DAY with 5: the expected
        // totals are 2 actions and 3 + 2 = 5 groups, so the other day's entry must be left out.
        http("POST", URLS.FITNESS_USER_PLAN_SAVE, "[" + plan(37, DAY, 3) + "," + plan(38, DAY, 2) + "," + plan(40, OTHER_DAY, 5) + "]");
        http("POST", URLS.FITNESS_ACTION_RECORD_SAVE, "[{actionId:37,count:10}]");
        // The sentence is read from the endpoint the home tab loads, so the test does not depend
        // on its text; the tab shows it with each # turned into a line break.
        String sentence = new JSONObject(http("GET", URLS.PAGE_INFO_URL, null)).getJSONObject("result").getString("dailySentence");

        MainActivity main = (MainActivity) startApp();
        Fragment home = FragmentFactory.creatFragment(0);
        // The day counter reaching 1 marks the end of the home load; the other fields are read
        // only after it.
        assertTrue(runUntil(() -> "1".equals(text(home, R.id.tv_home_day)), 5000));
        assertEquals("2个", text(home, R.id.tv_home_action_count));
        assertEquals("5组", text(home, R.id.tv_home_group_count));
        assertEquals(sentence.replace("#", "\n"), text(home, R.id.tv_daily_sentence));
        // The page info is cached as one row dated today; unique() fails if more than one row was
        // stored.
        assertEquals(TODAY, db().getFitnessPageBeanDao().queryBuilder().unique().getCurrentDate());

        clickMenu(main, R.id.action_favourite);
        assertEquals(FavActionActivity.class.getName(), next(main));
        // Home buttons switch the pager: start goes to the train tab (index 1), record history to
        // the history tab (index 2).
        click(view(home, R.id.btn_home_start));
        assertEquals(1, page(main));
        click(view(home, R.id.btn_home_record_his));
        assertEquals(2, page(main));
        click(view(home, R.id.btn_add_action));
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActionActivity.class.getName(), add.getComponent().getClassName());
        // From home the add screen gets source 0 and an empty id list, unlike from the train tab,
        // which passes the ids it lists.
        assertEquals(0, add.getIntExtra("source", -1));
        assertEquals(new ArrayList<Long>(), add.getSerializableExtra("actionIdList"));
        assertTrue(runUntil(() -> page(main) == 1, 2000));
        // The start button showed the train tab: let its load end within this test.
        assertTrue(runUntil(() -> loaded((FitnessTrainFragment) FragmentFactory.creatFragment(1)), 6000));
    }

    @Test
    public void homeTotalsCountTodaysPlanRowsWhileStreakIsMergedFromBackend() throws Exception {
        loginNewUser();
        // One day in milliseconds, so the backend record is dated yesterday and today has no
        // record.
        long yesterday = System.currentTimeMillis() - 86_400_000L;
        http("POST", URLS.FITNESS_ACTION_RECORD_SAVE, "[{actionId:37,count:10,date:" + yesterday + "}]");
        // Cached today without a record today: totals from today's rows of the today-plan table
        // (not the bean's, not other days' rows); streak and sentence from GET fitness/pageinfo.
        db().getFitnessPageBeanDao().insert(new FitnessPageBean(null, null, 0, 9, 9, "旧#句", TODAY));
        // The two rows dated today give 2 actions and 3 + 2 = 5 groups; counting the year-2000 row
        // would give 9, and the cached bean's own 9 and 9 must not be used either.
        db().getFitnessTodayPlanDao().insertInTx(todayPlan(37, 3, TODAY), todayPlan(38, 2, TODAY), todayPlan(40, 4, "20000101"));

        startApp();
        Fragment home = FragmentFactory.creatFragment(0);
        assertTrue(runUntil(() -> "1".equals(text(home, R.id.tv_home_day)), 5000));
        assertEquals("2个", text(home, R.id.tv_home_action_count));
        assertEquals("5组", text(home, R.id.tv_home_group_count));
        assertFalse(text(home, R.id.tv_daily_sentence).contains("旧"));
        FitnessPageBean cached = db().getFitnessPageBeanDao().queryBuilder().unique();
        // The cache is rewritten with the backend's streak of 1 and latest record time, equal to
        // the yesterday timestamp to the millisecond.
        assertEquals(1, cached.getTotalDay());
        assertEquals(yesterday, cached.getMaxRecordDate().getTime());
    }

    @Test
    public void homeWithNothingLeftTodayShowsFinishedPanelWhenARecordExists() throws Exception {
        loginNewUser();
        // A local record with nothing planned today selects the finished panel, not the relax
        // panel.
        db().getFitnessRecordDao().insert(new FitnessRecord(37L, 12));

        MainActivity main = (MainActivity) startApp();
        Fragment home = FragmentFactory.creatFragment(0);
        assertTrue(runUntil(() -> view(home, R.id.ll_today_empty).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, view(home, R.id.ll_today_total).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.rl_finished).getVisibility());
        assertEquals(View.GONE, view(home, R.id.rl_relax).getVisibility());
        // The history button still switches to tab 2 from the empty state.
        click(view(home, R.id.btn_home_record_his));
        assertEquals(2, page(main));
    }

    /** Shows the train tab; returns it once its first load has ended. */
    static FitnessTrainFragment showTrainTab(MainActivity main) throws Exception {
        // The fragment is fetched before the page change, so the instance waited on is the one the
        // pager shows.
        FitnessTrainFragment train = (FitnessTrainFragment) FragmentFactory.creatFragment(1);
        main.setCurrentPage(1);
        assertTrue(runUntil(() -> loaded(train), 6000));
        return train;
    }

    static boolean loaded(FitnessTrainFragment train) {
        // Loading has ended when the spinner stops and one end view is up: the list when rows
        // exist, or the status text for the finished and rest messages.
        return !((SwipeRefreshLayout) view(train, R.id.srl_refresh)).isRefreshing()
                && (view(train, R.id.lv_today_plan).getVisibility() == View.VISIBLE
                || view(train, R.id.tv_today_status).getVisibility() == View.VISIBLE);
    }

    @Test
    public void trainListsTodaysPlanAndFinishesOrDeletesRows() throws Exception {
        loginNewUser();
        // Rows are inserted after startApp but before the train tab is first shown, so its first
        // load reads them.
        MainActivity main = (MainActivity) startApp();
        // Stored rows come first, even with a weekly plan for today.
        db().getFitnessTodayPlanDao().insertInTx(todayPlan(37, 3, TODAY), todayPlan(38, 2, TODAY));
        db().getFitnessPlanDao().insert(new FitnessPlan(null, 40L, DAY, 12, 4, 30, 0));
        FitnessTrainFragment train = showTrainTab(main);
        ListView list = (ListView) view(train, R.id.lv_today_plan);
        // Only the two stored rows are listed; the weekly entry for action 40 is not added.
        assertTrue(runUntil(() -> list.getChildCount() == 2, 3000));
        View row = list.getChildAt(0);
        assertEquals("俯卧撑", text(row, R.id.tv_todayplan_name));
        assertEquals("共3组，每组12个", text(row, R.id.tv_todayplan_detail));

        click(row.findViewById(R.id.rl_container));
        Intent process = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionProcessActivity.class.getName(), process.getComponent().getClassName());
        // A row click passes its whole FitnessTodayPlan as the "plan" extra.
        assertEquals(37L, (long) ((FitnessTodayPlan) process.getSerializableExtra("plan")).getActionId());
        click(view(train, R.id.fab_add));
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActionActivity.class.getName(), add.getComponent().getClassName());
        // The train tab passes the ids it lists, in list order.
        assertEquals(Arrays.asList(37L, 38L), add.getSerializableExtra("actionIdList"));
        clickMenu(main, R.id.menu_plan);
        assertEquals(FitnessPlanActivity.class.getName(), next(main));

        // Finish (the swiped row's button): one record per group; the row leaves list and table.
        click(row.findViewById(R.id.ib_finish));
        assertEquals("完成该动作", ShadowToast.getTextOfLatestToast());
        List<FitnessRecord> records = db().getFitnessRecordDao().queryBuilder().where(FitnessRecordDao.Properties.DateStr.eq(TODAY)).list();
        // Three groups give three records, each for action 37 with count 12 and dated today.
        assertEquals(3, records.size());
        assertEquals(Arrays.asList(37L, 12), Arrays.asList(records.get(0).getActionId(), records.get(0).getCount()));
        assertTrue(runUntil(() -> list.getChildCount() == 1, 3000));
        assertEquals("杠铃卧推", text(list.getChildAt(0), R.id.tv_todayplan_name));

        click(list.getChildAt(0).findViewById(R.id.ib_delete));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the last row empties the list, so the status text replaces it with the finished
        // message.
        assertTrue(runUntil(() -> view(train, R.id.tv_today_status).getVisibility() == View.VISIBLE, 3000));
        assertEquals("恭喜你，今日训练计划已完成", text(train, R.id.tv_today_status));
        assertEquals(0, db().getFitnessTodayPlanDao().count());
        // Delete removes only the today-plan row; the three finish records stay.
        assertEquals(3, db().getFitnessRecordDao().count());
    }

    /** The action ids the train tab lists, and those the today-plan table holds (all dated today). */
    static List<List<Long>> shownAndStored(FitnessTrainFragment train) {
        List<Long> shown = new ArrayList<>();
        ListView list = (ListView) view(train, R.id.lv_today_plan);
        // The visibility check sits in the loop condition, so a hidden list in the rest or
        // finished state yields an empty shown list even if its adapter still holds items.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            shown.add(((FitnessTodayPlan) list.getAdapter().getItem(i)).getActionId());
        }
        List<Long> stored = new ArrayList<>();
        for (FitnessTodayPlan p : db().getFitnessTodayPlanDao().loadAll()) {
            // A stale row that survives a reload fails here.
            assertEquals(TODAY, p.getDate());
            stored.add(p.getActionId());
        }
        return Arrays.asList(shown, stored);
    }

    @Test
    public void todaysPlanComesFromTheWeeklyTableElseTheBackend() throws Exception {
        loginNewUser();
        // The backend holds 50 for today and 51 for OTHER_DAY; only the empty-table case below
        // should reach it.
        http("POST", URLS.FITNESS_USER_PLAN_SAVE, "[" + plan(50, DAY, 2) + "," + plan(51, OTHER_DAY, 2) + "]");
        // No rows today: this weekday's rows of the weekly table replace the table's old rows.
        db().getFitnessPlanDao().insertInTx(new FitnessPlan(null, 40L, DAY, 10, 4, 30, 0), new FitnessPlan(null, 41L, OTHER_DAY, 10, 4, 30, 0));
        db().getFitnessTodayPlanDao().insert(todayPlan(42, 1, "20000101"));
        FitnessTrainFragment train = showTrainTab((MainActivity) startApp());
        // Shown and stored are both [40]: 41 belongs to OTHER_DAY, the old 42 was replaced, and
        // the backend's 50 is not used while the weekly table has rows.
        assertEquals(Arrays.asList(Arrays.asList(40L), Arrays.asList(40L)), shownAndStored(train));
        // The group count 4 is copied from the weekly row.
        assertEquals(4, db().getFitnessTodayPlanDao().loadAll().get(0).getGroupCount());

        // A weekly table without this weekday: a rest day; the backend is not asked.
        db().getFitnessTodayPlanDao().deleteAll();
        // Only OTHER_DAY's row 41 is left in the weekly table.
        db().getFitnessPlanDao().queryBuilder().where(FitnessPlanDao.Properties.DayId.eq(DAY)).buildDelete().executeDeleteWithoutDetachingEntities();
        train = showTrainTab(restartApp());
        assertEquals("今日没有训练内容，好好休息一下吧", text(train, R.id.tv_today_status));
        // No rows are written on a rest day, so the backend's 50 never reaches the table.
        assertEquals(0, db().getFitnessTodayPlanDao().count());

        // An empty weekly table: this weekday's rows of GET fitness/plan.
        db().getFitnessPlanDao().deleteAll();
        train = showTrainTab(restartApp());
        // With no weekly rows the backend plan is used, again filtered to today: 50, not 51.
        assertEquals(Arrays.asList(Arrays.asList(50L), Arrays.asList(50L)), shownAndStored(train));

        // Once today has a record, only stored rows count: nothing is made again.
        db().getFitnessTodayPlanDao().deleteAll();
        db().getFitnessRecordDao().insert(new FitnessRecord(37L, 12));
        train = showTrainTab(restartApp());
        // The backend still holds 50, yet the tab shows the finished message and writes no rows.
        assertEquals("恭喜你，今日训练计划已完成", text(train, R.id.tv_today_status));
        assertEquals(0, db().getFitnessTodayPlanDao().count());

        // An empty weekly table and no network: the tab ends loading on the rest state.
        db().getFitnessRecordDao().deleteAll();
        db().getFitnessPlanDao().deleteAll();
        // The proxy port is changed and idle pooled connections are closed, so the next requests
        // cannot reuse an open connection; the tab must still stop refreshing and show the rest
        // text.
        System.setProperty("http.proxyPort", "1");
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        train = showTrainTab(restartApp());
        assertEquals("今日没有训练内容，好好休息一下吧", text(train, R.id.tv_today_status));
    }
}
