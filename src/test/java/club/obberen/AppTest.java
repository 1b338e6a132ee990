/*
 * Base of the app's Robolectric tests, pointing the JVM's HTTP proxy at an in-process
 * BackendServer so the app's own request URLs reach it unchanged. Before each test it resets the
 * static app state that would otherwise leak between tests, and after each test it waits for
 * OkGo's requests to end. The static helpers give tests their common vocabulary: runUntil and run
 * advance the main looper against real time, http talks to the backend as the stored user,
 * loginNewUser registers and stores a fresh account, and startApp walks the app from its splash
 * screen into the activity it opens.
 */
package club.obberen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import club.obberen.dao.UserDao;
import club.obberen.ui.activity.SplashActivity;
import club.obberen.ui.fragment.FragmentFactory;

import butterknife.internal.DebouncingOnClickListener;

import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port and the JVM's HTTP
 * proxy points at it, so the app's own URLs reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started once per JVM and then shared by every test, so each test's data has to be kept apart
     * by user.
     */
    private static BackendServer backend;
    /**
     * Counts registrations, which goes into each email to keep it unique.
     */
    private static int users;

    @Before
    public void pointAtBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Set again before every test, because a test that sets the proxy port to 1 to cut the
        // network would otherwise leave it cut for the next one.
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        // Each test stands for a fresh process: no tab fragments or refresh marks from earlier
        // tests, and ButterKnife's click debouncer on (a test that ends right after a click drops
        // the message that turns it back on).
        FragmentFactory.firstMap.clear();
        MyAppliaction.resetRefreshMap();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Lets this test's requests end and their callbacks run now: a late callback would find the
     * next test's database through MyAppliaction's static session.
     */
    @After
    public void settleNetwork() throws Exception {
        // Waits up to 5 s for OkGo's dispatcher to have no running calls, then runs 200 ms more so
        // their callbacks are delivered.
        runUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 5000);
        run(200);
    }

    /** Runs the main looper until done is true (network callbacks and threads get real time). */
    protected static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each round advances the paused main looper's clock by 100 ms and then checks the
            // condition, so the condition is never checked before the looper has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return true;
            }
            // A real sleep gives network and worker threads time to progress between rounds, and
            // the deadline is measured in real time.
            Thread.sleep(20);
        }
        // On a timeout it returns false rather than throwing, so callers wrap it in assertTrue.
        return false;
    }

    /** Runs the main looper for ms of real time. */
    protected static void run(long ms) throws Exception {
        // The condition is never true, so this always spends the full time.
        runUntil(() -> false, ms);
    }

    /** Sends a request to the backend stand-in as the stored user; returns the reply's text. */
    protected static String http(String method, String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        String uid = club.obberen.utils.SPUtils.getFromsp(RuntimeEnvironment.getApplication(), "uid");
        // The uid and token headers are sent only once a login is stored; before that, requests go
        // without them.
        if (uid != null) {
            c.setRequestProperty("uid", uid);
            c.setRequestProperty("token", club.obberen.utils.SPUtils.getFromsp(RuntimeEnvironment.getApplication(), "token"));
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status codes of 400 and above are read from the error stream, so error bodies come back
        // as text instead of throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream; the buffer is never empty, so 0 does not
        // occur.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Registers a new user on the backend and stores its login the way the app does. */
    protected static String loginNewUser() throws Exception {
        // The counter and nanoTime make every address new, so registrations on the shared backend
        // never collide.
        String email = "user" + (++users) + "-" + System.nanoTime() + "@test.example";
        JSONObject reply = new JSONObject(http("POST", club.obberen.utils.URLS.USER_REGIST,
                "{\"email\":\"" + email + "\",\"password\":\"secret1\"}"));
        // Stores uid and token the way the app's own login does; a reply without them fails with a
        // JSONException.
        UserDao.saveLoginState(RuntimeEnvironment.getApplication(), reply.getString("uid"), reply.getString("token"));
        return email;
    }

    /**
     * Starts the app from SplashActivity, lets it download the catalogue, and starts the activity
     * that it opens.
     */
    protected static Activity startApp() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent; if splash starts nothing within
        // 30 s, next[0] stays null and the next line throws.
        runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30_000);
        return Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
    }
}
