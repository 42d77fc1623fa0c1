/*
 * Drives the analytics hit pipeline. AnalyticsThread takes hits and stores them, stored hits go to
 * a LoopbackServer when dispatched, and DispatchManager follows connectivity broadcasts. The first
 * test sends hits through the singletons across a disconnection. The second drives a
 * PersistentStore directly, checking that a failed hit is kept and sent again and which power-save
 * flag each dispatch reports.
 */
package app.tag.function;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HitsTest {
    final Context context = RuntimeEnvironment.getApplication();

    void broadcastConnectivity(boolean connected) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        // Idling the main looper delivers the broadcast to its receivers before the assertions
        // read manager.connected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hitIsStoredAndSentAndWaitsOutADisconnection() throws Exception {
        AnalyticsThread thread = AnalyticsThread.getInstance(context);
        try (LoopbackServer server = new LoopbackServer()) {
            // The first hit builds the store, whose pending first dispatch sends it.
            thread.sendHit(server.url("/hit1"));
            assertEquals("/hit1", server.paths.poll(10, SECONDS));

            DispatchManager manager = DispatchManager.getInstance();
            broadcastConnectivity(false);
            assertFalse(manager.connected);
            thread.sendHit(server.url("/hit2"));
            // The latch task is posted behind the hit, so once it runs the thread has handled the
            // hit before connectivity returns.
            CountDownLatch stored = new CountDownLatch(1);
            thread.post(stored::countDown);
            assertTrue(stored.await(10, SECONDS));

            // Reconnecting asks for a dispatch at once.
            broadcastConnectivity(true);
            assertTrue(manager.connected);
            assertEquals("/hit2", server.paths.poll(10, SECONDS));
        } finally {
            // Setting quit and posting an empty task wakes the thread so it sees the flag;
            // clearing both singletons lets the next test build its own pipeline.
            thread.quit = true;
            thread.post(() -> { });
            AnalyticsThread.instance = null;
            DispatchManager.instance = null;
        }
    }

    @Test
    public void storeKeepsAFailedHitAndReportsPowerSaveWhenEmpty() throws Exception {
        List<Boolean> powerSave = new ArrayList<>();
        PersistentStore store = new PersistentStore(powerSave::add, context);
        try (LoopbackServer server = new LoopbackServer()) {
            server.status = 500;
            // The hit is stored with time 1000, and the server answers 500 on the first dispatch.
            store.sendHitAt(1000L, server.url("/hit"));
            store.dispatch();
            server.status = 200;
            store.dispatch();
            store.dispatch();
            // The path arrives twice, once for the failed attempt at 500 and once for the resend
            // at 200, which shows that the failed hit stayed stored.
            assertEquals(Arrays.asList("/hit", "/hit"), new ArrayList<>(server.paths));
            // The first dispatch reports false while the failed hit remains; the next two report
            // true, once after sending it and once with nothing left.
            assertEquals(Arrays.asList(false, true, true), powerSave);
        } finally {
            // The store's database is closed in finally, so it is released even when an assertion
            // fails.
            store.database.close();
        }
    }
}
