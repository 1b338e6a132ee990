/*
 * Drawing the final screen to a PNG needs real pixels, which is why graphics run in native mode.
 * The loop moves to each newly started activity and keeps going, and it stops once no new start
 * comes before the deadline.
 */
package club.obberen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.BackendServer;

/**
 * Not a test: the README's start command. Starts the backend stand-in on -Dbackend.port (a free
 * port when not given), points the JVM's HTTP proxy at it, starts the app's LAUNCHER activity
 * under Robolectric, follows the activities it opens until one stays, and saves that screen as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // A port of 0 lets the system pick a free one; getPort reports the actual port.
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        // These JVM proxy properties send the app's HTTP requests to the backend whatever host
        // they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The first activity gets up to 60 s to start another; after each start the deadline drops
        // to 5 s, so the loop ends 5 s after the last start.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock, while the real sleep lets network threads
            // deliver replies in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("Started " + next.getComponent().getClassName());
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                end = System.currentTimeMillis() + 5_000;
            }
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, whose target folder must
        // already exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
        backend.stop();
    }
}
