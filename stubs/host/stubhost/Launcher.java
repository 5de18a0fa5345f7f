/*
 * The host's start command (README, "Run"): starts the stub server and the network setting,
 * launches the manifest's launcher activity under Robolectric with native graphics, and saves a
 * screenshot (PNG) of each screen shown to target/screens/, following the screens each one starts.
 * It starts the app twice: as a new user (the log-in gate), then with a remembered log-in (The
 * Know, with the tutorial on top the first time). Not a test: surefire's default names leave it
 * out; run it with -Dtest=stubhost.Launcher.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.drarevan.lib.util.HashUtils;
import com.fennenia.yoddle.clients.LoginClient;
import com.fennenia.yoddle.managers.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launcher {
    private static final int MOST_SCREENS = 6;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("stubs.server", "127.0.0.1:" + server.port());
        StubNetwork.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();

        show(launch, new File(screens, "new-user"));

        // The device is in Austin, where the stub server's places are. The demo user, who has a
        // scene nearby, logs in (the app remembers each log-in on the device); then the app starts
        // afresh.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        String password = HashUtils.sha256Salted("demo");
        server.addScene(server.addUser("demo", password, "demo@example.com"), "Congress Avenue", 30.2690, -97.7428, false);
        UserManager.getInstance().willKeepSignedIn = true;
        new LoginClient(null).loginWithCredentials("demo", password);
        for (int i = 0; i < 100 && !UserManager.getInstance().isLoggedIn(); i++) {
            idle();
        }
        UserManager.getInstance().currentUser = null;
        show(launch, new File(screens, "remembered-login"));
        server.stop();
    }

    /** Starts the intent and each screen it leads to (MOST_SCREENS at most); saves one PNG each. */
    private static void show(Intent first, File prefix) throws Exception {
        ArrayDeque<Intent> toStart = new ArrayDeque<Intent>();
        toStart.add(first);
        for (int n = 1; n <= MOST_SCREENS && !toStart.isEmpty(); n++) {
            Intent intent = toStart.poll();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Time for the stub server's answers and the screen's delayed work.
            for (int i = 0; i < 20; i++) {
                idle();
            }
            if (!activity.isFinishing()) {
                save(activity.getWindow().getDecorView(), new File(prefix + "-" + n + "-" + type.getSimpleName() + ".png"));
            }
            // Robolectric hands out the started intents last first.
            ArrayDeque<Intent> started = new ArrayDeque<Intent>();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                started.push(next);
            }
            toStart.addAll(started);
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen: " + file);
    }
}
