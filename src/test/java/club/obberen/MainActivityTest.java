/*
 * Tests the main window as a whole: its three tabs and pager, the profile entry, and the rule that
 * a tab refreshes only when first shown after a login. MainActivity is built from the intent that
 * the splash or login screen actually starts, so it gets the same extras the app would give it.
 * The train-tab helpers and seed rows come from HomeTrainTest. Old windows are driven through
 * pause, stop and destroy before a new one is built.
 */
package club.obberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import club.obberen.bean.FitnessRecord;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.LoginActivity;
import club.obberen.ui.activity.ProfileActivity;
import club.obberen.ui.activity.SplashActivity;
import club.obberen.ui.fragment.FitnessHisFragment;
import club.obberen.ui.fragment.FitnessHomeFragment;
import club.obberen.ui.fragment.FitnessTrainFragment;
import club.obberen.ui.fragment.FragmentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main window, its tabs, their refresh after login, the profile entry and its finish. */
public class MainActivityTest extends AppTest {

    private static void idle() {
        // Runs work posted to the main thread, such as page changes and dialogs shown by a
        // refresh, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity a) throws Exception {
        // A one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals; polling stops at the first started activity or after 30
        // seconds, leaving null.
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 30_000);
        return next[0];
    }

    /** Clicks the toolbar's profile entry and returns the intent it sends. */
    private static Intent clickProfile(MainActivity main) throws Exception {
        // The entry is found as a view and clicked like a user would, not through the menu API.
        main.findViewById(R.id.action_profile).performClick();
        return nextStarted(main);
    }

    private static AlertDialog uploadQuestion() {
        // Robolectric keeps the latest dialog, so comparing identity shows whether a new one was
        // shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainWindowShowsThreeTabsSwitchesAndOpensProfile() throws Exception {
        loginNewUser();
        MainActivity main = (MainActivity) startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        String[] titles = {"首页", "训练", "历史"};
        Class<?>[] classes = {FitnessHomeFragment.class, FitnessTrainFragment.class, FitnessHisFragment.class};
        assertEquals(3, tabs.getTabCount());
        // Each FragmentFactory index matches a tab title and fragment class in that order, and
        // every fragment is already attached to this window with its view created.
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            Fragment fragment = FragmentFactory.creatFragment(i);
            assertTrue(classes[i].isInstance(fragment));
            assertSame(main, fragment.getActivity());
            assertTrue(fragment.getView() != null);
        }
        assertEquals(0, pager.getCurrentItem());

        main.setCurrentPage(1);
        idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());

        assertEquals(ProfileActivity.class.getName(), clickProfile(main).getComponent().getClassName());
    }

    @Test
    public void tabRefreshesWhenFirstShownAfterLoginAndLogoutFinishesMain() throws Exception {
        String email = loginNewUser();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
        MainActivity main = first.get();
        // Tab 0 is marked true in the refresh map after its first refresh; waiting for it ensures
        // the home load has run.
        assertTrue(runUntil(() -> Boolean.TRUE.equals(MyAppliaction.getRefreshMap().get(0)), 5_000));

        // The history tab, refreshed when first shown, asks to upload a record not yet uploaded.
        MyAppliaction.getDaoSession().getFitnessRecordDao().insert(new FitnessRecord(1L, 10));
        main.setCurrentPage(2);
        idle();
        AlertDialog asked = uploadQuestion();
        assertTrue(asked.isShowing());
        assertEquals("检测到有未上传的记录，是否上传",
                ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        asked.dismiss();
        main.setCurrentPage(0);
        main.setCurrentPage(2);
        idle();
        // The latest dialog is still the dismissed one: showing the tab again did not refresh it.
        assertSame(asked, uploadQuestion());

        // Logging out in the profile finishes the main window and forgets the refreshes.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, clickProfile(main)).setup().get();
        profile.findViewById(R.id.btn_logout).performClick();
        assertTrue(main.isFinishing());
        // After logout the refresh map is empty, so every tab counts as not yet shown.
        assertTrue(MyAppliaction.getRefreshMap().isEmpty());
        first.pause().stop().destroy();

        // After the next login the history tab is refreshed again when first shown.
        Activity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(profile)).setup().get();
        ((EditText) login.findViewById(R.id.actv_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = nextStarted(login);
        // A second unuploaded record is inserted after login so the history refresh has something
        // to ask about.
        MyAppliaction.getDaoSession().getFitnessRecordDao().insert(new FitnessRecord(1L, 10));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        again.setCurrentPage(2);
        idle();
        // A different dialog object shows the history tab refreshed on its first showing after the
        // new login.
        assertNotSame(asked, uploadQuestion());
        assertTrue(uploadQuestion().isShowing());
    }

    @Test
    public void mainWindowOpenedAgainInTheSameProcessLoadsItsTabsAgain() throws Exception {
        loginNewUser();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
        MainActivity main = first.get();
        // Two stored rows for today give the train tab a list of two.
        HomeTrainTest.db().getFitnessTodayPlanDao().insertInTx(HomeTrainTest.todayPlan(37, 3, HomeTrainTest.TODAY),
                HomeTrainTest.todayPlan(38, 3, HomeTrainTest.TODAY));
        HomeTrainTest.showTrainTab(main);
        // Back finishes the window while the process, and the static tab state with it, stays.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        first.pause().stop().destroy();

        // Launched again, as Android keeps the process: the same tab fragments, new views.
        MainActivity again = (MainActivity) startApp();
        assertTrue(runUntil(() -> Boolean.TRUE.equals(MyAppliaction.getRefreshMap().get(0)), 5_000));
        ListView list = (ListView) HomeTrainTest.view(HomeTrainTest.showTrainTab(again), R.id.lv_today_plan);
        // The reused fragment's new view must show the list filled again with both rows, not left
        // empty.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
    }
}
