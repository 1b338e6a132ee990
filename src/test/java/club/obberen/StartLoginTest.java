/*
 * Tests the start screen's catalogue download and the register and login screens against the
 * backend. A complete download fills the action, reference plan and reference detail tables and
 * sets the "action", "referPlan" and "planDetail" preference flags to "ok". A table is fetched
 * again only when its count is wrong. A refusing server or no network leaves nothing stored.
 * Registering and logging in first check the fields without a request, then empty the user's
 * tables, store the login state and save the user's JSON under "user_" plus the uid.
 */
package club.obberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessFavAction;
import club.obberen.bean.FitnessRecord;
import club.obberen.bean.FitnessReferPlanDetail;
import club.obberen.bean.FitnessTodayPlan;
import club.obberen.dao.UserDao;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.LoginActivity;
import club.obberen.ui.activity.RegisterActivity;
import club.obberen.ui.activity.SplashActivity;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;
import club.obberen.view.WaitDialog;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The start with the catalogue download, registering and logging in. */
public class StartLoginTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static DaoSession db() {
        return MyAppliaction.getDaoSession();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        // Null when the field has no error set.
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Clicks a view, then lets the main looper run (ButterKnife re-enables clicks by a post). */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity a) throws Exception {
        // The one-element array lets the lambda keep the intent it took; on timeout this returns
        // null and the caller's getComponent fails.
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10_000);
        return next[0];
    }

    private static String uid() {
        return SPUtils.getFromsp(app(), "uid");
    }

    /** Puts one row into three of the tables that login and register empty. */
    private static void fillUserTables() {
        // Only three tables get a row; assertUserTablesEmpty also checks the plan and page tables,
        // which stay empty here in any case.
        db().getFitnessRecordDao().insert(new FitnessRecord(1L, 10));
        db().getFitnessTodayPlanDao().insert(new FitnessTodayPlan(1L));
        db().getFitnessFavActionDao().insert(new FitnessFavAction(null, 1L));
    }

    private static void assertUserTablesEmpty() {
        assertEquals(0, db().getFitnessRecordDao().count());
        assertEquals(0, db().getFitnessTodayPlanDao().count());
        assertEquals(0, db().getFitnessFavActionDao().count());
        assertEquals(0, db().getFitnessPlanDao().count());
        assertEquals(0, db().getFitnessPageBeanDao().count());
    }

    @Test
    public void startDownloadsCatalogueThenOpensLoginOrMain() throws Exception {
        Activity first = startApp();
        assertTrue(first instanceof LoginActivity);
        // The wait dialog from the download is closed once the start has finished.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitDialog);
        assertFalse(wait.isShowing());
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        // The catalogue counts every complete download must reach.
        assertEquals(192, db().getFitnessActionDao().count());
        assertEquals(12, db().getFitnessReferPlanDao().count());
        assertEquals(428, db().getFitnessReferPlanDetailDao().count());
        for (String flag : new String[]{"action", "referPlan", "planDetail"}) {
            assertEquals("ok", SPUtils.getFromsp(app(), flag));
        }

        // Logged in, with the catalogue complete: straight to MainActivity, no download.
        assertEquals(-1, SPUtils.getUid(app()));
        loginNewUser();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No newer dialog appeared, so this start showed no wait dialog and downloaded nothing.
        assertSame(wait, ShadowDialog.getLatestDialog());
    }

    @Test
    public void catalogueThatTheServerRefusesIsNotStoredAndTheStartWaits() throws Exception {
        // The server answers every path with HTTP 200, so only the body's code of 500 marks the
        // refusal.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        refusing.createContext("/", ex -> {
            byte[] reply = "{\"code\":500,\"msg\":\"服务器维护中\",\"result\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        refusing.start();
        // evictAll drops pooled connections to the previous proxy, so the next requests reach this
        // server.
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is finished before the server stops, so no late reply from this server can
        // start another screen.
        run(2500);
        splash.finish();
        refusing.stop(0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        for (String flag : new String[]{"action", "referPlan", "planDetail"}) {
            assertNotEquals("ok", SPUtils.getFromsp(app(), flag));
        }
    }

    @Test
    public void catalogueTableWithWrongCountIsRefetchedExactOneIsKept() throws Exception {
        // The first start fills all three tables. Then action 1 is renamed, with the count
        // unchanged; one reference plan is deleted, leaving 11; one empty detail row is added,
        // making 429; and the "action" flag is cleared.
        startApp();
        FitnessAction action = db().getFitnessActionDao().load(1L);
        action.setName("kept");
        db().getFitnessActionDao().update(action);
        db().getFitnessReferPlanDao().deleteByKey(db().getFitnessReferPlanDao().loadAll().get(0).getId());
        FitnessReferPlanDetail extra = new FitnessReferPlanDetail();
        db().getFitnessReferPlanDetailDao().insert(extra);
        assertEquals(429, db().getFitnessReferPlanDetailDao().count());
        SPUtils.saveTosp(app(), "action", "");

        Activity again = startApp();
        assertTrue(again instanceof LoginActivity);
        // Clears the session's cached entities so the loads below read the database.
        db().clear();
        // The renamed action survives: with the right count the action table is not fetched again,
        // even though its flag was cleared.
        assertEquals("kept", db().getFitnessActionDao().load(1L).getName());
        assertEquals(192, db().getFitnessActionDao().count());
        assertEquals(12, db().getFitnessReferPlanDao().count());
        assertEquals(428, db().getFitnessReferPlanDetailDao().count());
        // The two tables with wrong counts were replaced, so the added detail row is gone and both
        // are back at their exact counts.
        assertNull(db().getFitnessReferPlanDetailDao().load(extra.getId()));
        for (String flag : new String[]{"action", "referPlan", "planDetail"}) {
            assertEquals("ok", SPUtils.getFromsp(app(), flag));
        }
    }

    @Test
    public void offlineStartShowsToastAndGoesOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports Wi-Fi as disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("当前网络不可用哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // The start goes on to login without downloading anything.
        assertEquals(0, db().getFitnessActionDao().count());
    }

    @Test
    public void registerFromLoginStoresUserEmptiesTablesOpensMain() throws Exception {
        LoginActivity login = (LoginActivity) startApp();
        click(login, R.id.tv_go_register);
        Activity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
        // Filled after the register screen is open, so emptying them can only come from
        // registering.
        fillUserTables();
        // nanoTime keeps the address new for each run.
        String email = "reg-" + System.nanoTime() + "@test.example";
        type(register, R.id.actv_email, email);
        type(register, R.id.et_pwd, "secret1");
        type(register, R.id.et_pwd_confirm, "secret1");
        click(register, R.id.btn_loginOrSignin2);

        Intent next = nextStarted(register);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserDao.isLogin(app()));
        assertUserTablesEmpty();
        assertTrue(register.isFinishing());
        // Registering also closes the login screen behind it.
        assertTrue(login.isFinishing());
        // The user's JSON is stored asynchronously, so the test polls for it.
        assertTrue(runUntil(() -> SPUtils.getFromsp(app(), "user_" + uid()) != null, 5_000));
        assertEquals(email, new JSONObject(SPUtils.getFromsp(app(), "user_" + uid())).getString("email"));
        assertEquals(email, new JSONObject(http("GET", URLS.USER_DETAIL, null)).getString("email"));
    }

    @Test
    public void registerChecksFieldsAndShowsRefusal() throws Exception {
        String taken = loginNewUser();
        // The account exists but is logged out, so its address is taken for the last attempt.
        UserDao.clearLoginState(app());
        LoginActivity login = (LoginActivity) startApp();
        click(login, R.id.tv_go_register);
        Activity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
        Dialog start = ShadowDialog.getLatestDialog(); // the start's, not this screen's

        type(register, R.id.actv_email, "not-an-email");
        type(register, R.id.et_pwd, "secret1");
        type(register, R.id.et_pwd_confirm, "secret1");
        click(register, R.id.btn_loginOrSignin2);
        assertEquals("邮箱格式不正确", error(register, R.id.actv_email).toString());

        type(register, R.id.actv_email, "new-" + System.nanoTime() + "@test.example");
        type(register, R.id.et_pwd, "12345");
        click(register, R.id.btn_loginOrSignin2);
        assertEquals("密码至少6位", error(register, R.id.et_pwd).toString());

        type(register, R.id.et_pwd, "secret1");
        type(register, R.id.et_pwd_confirm, "secret2");
        click(register, R.id.btn_loginOrSignin2);
        assertEquals("两次密码输入不一致", error(register, R.id.et_pwd_confirm).toString());
        // Field errors send nothing: no wait dialog has appeared since the start's.
        assertSame(start, ShadowDialog.getLatestDialog());

        type(register, R.id.actv_email, taken);
        // The password field still holds "secret1" from before, so only the taken address is
        // wrong.
        type(register, R.id.et_pwd_confirm, "secret1");
        click(register, R.id.btn_loginOrSignin2);
        assertTrue(runUntil(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()), 5_000));
        assertFalse(UserDao.isLogin(app()));
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void loginStoresStateEmptiesTablesOpensMain() throws Exception {
        String email = loginNewUser();
        UserDao.clearLoginState(app());
        LoginActivity login = (LoginActivity) startApp();
        // The forgot-password link only shows a toast.
        click(login, R.id.tv_forgot_pwd);
        assertEquals("再仔细想想", ShadowToast.getTextOfLatestToast());

        fillUserTables();
        type(login, R.id.actv_email, email);
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_login);

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserDao.isLogin(app()));
        assertEquals(email, SPUtils.getFromsp(app(), "username"));
        assertUserTablesEmpty();
        assertTrue(login.isFinishing());
        assertTrue(runUntil(() -> SPUtils.getFromsp(app(), "user_" + uid()) != null, 5_000));
        assertEquals(email, new JSONObject(SPUtils.getFromsp(app(), "user_" + uid())).getString("email"));
    }

    @Test
    public void loginChecksFieldsAndRefusesWrongPassword() throws Exception {
        String email = loginNewUser();
        UserDao.clearLoginState(app());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, nextStarted(splash)).setup();
        Activity login = controller.get();
        Dialog start = ShadowDialog.getLatestDialog(); // the start's, not this screen's

        type(login, R.id.actv_email, "nobody@");
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_login);
        assertEquals("邮箱格式不正确哦", error(login, R.id.actv_email).toString());

        type(login, R.id.actv_email, email);
        type(login, R.id.et_pwd, "12345");
        click(login, R.id.btn_login);
        // A valid address clears the earlier address error.
        assertNull(error(login, R.id.actv_email));
        assertEquals("密码长度至少6位哦", error(login, R.id.et_pwd).toString());
        assertSame(start, ShadowDialog.getLatestDialog());

        type(login, R.id.et_pwd, "wrong1");
        click(login, R.id.btn_login);
        // Valid fields send the request, which shows a new wait dialog.
        assertNotSame(start, ShadowDialog.getLatestDialog());
        assertTrue(runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5_000));
        // The refusal closes that dialog and leaves the user logged out on the same screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserDao.isLogin(app()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        controller.destroy();
        // Destroying the screen unregisters it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(login));
    }
}
