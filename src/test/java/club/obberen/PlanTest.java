/*
 * Drives the weekly plan screens end to end under Robolectric and checks both what the screens
 * show and what lands in the greenDAO tables and on the server. The static helpers start the app,
 * take each intent a screen started, build that activity from it, and read list rows by asking the
 * adapters for fresh views. Each test first logs in a new user, so the plan tables and the uid
 * belong to that user. Server plans are seeded by posting JSON from planJson. Table contents are
 * compared as the sorted strings from rows, so the order the database returns rows in does not
 * matter.
 */
package club.obberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;


import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessPlanDao;
import club.obberen.bean.FitnessReferPlan;
import club.obberen.bean.FitnessReferPlanDetail;
import club.obberen.bean.FitnessReferPlanDetailDao;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.dao.MyFitnessPlanDao;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.FitnessPlanActivity;
import club.obberen.ui.activity.fitness.ActionDetailActivity;
import club.obberen.ui.activity.fitness.AddActionActivity;
import club.obberen.ui.activity.fitness.PlanDetailActivity;
import club.obberen.ui.activity.fitness.ReferPlanActivity;
import club.obberen.ui.activity.fitness.ReferPlanDetailActivity;
import club.obberen.ui.fragment.fitness.ActionDetailFragment;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The weekly plan, its day editor, the reference plans and action detail. */
public class PlanTest extends AppTest {

    // ---- helpers shared with TrainingTest ----

    static FitnessPlanDao planDao() {
        return MyAppliaction.getDaoSession().getFitnessPlanDao();
    }

    static int uid() {
        // The uid read from preferences; rows appends it as the last field, so a plan row saved
        // under another user's uid fails the comparisons.
        return SPUtils.getUid(RuntimeEnvironment.getApplication());
    }

    static FitnessAction action(long id) {
        return MyAppliaction.getDaoSession().getFitnessActionDao().load(id);
    }

    static String text(View root, int id) {
        // Casts to TextView, so the id must name a TextView in that tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static View row(AdapterView<?> list, int position) {
        // Passes a null convertView, so the adapter builds a new view from its current data rather
        // than reusing the one on screen; clicks on that view reach whatever listeners getView
        // wires up.
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks a view, then lets the main looper run (ButterKnife ignores a second click in the same frame). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(AdapterView<?> list, int position) {
        // Passes the position as the item id too, so this only suits click listeners that read the
        // position.
        list.performItemClick(row(list, position), position, position);
    }

    /** Builds the activity that {@code from} started last, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views exist once this
        // returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** JSON of weekly plan rows {actionId, dayId, count, groupCount, restTime}. */
    static String planJson(int[]... rows) throws Exception {
        // Each row needs at least five ints, read in the order of the keys; for example {1, today,
        // 10, 3, 40} becomes actionId 1 on today's dayId, count 10, groupCount 3 and restTime 40.
        JSONArray list = new JSONArray();
        for (int[] r : rows) {
            list.put(new JSONObject().put("actionId", r[0]).put("dayId", r[1]).put("count", r[2])
                    .put("groupCount", r[3]).put("restTime", r[4]));
        }
        return list.toString();
    }

    static void answer(int which) {
        // which is one of the DialogInterface.BUTTON_ constants, and an alert dialog must have
        // been shown, or getLatestAlertDialog gives nothing to click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    /** The picker dialog's columns, set to the given indexes, then its confirm button. */
    static void pick(int... indexes) {
        // Pickers get values in the pre-order of the view tree, and pickers beyond the given
        // values keep theirs. The values reach setValue unchanged; the editor test passes 14, 2, 5
        // and then reads 15 per group, 3 groups and 60 s rest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int column = 0;
        for (View v : views) {
            if (v instanceof NumberPicker && column < indexes.length) {
                ((NumberPicker) v).setValue(indexes[column++]);
            }
        }
        // Clicking the button whose text matches must close the dialog, which the assertion below
        // checks.
        for (View v : views) {
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        assertFalse(dialog.isShowing());
    }

    private static void collect(View view, List<View> out) {
        // Pre-order walk: a parent is added before its children, which fixes the column order pick
        // relies on.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Starts the app and opens the weekly plan from the train tab's menu. */
    static FitnessPlanActivity openWeeklyPlan() throws Exception {
        MainActivity main = (MainActivity) startApp();
        // Page 1 is the train tab, and the plan menu item is clicked only after run(100) has let
        // the switch go through.
        main.setCurrentPage(1);
        run(100);
        shadowOf(main).clickMenuItem(R.id.menu_plan);
        return follow(main, FitnessPlanActivity.class);
    }

    /** The weekly plan's menu opens the reference plan list; waits until it is loaded. */
    static ReferPlanActivity openReferPlans(FitnessPlanActivity week) throws Exception {
        shadowOf(week).clickMenuItem(R.id.action_favourite);
        ReferPlanActivity refer = follow(week, ReferPlanActivity.class);
        // Loaded once the loading ring is hidden (the list itself is visible from the start).
        assertTrue(runUntil(() -> refer.findViewById(R.id.lv_circular_ring).getVisibility() == View.INVISIBLE, 5000));
        return refer;
    }

    static ReferPlanDetailActivity openReferDetail(int position) throws Exception {
        // Starts a fresh app, so position counts rows in the reference list after it has loaded.
        ReferPlanActivity refer = openReferPlans(openWeeklyPlan());
        click((ListView) refer.findViewById(R.id.lv_referplan), position);
        ReferPlanDetailActivity detail = follow(refer, ReferPlanDetailActivity.class);
        ExpandableListView days = detail.findViewById(R.id.elv_referplan);
        // The detail screen counts as loaded once its expandable list becomes visible.
        assertTrue(runUntil(() -> days.getVisibility() == View.VISIBLE, 5000));
        return detail;
    }

    static List<FitnessReferPlanDetail> referDetails(long referPlanId) {
        // All detail rows of one reference plan, in the order the query returns them; callers
        // either sort them through rows or count them per day.
        return MyAppliaction.getDaoSession().getFitnessReferPlanDetailDao().queryBuilder()
                .where(FitnessReferPlanDetailDao.Properties.ReferPlanId.eq(referPlanId)).list();
    }

    /** Clicks the first child of the first day that has one; returns that child's detail row. */
    static FitnessReferPlanDetail clickFirstChild(ExpandableListView days) {
        // Needs at least one day with a child, since day is never checked against the group count.
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        int day = 0;
        while (adapter.getChildrenCount(day) == 0) {
            day++;
        }
        View child = adapter.getChildView(day, 0, false, null, days);
        // performItemClick on an ExpandableListView takes a flat position that counts group
        // headers, so child 0 of expanded group 0 is flat position 1.
        days.performItemClick(child, days.getFlatListPosition(ExpandableListView.getPackedPositionForChild(day, 0)), 0);
        return (FitnessReferPlanDetail) adapter.getChild(day, 0);
    }

    private static List<String> rows(List<FitnessPlan> plans) {
        // Each string is actionId/dayId/count/groupCount/restTime/uid, and the list is sorted as
        // text, so "1/..." comes before "2/..." and "20/...".
        List<String> out = new ArrayList<>();
        for (FitnessPlan p : plans) {
            out.add(p.getActionId() + "/" + p.getDayId() + "/" + p.getCount() + "/" + p.getGroupCount() + "/" + p.getRestTime() + "/" + p.getUid());
        }
        Collections.sort(out);
        return out;
    }

    // ---- weekly plan ----

    @Test
    public void weeklyPlanLoadsFromServerRefreshesAndMakesTodaysPlan() throws Exception {
        loginNewUser();
        int today = CommonUtils.getCurrentDayId();
        // The day after today, wrapping: today 3 gives 4, today 7 gives 1.
        int other = today % 7 + 1;
        // Today gets action 1 and the day after gets action 20; every other day stays empty.
        http("POST", URLS.FITNESS_USER_PLAN_SAVE, planJson(new int[]{1, today, 10, 3, 40}, new int[]{20, other, 12, 1, 30}));
        FitnessPlanActivity week = openWeeklyPlan();
        ListView days = week.findViewById(R.id.lv_fitness_plan);
        // Loaded once the loading ring is hidden (the list itself is visible from the start).
        assertTrue(runUntil(() -> planDao().count() == 2 && week.findViewById(R.id.lv_circular_ring).getVisibility() == View.INVISIBLE, 5000));
        // Both server rows are now stored locally under the logged-in uid.
        assertEquals("[1/" + today + "/10/3/40/" + uid() + ", 20/" + other + "/12/1/30/" + uid() + "]", rows(planDao().loadAll()).toString());
        assertEquals(7, days.getAdapter().getCount());
        // List positions 0 to 6 hold day ids 1 to 7, so day id today sits at position today - 1.
        assertEquals("今天", text(row(days, today - 1), R.id.tv_plan_status));
        assertEquals(action(1).getBodyPartName() + "  ", text(row(days, today - 1), R.id.tv_body_muscle));
        // Position other % 7 holds the day two after today, which has no action: today 3 gives
        // position 4, day id 5.
        assertEquals("休息日", text(row(days, other % 7), R.id.tv_body_muscle));

        // Back asks while the plan is not saved to the server; cancel stays.
        week.onBackPressed();
        assertEquals("训练计划还未保存到服务器，确定要返回吗？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(week.isFinishing());

        // Pull to refresh reads the server's plan again.
        http("POST", URLS.FITNESS_USER_PLAN_SAVE, planJson(new int[]{1, today, 10, 3, 40},
                new int[]{2, today, 8, 2, 60}, new int[]{20, other, 12, 1, 30}));
        week.onRefresh();
        assertTrue(runUntil(() -> planDao().count() == 3, 5000));

        // Position other - 1 opens the editor with dayId other.
        click(days, other - 1);
        Intent day = shadowOf(week).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(other, day.getIntExtra("dayId", 0));
        shadowOf(week).clickMenuItem(R.id.action_favourite);
        assertEquals(ReferPlanActivity.class.getName(), shadowOf(week).getNextStartedActivity().getComponent().getClassName());

        // The button makes today's plan from the week and uploads the week.
        tap(week.findViewById(R.id.btn_refer_plan));
        // Only today's rows became today's plan, action 1 and the new action 2, each stamped with
        // today's date; action 20 on the other day does not.
        List<String> todays = new ArrayList<>();
        for (FitnessTodayPlan p : MyAppliaction.getDaoSession().getFitnessTodayPlanDao().loadAll()) {
            todays.add(p.getActionId() + "/" + p.getCount() + "/" + p.getGroupCount() + "/" + p.getRestTime() + "/" + p.getDate());
        }
        Collections.sort(todays);
        String date = CommonUtils.foramteDate();
        assertEquals("[1/10/3/40/" + date + ", 2/8/2/60/" + date + "]", todays.toString());
        assertTrue(runUntil(() -> "训练计划上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the upload, back finishes the screen at once instead of asking again.
        week.onBackPressed();
        assertTrue(week.isFinishing());
    }

    // ---- day plan editor ----

    @Test
    public void dayEditorAddsEditsDeletesAndSaves() throws Exception {
        loginNewUser();
        FitnessPlanActivity week = openWeeklyPlan();
        ListView days = week.findViewById(R.id.lv_fitness_plan);
        assertTrue(runUntil(() -> days.getVisibility() == View.VISIBLE, 5000));
        // Position 1 is day id 2, which the saved row below carries.
        click(days, 1);
        PlanDetailActivity editor = follow(week, PlanDetailActivity.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_plan_desc).getVisibility());

        // Add two shoulder actions through AddActionActivity (source 1, result 100).
        tap(editor.findViewById(R.id.fab_add));
        // The editor starts AddActionActivity for result with request code 100 and source 1.
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(100, add.requestCode);
        assertEquals(1, add.intent.getIntExtra("source", -1));
        AddActionActivity adder = Robolectric.buildActivity(AddActionActivity.class, add.intent).setup().get();
        ListView actions = adder.findViewById(R.id.lv_content);
        assertTrue(runUntil(() -> actions.getVisibility() == View.VISIBLE, 5000));
        // Selecting row 1 of the left menu changes what the action list holds, so first is read
        // from the list afterwards.
        click((ListView) adder.findViewById(R.id.lv_leftmenu), 1);
        FitnessAction first = (FitnessAction) actions.getAdapter().getItem(0);
        click(actions, 0);
        click(actions, 1);
        tap(adder.findViewById(R.id.btn_add_next));
        // The result is handed to the editor by hand because the two activities were built
        // separately.
        shadowOf(editor).receiveResult(add.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
        ListView plans = editor.findViewById(R.id.lv_plan_detail);
        assertEquals(2, plans.getAdapter().getCount());
        assertEquals(first.getName(), text(row(plans, 0), R.id.tv_action_name));
        // A newly added action starts at 1 group of 12.
        assertEquals("共1组，每组12个", text(row(plans, 0), R.id.tv_plan_detail));

        // Edit the first target with the picker: 15 per group, 3 groups, 60 s rest.
        row(plans, 0).findViewById(R.id.rl_container).performClick();
        // Sets the first three pickers; the row then shows 15 per group, 3 groups and 60 s rest.
        pick(14, 2, 5);
        assertEquals("共3组，每组15个", text(row(plans, 0), R.id.tv_plan_detail));
        assertEquals("组间休息60秒", text(row(plans, 0), R.id.tv_plan_resttime));

        // Delete the second, then save.
        row(plans, 1).findViewById(R.id.ib_delete).performClick();
        assertEquals(1, plans.getAdapter().getCount());
        tap(editor.findViewById(R.id.btn_plan_save));
        assertTrue(editor.isFinishing());
        // Only the edited first action remains, saved on day 2 as count 15, 3 groups and 60 s
        // rest.
        assertEquals("[" + first.getId() + "/2/15/3/60/" + uid() + "]", rows(planDao().loadAll()).toString());
        // The weekly list's row for day 2 updates to the action's body part once the editor
        // finishes.
        assertTrue(runUntil(() -> (first.getBodyPartName() + "  ").equals(text(row(days, 1), R.id.tv_body_muscle)), 5000));
    }

    // ---- reference plans ----

    @Test
    public void referencePlanIsAdoptedAndUploadedFromTheWeek() throws Exception {
        loginNewUser();
        FitnessPlanActivity week = openWeeklyPlan();
        ReferPlanActivity refer = openReferPlans(week);
        ListView list = refer.findViewById(R.id.lv_referplan);
        // The list shows all twelve reference plans that the catalogue download stores.
        assertEquals(12, list.getAdapter().getCount());
        FitnessReferPlan chosen = (FitnessReferPlan) list.getAdapter().getItem(2);
        assertEquals(chosen.getName(), text(row(list, 2), R.id.tv_action_name));

        click(list, 2);
        Intent detail = shadowOf(refer).getNextStartedActivity();
        assertEquals(ReferPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is told which plan to show by its id in "referPlanId".
        assertEquals((long) chosen.getId(), detail.getLongExtra("referPlanId", -1));

        row(list, 2).findViewById(R.id.btn_referplan_set).performClick();
        // The set button asks first; the positive answer replaces the plan and closes the list.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runUntil(refer::isFinishing, 5000));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Each reference detail row becomes a plan row for the current uid, so after adopting, the
        // table must hold exactly these rows.
        List<FitnessPlan> expected = new ArrayList<>();
        for (FitnessReferPlanDetail d : referDetails(chosen.getId())) {
            expected.add(new FitnessPlan(d, uid()));
        }
        assertEquals(rows(expected), rows(planDao().loadAll()));

        // The weekly plan shows it, asks on back, and uploads it.
        ListView days = week.findViewById(R.id.lv_fitness_plan);
        int day = expected.get(0).getDayId();
        // The weekly screen, still open underneath, must pick up the new plan for the day of the
        // first expected row.
        assertTrue(runUntil(() -> !"休息日".equals(text(row(days, day - 1), R.id.tv_body_muscle)), 5000));
        week.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(week.isFinishing());
        tap(week.findViewById(R.id.btn_refer_plan));
        assertTrue(runUntil(() -> "训练计划上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server now returns one row for each adopted row.
        assertEquals(expected.size(), new JSONObject(http("GET", URLS.FITNESS_USER_PLAN, null)).getJSONArray("result").length());
    }

    // ---- reference plan detail ----

    @Test
    public void referencePlanDetailShowsSevenDaysAndOpensAnAction() throws Exception {
        loginNewUser();
        ReferPlanDetailActivity detail = openReferDetail(0);
        ExpandableListView days = detail.findViewById(R.id.elv_referplan);
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        long referPlanId = detail.getIntent().getLongExtra("referPlanId", -1);
        // Indexed by dayId 1 to 7; index 0 stays unused.
        int[] perDay = new int[8];
        for (FitnessReferPlanDetail d : referDetails(referPlanId)) {
            perDay[d.getDayId()]++;
        }
        String[] names = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        assertEquals(7, adapter.getGroupCount());
        for (int g = 0; g < 7; g++) {
            View group = adapter.getGroupView(g, true, null, days);
            assertEquals(names[g], text(group, R.id.tv_group_title));
            // A day with no rows reads as a rest day, otherwise as its row count, for example 5
            // rows on day 1.
            assertEquals(perDay[g + 1] == 0 ? "休息日" : "共" + perDay[g + 1] + "种训练", text(group, R.id.tv_group_desc));
            assertEquals(perDay[g + 1], adapter.getChildrenCount(g));
            // Every day is expanded when the screen opens.
            assertTrue(days.isGroupExpanded(g));
        }
        FitnessReferPlanDetail clicked = clickFirstChild(days);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), open.getComponent().getClassName());
        // The clicked row's action is passed on as a serialized FitnessAction under "action".
        assertEquals(clicked.getActionId(), ((FitnessAction) open.getSerializableExtra("action")).getId());
    }

    // ---- action detail ----

    @Test
    public void actionDetailShowsTheAction() throws Exception {
        loginNewUser();
        ReferPlanDetailActivity detail = openReferDetail(1);
        FitnessAction action = clickFirstChild((ExpandableListView) detail.findViewById(R.id.elv_referplan)).getAction();
        ActionDetailActivity screen = follow(detail, ActionDetailActivity.class);
        // The screen shows the action through an ActionDetailFragment in fl_container, whose text
        // views are read below.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ActionDetailFragment);
        assertEquals(action.getName(), text(screen, R.id.tv_action_name));
        assertEquals(action.getBodyPartName(), text(screen, R.id.tv_action_part));
        assertEquals(action.getPrepare(), text(screen, R.id.tv_action_prepare));
        assertEquals(action.getProcess(), text(screen, R.id.tv_action_process));
        assertEquals(action.getNotice(), text(screen, R.id.tv_action_notice));
        assertEquals(action.getTip(), text(screen, R.id.tv_action_tip));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    // ---- rule: MyFitnessPlanDao.setReferAsPlan ----

    @Test
    public void setReferAsPlanReplacesThePlanOnlyWhenTheReferencePlanHasDetails() throws Exception {
        loginNewUser();
        Activity main = startApp();
        // A row with another uid (999) shows whether setReferAsPlan keeps or drops rows it did not
        // make.
        planDao().insert(new FitnessPlan(null, 5L, 1, 10, 2, 30, 999));
        List<String> before = rows(planDao().loadAll());

        // Reference id 9999 has no detail rows, so the call returns false and the table, uid-999
        // row included, is left as it was.
        assertFalse(new MyFitnessPlanDao().setReferAsPlan(main, 9999));
        assertEquals(before, rows(planDao().loadAll()));

        // The fourth reference plan, which must have details for the positive case to test
        // anything.
        long referPlanId = MyAppliaction.getDaoSession().getFitnessReferPlanDao().loadAll().get(3).getId();
        List<FitnessPlan> expected = new ArrayList<>();
        for (FitnessReferPlanDetail d : referDetails(referPlanId)) {
            expected.add(new FitnessPlan(d, uid()));
        }
        assertTrue(expected.size() > 0);
        assertTrue(new MyFitnessPlanDao().setReferAsPlan(main, referPlanId));
        // The uid-999 row is gone too: the table holds only the reference plan's rows.
        assertEquals(rows(expected), rows(planDao().loadAll()));
    }
}
