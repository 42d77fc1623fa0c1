/*
 * Launches the app under Robolectric in landscape with native graphics, so that drawing gives real
 * pixels. server() must run in @BeforeClass before the application is created, and host() must run
 * before the activity is built. Both are public and static, so other tests can call them too.
 * After setup, the main looper and real time advance together so that the app's background work
 * can finish. The decor view is then drawn into a bitmap and written out as a PNG.
 */
package net.evneza.instapoker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.vending.billing.BillingStoreService;
import com.google.analytics.tracking.android.Tracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import packserver.PackServer;

/**
 * Starts the app. Robolectric stands in for the Android host: every setting points at this
 * machine, where the pack server stand-in runs, the store's billing bind intent reaches the billing
 * stand-in, and InstaPokerActivity is built, started and resumed. After its main looper has run for
 * a while, what the screen shows is saved as target/screen.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start {
    /**
     * Shared between launch and end. It stays open for the whole class, so every test in it talks
     * to the same server.
     */
    static PackServer server;

    /**
     * Runs before Robolectric creates the application, which reads the server's address once.
     */
    @BeforeClass
    public static void launch() throws Exception {
        server = server();
    }

    @AfterClass
    public static void end() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        host();
        InstaPokerActivity activity = Robolectric.buildActivity(InstaPokerActivity.class).setup().get();
        // Each of the 30 passes runs 100 ms of looper time and also sleeps 100 ms of real time,
        // about 3 seconds in all. This lets other threads deliver results for the looper to
        // handle.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view already has a size from the activity's layout. The bitmap matches that
        // size, with 8 bits for each channel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen: " + file);
    }

    /**
     * Starts the pack server stand-in and points the app's server and the analytics collect
     * endpoint at it.
     */
    public static PackServer server() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the address actually bound.
        PackServer packServer = PackServer.start(0);
        System.setProperty(PackServer.SERVER_PROPERTY, packServer.url());
        // Analytics hits go to the collect path of the same server, so nothing leaves the machine.
        System.setProperty(Tracker.COLLECT_URL_PROPERTY, packServer.url() + "/collect");
        return packServer;
    }

    /**
     * Sets up Robolectric's host on this machine: the device's id and the billing stand-in as the
     * service that the store's billing bind intent reaches.
     */
    public static void host() {
        // The device's id salts the stored ProCoins; the JVM's cipher takes an 8-byte salt.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e");
        // The action and package together identify the bind intent that is matched. A bindService
        // call with this intent then gets the binder from the onBind of a BillingStoreService that
        // Robolectric has set up.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStoreService.class.getName()),
                Robolectric.setupService(BillingStoreService.class).onBind(bind));
    }
}
