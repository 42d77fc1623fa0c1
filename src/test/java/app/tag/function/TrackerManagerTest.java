/*
 * Checks that TrackerManager gets its trackers through the GoogleAnalytics singleton and installs
 * its LoggerAdapter as that singleton's logger. It keeps one tracker per id until closeTracker
 * drops it. LoggerAdapter maps each tagmanager log level to an analytics level and reads the
 * current level from TagFunctionLog.logLevel.
 */
package app.tag.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger.LogLevel;
import com.google.analytics.tracking.android.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {

    @Test
    public void getsAndClosesATrackerThroughGoogleAnalytics() {
        Context context = RuntimeEnvironment.getApplication();
        TrackerManager manager = new TrackerManager(context);
        Tracker tracker = manager.getTracker("UA-1");
        assertEquals("UA-1", tracker.getName());
        // A second call with the same id returns the cached tracker.
        assertSame(tracker, manager.getTracker("UA-1"));
        assertTrue(GoogleAnalytics.getInstance(context).logger instanceof TrackerManager.LoggerAdapter);

        manager.closeTracker(tracker);
        // After closeTracker the manager builds a new tracker for the same id.
        assertNotSame(tracker, manager.getTracker("UA-1"));
        // Clearing the singleton lets later tests build GoogleAnalytics afresh with their own
        // logger.
        GoogleAnalytics.instance = null;
    }

    @Test
    public void loggerAdapterMapsTagManagerLevels() {
        // VERBOSE, DEBUG, INFO, WARNING, ERROR, NONE in turn.
        LogLevel[] expected = {LogLevel.VERBOSE, LogLevel.INFO, LogLevel.INFO, LogLevel.WARNING, LogLevel.ERROR, LogLevel.ERROR};
        // The expected array follows the order of values(), so adding or reordering tagmanager
        // levels changes what each index checks.
        com.google.tagmanager.Logger.LogLevel[] levels = com.google.tagmanager.Logger.LogLevel.values();
        for (int i = 0; i < levels.length; i++) {
            // DEBUG has no analytics match and becomes INFO, and NONE becomes ERROR.
            assertEquals(expected[i], TrackerManager.LoggerAdapter.convertLevel(levels[i]));
        }

        com.google.tagmanager.Logger.LogLevel saved = TagFunctionLog.logLevel;
        try {
            TagFunctionLog.logLevel = com.google.tagmanager.Logger.LogLevel.DEBUG;
            assertEquals(LogLevel.INFO, new TrackerManager.LoggerAdapter().getLogLevel());
            TagFunctionLog.logLevel = null;
            // An unset TagFunctionLog level reads as ERROR.
            assertEquals(LogLevel.ERROR, new TrackerManager.LoggerAdapter().getLogLevel());
        } finally {
            // logLevel is static, so it is restored in finally for the tests that follow.
            TagFunctionLog.logLevel = saved;
        }
    }
}
