/*
 * Drives the training screens under Robolectric against the app's own database. trainTab stores
 * plan rows for today and waits for the train tab's list, and train taps a row and follows into
 * ActionProcessActivity. The tests then tap that screen's single button through start, group
 * finish, rest and next group, reading the target with target and the saved rows with records. The
 * rest timer runs on the paused main looper, so idle advances its clock by whole seconds to make
 * the countdown tick. The fields first and second are set only inside trainTab, so every test
 * calls it before anything else.
 */
package club.obberen;

import static club.obberen.PlanTest.follow;
import static club.obberen.PlanTest.pick;
import static club.obberen.PlanTest.planDao;
import static club.obberen.PlanTest.row;
import static club.obberen.PlanTest.tap;
import static club.obberen.PlanTest.text;
import static club.obberen.PlanTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessActionDao;
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessRecord;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.fitness.ActionDetailActivity;
import club.obberen.ui.activity.fitness.ActionProcessActivity;
import club.obberen.ui.activity.fitness.ActionRecordActivity;
import club.obberen.ui.fragment.fitness.ActionBeginFragment;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.SoundUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Training through today's plan, and the action preview. */
public class TrainingTest extends AppTest {
    /**
     * The action behind plan row 0; reset by each trainTab call and compared with the action name
     * on screen.
     */
    private FitnessAction first;
    /**
     * The action behind plan row 1, set in trainTab even when only one row is stored.
     */
    private FitnessAction second;

    /**
     * Logs in, starts the app, stores a weekly plan for today ({count, groupCount, restTime} per
     * row, on two counted actions) and shows the train tab, which makes today's plan from it.
     */
    private MainActivity trainTab(int[]... rows) throws Exception {
        loginNewUser();
        MainActivity main = (MainActivity) startApp();
        // Takes the first two actions with UnitType 0 in query order; the seeded data must hold at
        // least two, as get(0) and get(1) both run whatever the row count.
        List<FitnessAction> counted = MyAppliaction.getDaoSession().getFitnessActionDao().queryBuilder()
                .where(FitnessActionDao.Properties.UnitType.eq(0)).limit(2).list();
        first = counted.get(0);
        second = counted.get(1);
        // Row i goes to action i, so more than two rows would fail with an index past the list's
        // end.
        for (int i = 0; i < rows.length; i++) {
            planDao().insert(new FitnessPlan(null, counted.get(i).getId(), CommonUtils.getCurrentDayId(),
                    rows[i][0], rows[i][1], rows[i][2], uid()));
        }
        main.setCurrentPage(1);
        ListView today = main.findViewById(R.id.lv_today_plan);
        // Polls until the list is visible with one entry per stored row; past the 5000 limit given
        // to runUntil the assertion fails here, before a later tap can hit a missing row.
        assertTrue(runUntil(() -> today.getVisibility() == View.VISIBLE && today.getAdapter().getCount() == rows.length, 5000));
        return main;
    }

    /** The train tab's row opens ActionProcessActivity with its "plan". */
    private static ActionProcessActivity train(MainActivity main, int position) {
        // The click goes to the row's rl_container, not to the row view itself.
        tap(row((ListView) main.findViewById(R.id.lv_today_plan), position).findViewById(R.id.rl_container));
        return follow(main, ActionProcessActivity.class);
    }

    /**
     * Joins count, groups left and rest with spaces, e.g. "12个 2组 30s" for a fresh 12, 2, 30 plan.
     */
    private static String target(ActionProcessActivity a) {
        return text(a, R.id.tv_action_process_count) + " " + text(a, R.id.tv_action_left_group) + " " + text(a, R.id.tv_action_rest);
    }

    /**
     * One entry per saved record as actionId x count, in loadAll order, so comparing the list's
     * string checks both values and order; action 5 with 8 done gives "5x8".
     */
    private static List<String> records() {
        List<String> out = new ArrayList<>();
        for (FitnessRecord r : MyAppliaction.getDaoSession().getFitnessRecordDao().loadAll()) {
            out.add(r.getActionId() + "x" + r.getCount());
        }
        return out;
    }

    private static void idle(int seconds) {
        // Runs every main-looper task due within the given seconds, which is what advances the
        // rest countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // ---- training ----

    @Test
    public void trainingRecordsEachGroupAndEndsOnTheRecords() throws Exception {
        MainActivity main = trainTab(new int[]{12, 2, 30});
        ActionProcessActivity run = train(main, 0);
        View button = run.findViewById(R.id.btn_action_process);
        assertEquals(first.getName(), text(run, R.id.tv_action_name));
        assertEquals("12个 2组 30s", target(run));

        // Edit the target: 10 per group, 2 groups, 20 s rest.
        tap(run.findViewById(R.id.ll_action_picker));
        // Indexes count from the first option: 9 gives 10 per group, 1 gives 2 groups, and 1 gives
        // 20 s, as rest options go up by 10 from 10 s.
        pick(9, 1, 1);
        assertEquals("10个 2组 20s", target(run));

        // Starting a group already lowers the left count from 2 to 1 and turns the button into the
        // finish button.
        tap(button);
        assertEquals("完成本组", text(run, R.id.btn_action_process));
        assertEquals("1组", text(run, R.id.tv_action_left_group));

        // Finish the group with 8 done: the record is saved and the rest starts; skip it.
        tap(button);
        // Index 7 records 8 done, below the target of 10; the record keeps the picked count.
        pick(7);
        assertEquals("[" + first.getId() + "x8]", records().toString());
        assertEquals(View.VISIBLE, run.findViewById(R.id.rl_container).getVisibility());
        // The countdown starts from the edited 20 s, not the planned 30 s.
        assertEquals("20", text(run, R.id.tv_relax_count));
        // A tap during the rest ends it at once, without waiting for the countdown.
        tap(button);
        assertEquals(View.VISIBLE, run.findViewById(R.id.ll_container).getVisibility());
        assertEquals("完成该组", text(run, R.id.btn_action_process));

        // Back asks once training has started; cancel stays.
        run.onBackPressed();
        assertEquals("确认要退出吗？今日训练还未完成哦！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button is the cancel choice, so the training screen stays open.
        PlanTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(run.isFinishing());

        // The last group keeps the planned 10; the plan is done and the records open.
        tap(button);
        // Index 9 is the target 10 for the second and last group.
        pick(9);
        assertEquals("[" + first.getId() + "x8, " + first.getId() + "x10]", records().toString());
        // The last group of the only planned action empties the today-plan table, shows the done
        // toast and hands over to the records screen.
        assertEquals(0, MyAppliaction.getDaoSession().getFitnessTodayPlanDao().count());
        assertEquals("今日训练已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(ActionRecordActivity.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
        assertTrue(run.isFinishing());
    }

    // ---- rule: the rest countdown ----

    @Test
    public void restCountsDownWithAWhistleThenTheNextGroupAndActionFollow() throws Exception {
        // Rests of 3 s and 2 s keep the idles short; row 1 has a single group, so its action has
        // none left once it begins.
        MainActivity main = trainTab(new int[]{12, 2, 3}, new int[]{10, 1, 2});
        ActionProcessActivity run = train(main, 0);
        View button = run.findViewById(R.id.btn_action_process);
        // SoundUtils keeps its SoundPool in a static field named soundPool; its shadow records
        // which sound resources were played.
        ShadowSoundPool sound = Shadow.extract(ReflectionHelpers.<SoundPool>getStaticField(SoundUtils.class, "soundPool"));
        // Drops plays from earlier steps so the whistle checks see only this rest.
        sound.clearPlayed();
        tap(button);
        tap(button);
        // The first tap started group one and the second finished it; 12 done starts the 3 s rest.
        pick(11);
        assertEquals("3", text(run, R.id.tv_relax_count));
        // After 1 s the counter reads 2, the rest panel still shows and the whistle has not
        // played.
        idle(1);
        assertEquals("2", text(run, R.id.tv_relax_count));
        assertEquals(View.VISIBLE, run.findViewById(R.id.rl_container).getVisibility());
        assertFalse(sound.wasResourcePlayed(R.raw.whistle));
        // Three more seconds pass the 2 s left: the whistle sounds and the second group begins
        // with 0 groups after it.
        idle(3);
        assertTrue(sound.wasResourcePlayed(R.raw.whistle));
        assertEquals(View.VISIBLE, run.findViewById(R.id.ll_container).getVisibility());
        assertEquals("完成该组", text(run, R.id.btn_action_process));
        assertEquals("0组", text(run, R.id.tv_action_left_group));

        // The first action's last group: the second action follows after its own rest.
        tap(button);
        pick(11);
        // The second action takes over with its own target, its single group already counted as
        // begun.
        assertEquals(second.getName(), text(run, R.id.tv_action_name));
        assertEquals("10个 0组 2s", target(run));
        assertEquals(View.VISIBLE, run.findViewById(R.id.rl_container).getVisibility());
        // 3 s covers the 2 s rest; the rest panel is then INVISIBLE rather than GONE.
        idle(3);
        assertEquals(View.VISIBLE, run.findViewById(R.id.ll_container).getVisibility());
        assertEquals(View.INVISIBLE, run.findViewById(R.id.rl_container).getVisibility());
    }

    // ---- rule: the target picker's preselected indexes ----

    @Test
    public void targetPickerPreselectsClampedIndexes() throws Exception {
        MainActivity main = trainTab(new int[]{0, 0, 5}, new int[]{15, 3, 45});
        // Confirming unchanged writes back the preselected values: below the first option is
        // the first option, and rest is rounded down to its step.
        ActionProcessActivity low = train(main, 0);
        tap(low.findViewById(R.id.ll_action_picker));
        // With no indexes the picker is confirmed as preselected, so the text shows what the
        // preselection maps to.
        pick();
        // 0 per group and 0 groups become the first options, 1 and 1, and 5 s becomes 10 s, the
        // lowest rest.
        assertEquals("1个 1组 10s", target(low));
        // A second training screen is opened from the same main activity while low stays open.
        ActionProcessActivity mid = train(main, 1);
        tap(mid.findViewById(R.id.ll_action_picker));
        pick();
        // 45 s lies between options and maps down to 40 s; 15 and 3 are options as they stand.
        assertEquals("15个 3组 40s", target(mid));
    }

    // ---- action preview ----

    @Test
    public void actionPreviewFromTrainingEditsTheTargetAndStarts() throws Exception {
        MainActivity main = trainTab(new int[]{12, 2, 30});
        ActionProcessActivity run = train(main, 0);
        // Tapping fl_container on the training screen opens the preview of the current action.
        tap(run.findViewById(R.id.fl_container));
        ActionDetailActivity preview = follow(run, ActionDetailActivity.class);
        Fragment fragment = preview.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(fragment instanceof ActionBeginFragment);
        View v = fragment.getView();
        assertEquals(first.getName(), text(v, R.id.tv_action_name));
        assertEquals("12个 2组 30s", text(v, R.id.tv_action_count) + " " + text(v, R.id.tv_action_group) + " " + text(v, R.id.tv_action_rest));

        // Back first closes the picker; then 15 per group, 3 groups, 60 s.
        tap(v.findViewById(R.id.ll_action_picker));
        // With the picker open, back only closes the picker, so the preview keeps running.
        preview.onBackPressed();
        assertFalse(preview.isFinishing());
        tap(v.findViewById(R.id.ll_action_picker));
        // 14 gives 15 per group, 2 gives 3 groups and 5 gives 60 s.
        pick(14, 2, 5);
        assertEquals("15个 3组 60s", text(v, R.id.tv_action_count) + " " + text(v, R.id.tv_action_group) + " " + text(v, R.id.tv_action_rest));

        // Start closes the preview and opens training with the edited target, not the plan's 12,
        // 2, 30.
        tap(v.findViewById(R.id.btn_start));
        assertTrue(preview.isFinishing());
        ActionProcessActivity started = follow(preview, ActionProcessActivity.class);
        assertEquals(first.getName(), text(started, R.id.tv_action_name));
        assertEquals("15个 3组 60s", target(started));
    }
}
