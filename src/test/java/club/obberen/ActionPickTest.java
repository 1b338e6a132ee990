/*
 * Drives the action picker, the plan confirmation screen, favourites and the per-body-part action
 * list through Robolectric against the backend that AppTest sets up. Each test logs in a fresh
 * user and starts the app from its splash screen; static helpers like those in HomeTrainTest then
 * click rows and follow the intent each screen starts. Activities are built from those intents by
 * start, and list rows are read only after polling the looper until they are laid out. Database
 * state is seeded through HomeTrainTest's db, and the backend's side is checked over plain HTTP.
 */
package club.obberen;

import static club.obberen.HomeTrainTest.TODAY;
import static club.obberen.HomeTrainTest.click;
import static club.obberen.HomeTrainTest.clickMenu;
import static club.obberen.HomeTrainTest.db;
import static club.obberen.HomeTrainTest.showTrainTab;
import static club.obberen.HomeTrainTest.text;
import static club.obberen.HomeTrainTest.todayPlan;
import static club.obberen.HomeTrainTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessFavAction;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.fitness.ActionDetailActivity;
import club.obberen.ui.activity.fitness.ActionSubLibActivity;
import club.obberen.ui.activity.fitness.AddActionActivity;
import club.obberen.ui.activity.fitness.FavActionActivity;
import club.obberen.ui.activity.fitness.PlanConfirmActivity;
import club.obberen.ui.fragment.FitnessTrainFragment;
import club.obberen.ui.fragment.FragmentFactory;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding actions, confirming today's plan, favourites, one body part. */
public class ActionPickTest extends AppTest {

    /** Builds the activity an intent names, as Android would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // Looks up the class named by the intent's component and builds it with setup, so it is
        // created, started, resumed and visible; a null intent, which is what a screen that
        // started nothing yields, fails here with a NullPointerException.
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Waits until AddActionActivity has loaded the actions. */
    static AddActionActivity loaded(AddActionActivity add) throws Exception {
        ListView content = add.findViewById(R.id.lv_content);
        // More than one child is required, so the wait only ends once rows have been laid out and
        // not merely once the list is shown; a timeout fails the test.
        assertTrue(runUntil(() -> content.getVisibility() == View.VISIBLE && content.getChildCount() > 1, 5000));
        return add;
    }

    /** AddActionActivity as the train tab's add button opens it, with one action stored for today. */
    static AddActionActivity addFromTrainTab(FitnessTodayPlan stored) throws Exception {
        loginNewUser();
        MainActivity main = (MainActivity) startApp();
        // Stores the given plan together with a second plan for a different day, so the picker
        // sees both what belongs to today and what does not.
        db().getFitnessTodayPlanDao().insertInTx(stored, todayPlan(40, 2, "20000101"));
        FitnessTrainFragment train = showTrainTab(main);
        click(view(train, R.id.fab_add));
        // The add button only starts an intent, so the activity is built by hand and then waited
        // on until its actions load.
        return loaded(start(shadowOf(main).getNextStartedActivity()));
    }

    /**
     * getChildAt indexes laid-out children, so it matches the adapter position only while the list
     * is scrolled to the top; scrollTo handles the scrolled case.
     */
    static View row(ListView list, int position) throws Exception {
        assertTrue(runUntil(() -> list.getChildCount() > position, 3000));
        return list.getChildAt(position);
    }

    static void clickItem(ListView list, int position) throws Exception {
        // Passes the position as the item id too, then lets the main looper run for 200 ms so the
        // click's handlers and any redraw finish.
        list.performItemClick(row(list, position), position, position);
        run(200);
    }

    static boolean checked(ListView content, int position) throws Exception {
        return ((CheckBox) row(content, position).findViewById(R.id.cb_state)).isChecked();
    }

    static long actionId(ListView list, int position) {
        // The action lists hold FitnessAction, whose own id is wanted, while the favourites list
        // holds FitnessFavAction, which points at its action through getActionId.
        Object item = list.getAdapter().getItem(position);
        return item instanceof FitnessAction ? ((FitnessAction) item).getId() : ((FitnessFavAction) item).getActionId();
    }

    /**
     * Walks the tree depth first, adding a view before its children, so the results come out in
     * layout order; the picker test relies on that order to tell its three wheels apart.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    static void assertSecondRowOpensDetailOf38(Activity activity, ListView list) throws Exception {
        clickItem(list, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // In the 胸肌 list the second row is action 38.
        assertEquals(38L, (long) ((FitnessAction) detail.getSerializableExtra("action")).getId());
    }

    @Test
    public void addActionsByBodyPartOpensConfirmWithTheCheckedIds() throws Exception {
        // Action 37 is stored for today, so its row starts out checked.
        AddActionActivity add = addFromTrainTab(todayPlan(37, 3, TODAY));
        ListView parts = add.findViewById(R.id.lv_leftmenu);
        ListView content = add.findViewById(R.id.lv_content);
        // The left menu lists 11 body parts, and the first one, 热身, shows 18 actions.
        assertEquals(11, parts.getAdapter().getCount());
        assertEquals("热身", text(row(parts, 0), R.id.tv_left_name));
        assertEquals(18, content.getAdapter().getCount());
        assertEquals("开合跳", text(row(content, 0), R.id.tv_action_name));

        // 胸肌: today's action is checked; uncheck it, check the next one.
        clickItem(parts, 2);
        assertEquals(37L, actionId(content, 0));
        assertTrue(checked(content, 0));
        // Tapping the checked row unchecks it and tapping the next row checks that one, leaving 38
        // as the only choice; the intent extra at 389 proves that 37 was dropped.
        clickItem(content, 0);
        clickItem(content, 1);
        assertFalse(checked(content, 0));
        assertTrue(checked(content, 1));

        click(add.findViewById(R.id.btn_add_next));
        Intent confirm = shadowOf(add).getNextStartedActivity();
        assertEquals(PlanConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(Arrays.asList(38L), confirm.getSerializableExtra("list"));
        // The confirm screen's 返回 goes back to the choice.
        PlanConfirmActivity shown = start(confirm);
        click(shown.findViewById(R.id.btn_plan_back));
        // 返回 only finishes the confirm screen, and the picker beneath it stays.
        assertTrue(shown.isFinishing());
    }

    /** Scrolls the list to show its row at position; returns that row. */
    static View scrollTo(ListView list, int position) throws Exception {
        // setSelection only asks the list to scroll, so the visible range is polled until the row
        // is laid out.
        list.setSelection(position);
        assertTrue(runUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition(), 3000));
        // The child index is offset by the first visible position; with row 4 at the top, position
        // 10 is child 6.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static boolean highlighted(View row) {
        // Any background that is not a ColorDrawable counts as not highlighted.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor()
                == row.getResources().getColor(R.color.colorPrimaryGreenLight);
    }

    @Test
    @Config(qualifiers = "w320dp-h533dp")
    public void pickedBodyPartStaysSelectedWhenTheMenuScrolls() throws Exception {
        AddActionActivity add = addFromTrainTab(todayPlan(37, 3, TODAY));
        ListView parts = add.findViewById(R.id.lv_leftmenu);
        ListView content = add.findViewById(R.id.lv_content);
        assertTrue("the menu scrolls", parts.getLastVisiblePosition() < 10);
        View calf = scrollTo(parts, 10);
        parts.performItemClick(calf, 10, 10);
        assertTrue(highlighted(calf));

        // After scrolling back, row 0 must not be highlighted even though row views are reused, so
        // the highlight has to follow the adapter position rather than the view.
        assertFalse(highlighted(scrollTo(parts, 0)));
        assertEquals("跳箱", text(row(content, 3), R.id.tv_action_name));
        clickItem(content, 3);
        // Checking an action in another part must not move the highlight off part 10.
        assertTrue(highlighted(scrollTo(parts, 10)));

        click(add.findViewById(R.id.btn_add_next));
        List<?> ids = (List<?>) shadowOf(add).getNextStartedActivity().getSerializableExtra("list");
        assertEquals(2, ids.size());
        // Today's stored action comes first in the list, and the action picked in part 10 comes
        // second.
        assertEquals("跳箱", db().getFitnessActionDao().load((Long) ids.get(1)).getName());
    }

    @Test
    public void confirmEditsDeletesAndSavesTodaysPlan() throws Exception {
        AddActionActivity add = addFromTrainTab(new FitnessTodayPlan(null, 37L, 10, 3, 60, TODAY));
        // Row 0 of the first body part is 开合跳, which is added next to the stored action.
        clickItem(add.findViewById(R.id.lv_content), 0);
        click(add.findViewById(R.id.btn_add_next));
        PlanConfirmActivity confirm = start(shadowOf(add).getNextStartedActivity());

        // Today's stored action keeps its targets; a new one gets 12 x 1 (a warm-up counts minutes).
        ListView list = confirm.findViewById(R.id.lv_plan_confirm);
        assertEquals("俯卧撑", text(row(list, 0), R.id.tv_action_name));
        assertEquals("共3组，每组10个", text(row(list, 0), R.id.tv_plan_detail));
        assertEquals("组间休息60秒", text(row(list, 0), R.id.tv_plan_resttime));
        assertEquals("开合跳", text(row(list, 1), R.id.tv_action_name));
        // A new action starts at 1 group of 12, in minutes because it is a warm-up.
        assertEquals("共1组，每组12分钟", text(row(list, 1), R.id.tv_plan_detail));

        // Picker on the first row: 15 a group, 4 groups, 90 s rest.
        click(row(list, 0).findViewById(R.id.rl_container));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = find(picker, NumberPicker.class, new ArrayList<>());
        // The count wheel shows 9 for a count of 10, one less than the count, so setting 14 gives
        // 15; 3 on the groups wheel gives 4 and 8 on the rest wheel gives 90 s, as asserted below.
        assertEquals(9, wheels.get(0).getValue());
        wheels.get(0).setValue(14);
        wheels.get(1).setValue(3);
        wheels.get(2).setValue(8);
        // Every Button whose text is 确定 is clicked, and the loop does not stop at the first.
        for (Button b : find(picker, Button.class, new ArrayList<>())) {
            if ("确定".contentEquals(b.getText())) {
                click(b);
            }
        }
        // The row is fetched again on each poll, because the list rebuilds its children after the
        // picker closes.
        assertTrue(runUntil(() -> "共4组，每组15个".equals(text(list.getChildAt(0), R.id.tv_plan_detail)), 2000));
        assertEquals("组间休息90秒", text(row(list, 0), R.id.tv_plan_resttime));
        click(row(list, 1).findViewById(R.id.ib_delete));
        assertEquals(1, list.getAdapter().getCount());

        click(confirm.findViewById(R.id.btn_plan_confirm));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
        // Saving also finishes the picker beneath the confirm screen.
        assertTrue(add.isFinishing());
        List<FitnessTodayPlan> saved = db().getFitnessTodayPlanDao().loadAll();
        // Only one plan is kept, so the plan stored for another day by addFromTrainTab is gone as
        // well.
        assertEquals(1, saved.size());
        FitnessTodayPlan p = saved.get(0);
        assertEquals(Arrays.asList(37L, 15, 4, 90, TODAY), Arrays.asList(p.getActionId(), p.getCount(), p.getGroupCount(), p.getRestTime(), p.getDate()));
        // The train tab shows the saved plan.
        ListView trainList = (ListView) view(FragmentFactory.creatFragment(1), R.id.lv_today_plan);
        assertTrue(runUntil(() -> trainList.getChildCount() == 1 && "共4组，每组15个".equals(text(trainList.getChildAt(0), R.id.tv_todayplan_detail)), 3000));
    }

    /** The detail's favourite item as the toolbar shows it. */
    static MenuItem favItem(ActionDetailActivity detail) {
        // Idling lets the toolbar's menu be inflated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_fav);
    }

    /** Taps the detail's favourite item and waits for the backend's reply. */
    static void tapFav(ActionDetailActivity detail, String reply) throws Exception {
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_fav, 0));
        // The reply toast proves that the backend answered, and a timeout fails the test.
        assertTrue(runUntil(() -> reply.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    static String backendFavs() throws Exception {
        // Returns the result array as compact JSON text, so whole lists can be compared as
        // strings.
        return new JSONObject(http("GET", URLS.FITNESS_USER_FAVACTION_ALL, null)).getJSONArray("result").toString();
    }

    @Test
    public void favouriteIsAddedFromTheDetailAndRemovedFromTheFavouritesList() throws Exception {
        loginNewUser();
        MainActivity main = (MainActivity) startApp();
        // Row 1 of the 胸肌 list is action 38, which the backend's list is later checked against.
        ActionSubLibActivity sub = openBodyPart(main, "胸肌");
        clickItem(sub.findViewById(R.id.lv_action), 1);
        ActionDetailActivity detail = start(shadowOf(sub).getNextStartedActivity());
        assertEquals("收藏", favItem(detail).getTitle().toString());

        // Refused by the backend: nothing changes.
        String token = SPUtils.getFromsp(detail, "token");
        // An unknown token makes the backend refuse the request; the real token is restored
        // afterwards so the next request succeeds.
        SPUtils.saveTosp(detail, "token", "expired");
        tapFav(detail, "登录已失效，请重新登录");
        assertEquals("收藏", favItem(detail).getTitle().toString());
        assertEquals(0, db().getFitnessFavActionDao().count());
        SPUtils.saveTosp(detail, "token", token);

        tapFav(detail, "收藏成功");
        assertEquals("取消收藏", favItem(detail).getTitle().toString());
        assertEquals("[{\"actionId\":38}]", backendFavs());

        // The home tab's 收藏 lists it; its detail takes it off the open list.
        clickMenu(main, R.id.action_favourite);
        FavActionActivity fav = start(shadowOf(main).getNextStartedActivity());
        ListView list = fav.findViewById(R.id.lv_action);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(38L, actionId(list, 0));
        clickItem(list, 0);
        ActionDetailActivity favDetail = start(shadowOf(fav).getNextStartedActivity());
        assertEquals("取消收藏", favItem(favDetail).getTitle().toString());
        tapFav(favDetail, "已取消收藏");
        // The open favourites list drops the action as soon as the detail removes it, without
        // being reopened.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("收藏", favItem(favDetail).getTitle().toString());
        assertEquals("[]", backendFavs());
        // The favourite is removed from the local table as well as from the backend.
        assertEquals(0, db().getFitnessFavActionDao().count());
    }

    /** Chooses a body part in the home tab's 动作库 menu; returns the sub-library it opens. */
    static ActionSubLibActivity openBodyPart(MainActivity main, String part) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        SubMenu lib = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_lib).getSubMenu();
        for (int i = 0; i < lib.size(); i++) {
            if (part.contentEquals(lib.getItem(i).getTitle())) {
                // Every submenu entry whose title matches is performed; with no match nothing
                // starts, and start then fails on the null intent.
                assertTrue(((MenuBuilder) lib).performItemAction(lib.getItem(i), 0));
            }
        }
        return start(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void subLibFromTheHomeMenuListsTheActionsOfOneBodyPart() throws Exception {
        loginNewUser();
        MainActivity main = (MainActivity) startApp();
        // The 动作库 submenu has one entry for each of the 11 body parts.
        assertEquals(11, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_lib).getSubMenu().size());
        ActionSubLibActivity sub = openBodyPart(main, "胸肌");
        // The sub-library's title is the body part followed by 训练.
        assertEquals("胸肌训练", ((Toolbar) sub.findViewById(R.id.toolbar)).getTitle().toString());
        ListView list = sub.findViewById(R.id.lv_action);
        assertEquals(18, list.getAdapter().getCount());
        for (int i = 0; i < 18; i++) {
            assertEquals("胸肌", ((FitnessAction) list.getAdapter().getItem(i)).getBodyPartName());
        }
        View first = row(list, 0);
        // A row shows the action's name, its type and its target muscle.
        assertEquals(Arrays.asList("俯卧撑", "徒手", "胸大肌"), Arrays.asList(text(first, R.id.tv_action_name),
                text(first, R.id.tv_action_type), text(first, R.id.tv_action_target)));
        assertSecondRowOpensDetailOf38(sub, list);

        // A second body part is opened from the same main screen, and its list again holds only
        // that part.
        ListView legs = openBodyPart(main, "大腿").findViewById(R.id.lv_action);
        assertTrue(legs.getAdapter().getCount() > 0);
        for (int i = 0; i < legs.getAdapter().getCount(); i++) {
            assertEquals("大腿", ((FitnessAction) legs.getAdapter().getItem(i)).getBodyPartName());
        }
    }
}
