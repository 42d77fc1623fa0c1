package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tag.function.AnalyticsThread;
import app.tag.function.DispatchManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import net.evneza.instapoker.DataSources.PackListDataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import packserver.PackServer;

/**
 * What the app's job tests share: the pack server stand-in running on this machine, Robolectric's
 * host set up as the start sets it up, and InstaPokerActivity started as the app starts itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlatformBack.class)
public abstract class AppTestBase {
    static PackServer server;
    ActivityController<InstaPokerActivity> controller;
    InstaPokerActivity activity;

    @BeforeClass
    public static void launch() throws Exception {
        server = Start.server();
    }

    @AfterClass
    public static void end() {
        server.stop();
    }

    @Before
    public void host() {
        quitHitPipeline();
        Start.host();
    }

    /**
     * Each start builds the analytics hit pipeline afresh; none is left to another test.
     */
    @After
    public void quitHitPipeline() {
        if (AnalyticsThread.instance != null) {
            AnalyticsThread.instance.quit = true;
            AnalyticsThread.instance.post(() -> { });
        }
        AnalyticsThread.instance = null;
        DispatchManager.instance = null;
        GoogleAnalytics.instance = null;
    }

    /**
     * Starts the app as a player who has seen the tutorial, and waits for its pack sync.
     */
    void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_pref_file_name), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.shared_pref_tutorial_shown), true).commit();
        controller = Robolectric.buildActivity(InstaPokerActivity.class, new Intent()).setup();
        activity = controller.get();
        sync();
    }

    /**
     * Runs the main looper until the resume's pack load has finished.
     */
    static void sync() throws InterruptedException {
        PackListDataSource.packsLoaded = PackListDataSource.loadingStatus.LOADING;
        for (int i = 0; i < 300 && PackListDataSource.packsLoaded != PackListDataSource.loadingStatus.LOADED; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(PackListDataSource.loadingStatus.LOADED, PackListDataSource.packsLoaded);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view with this id on the screen in front: the last shown fragment in the container.
     */
    View find(int id) {
        ViewGroup container = activity.findViewById(R.id.fragment_container);
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View screen = container.getChildAt(i);
            View view = screen.findViewById(id);
            if (screen.getVisibility() == View.VISIBLE && view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until a view with this id is on the front screen.
     */
    View waitFor(int id) throws InterruptedException {
        for (int i = 0; i < 100 && find(id) == null; i++) {
            idle();
            Thread.sleep(100);
        }
        return find(id);
    }

    void click(int id) {
        find(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * The popup in front, or null when none is showing.
     */
    static Dialog popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Robolectric's activity finishes on back; Android's pops the fragment back stack first, as
     * this does.
     */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            reflector(ActivityBack.class, realActivity).onBackPressed();
        }
    }

    @ForType(Activity.class)
    interface ActivityBack {
        @Direct
        void onBackPressed();
    }
}
