/*
 * Starts and drives the whole app for the job tests. Each class starts the pack server once.
 * Before each test any analytics pipeline is quit and the host set up; start then launches
 * InstaPokerActivity and sync waits for its pack load. The helpers work the main looper by hand:
 * find, click and the popup methods act on the front fragment and on dialogs. run, tap and
 * playHand drive the GameView on the wall clock its engine's timer uses, and the PlatformBack
 * shadow makes a back press pop fragments.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tag.function.AnalyticsThread;
import app.tag.function.DispatchManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.view.BaseView;
import net.evneza.instapoker.view.GameView;
import net.evneza.instapoker.view.PopupView;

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

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import packserver.PackServer;

/**
 * What the app's job tests share: the pack server stand-in running on this machine, Robolectric's
 * host set up as the start sets it up, and InstaPokerActivity started as the app starts itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlatformBack.class)
public abstract class AppTestBase {
    /**
     * Shared by every test in a subclass: started once in launch and stopped in end.
     */
    static PackServer server;
    /**
     * Set by start; tests that never call it leave it null.
     */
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
        // The pipeline is also torn down before each test, so one left by an earlier class sends
        // no hits here. This runs before Start.host, so the host is set up on cleared singletons.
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
            // The empty task wakes the thread so it sees quit and stops.
            AnalyticsThread.instance.post(() -> { });
        }
        AnalyticsThread.instance = null;
        DispatchManager.instance = null;
        // Clearing the three singletons makes the next start build the pipeline and
        // GoogleAnalytics anew.
        GoogleAnalytics.instance = null;
    }

    /**
     * Starts the app as a player who has seen the tutorial, and waits for its pack sync.
     */
    void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_pref_file_name), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.shared_pref_tutorial_shown), true).commit();
        // setup takes the activity through create, start and resume, and the resume begins the
        // pack load.
        controller = Robolectric.buildActivity(InstaPokerActivity.class, new Intent()).setup();
        activity = controller.get();
        sync();
    }

    /**
     * Runs the main looper until the resume's pack load has finished.
     */
    static void sync() throws InterruptedException {
        // Marking the state LOADING first means only this resume's load can end the loop, not a
        // LOADED value left by an earlier start.
        PackListDataSource.packsLoaded = PackListDataSource.loadingStatus.LOADING;
        // Up to 300 rounds of about 100 ms, some 30 seconds, with the looper idled each round so
        // the load's posted results run.
        for (int i = 0; i < 300 && PackListDataSource.packsLoaded != PackListDataSource.loadingStatus.LOADED; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(PackListDataSource.loadingStatus.LOADED, PackListDataSource.packsLoaded);
    }

    /**
     * Records the free pack's next hand as played with this score, through the app's own scoring.
     */
    void recordStarterHand(int score) {
        PackModel starter = PackListDataSource.getPurchasedPacks().get(0);
        List<HandMenuEntry> hands = new PackHandDataSource(activity).getHandEntriesForPackId(starter.getId());
        PackListDataSource.setCurrentPackEntry(starter);
        PackListDataSource.setCurrentHandEntries(hands);
        // The played count indexes the next hand: with no games played it takes hands.get(0), and
        // after one game hands.get(1).
        PackListDataSource.setCurrentHandEntry(hands.get(starter.getNumberOfGamesPlayed()));
        // gameCompete scores the current pack and hand, so the three setters above must come
        // first.
        new PackListDataSource(activity).gameCompete(score);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view with this id on the screen in front: the last shown fragment in the container.
     */
    View find(int id) {
        ViewGroup container = activity.findViewById(R.id.fragment_container);
        // Later children are the fragments added last and lie on top, so walking from the end
        // finds the front screen first.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View screen = container.getChildAt(i);
            View view = screen.findViewById(id);
            // A hidden screen may still hold a view with this id, so visibility is checked as
            // well; null means that no visible screen has it.
            if (screen.getVisibility() == View.VISIBLE && view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make up the ten seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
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
        // The latest dialog stays recorded after it is dismissed, so only one still showing
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String popupText(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    /**
     * Presses the popup's OK button.
     */
    static void ok() {
        popup().findViewById(R.id.popup_bio_ok_button).performClick();
        // Idling lets the click's posted work run before the test reads the screen.
        idle();
    }

    /**
     * The game view of the hand being played.
     */
    GameView game() {
        return activity.packHandController.gameView;
    }

    /**
     * Runs the hand for about this many milliseconds: the engine's timer runs in real time, and
     * each 16 ms the main looper moves on and the game view draws a frame.
     */
    void run(long millis) throws InterruptedException {
        // A 1 by 1 bitmap is enough for draw to run each frame's code.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each pass moves the looper's clock on 16 ms, draws one frame and sleeps 16 ms of real
        // time, so run(100) gives about six frames.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(16)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            game().draw(canvas);
        }
    }

    /**
     * Touches the game view at the centre of one of its views, as a finger does.
     */
    void tap(BaseView view) throws InterruptedException {
        int x = view.width / 2;
        int y = view.height / 2;
        // Positions are relative to the parent, so adding x and y up the chain turns the centre
        // into game view coordinates: a view 100 wide at x 20, inside a parent at x 300, gets x =
        // 50 + 20 + 300 = 370.
        for (BaseView at = view; at != null; at = at.parent) {
            x += at.x;
            y += at.y;
        }
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down followed by an up at the same point makes a tap, and running 100 ms
            // afterwards lets the game respond.
            game().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        run(100);
    }

    /**
     * The in-game popup, once it has faded in, the one before it is gone (a touch reaches the
     * first that takes it) and its Continue can be pressed. The engine's timer thread builds the
     * prelude popup in view and names it for the engine after.
     */
    PopupView gamePopup() {
        List<BaseView> overlay = game().overlayView.children;
        // With two children the earlier popup is still on its way out, so only a lone PopupView
        // counts.
        PopupView popup = overlay.size() == 1 && overlay.get(0) instanceof PopupView ? (PopupView) overlay.get(0) : null;
        // The popup must be at full alpha, with an enabled Continue that has no running animation;
        // with a delegate set, userInfo must not be empty. Only then will a tap on Continue be
        // taken.
        return popup != null && popup.alpha == 255 && popup.doneButton != null && popup.doneButton.enabled
                && popup.doneButton.animations.isEmpty() && (popup.delegate == null || !popup.userInfo.isEmpty()) ? popup : null;
    }

    /**
     * Whether the choice buttons have slid in and wait for a pick, with no popup over them.
     */
    boolean choosing() {
        // Choice buttons that are still animating, or that sit under a popup, would not take a
        // tap.
        return game().overlayView.children.isEmpty() && game().choiceView.shown && game().choiceView.animations.isEmpty();
    }

    /**
     * Plays the hand on screen to its end: at the n-th choice it picks option picks[n] (the last
     * one again once they run out), and it presses Continue on each in-game popup, until the
     * "Congratulations!" popup shows.
     */
    void playHand(int... picks) throws InterruptedException {
        int choices = 0;
        // Holds the engine's actionIndex at the last pick; the bar can still show briefly after a
        // tap, and this keeps the same choice from being picked twice.
        int pickedAt = -1;
        // Each round runs 50 ms plus any tap, and the loop ends as soon as a Dialog such as
        // "Congratulations!" shows.
        for (int i = 0; i < 600 && popup() == null; i++) {
            run(50);
            if (gamePopup() != null) {
                tap(gamePopup().doneButton);
            } else if (choosing() && activity.packHandController.gameEngine.actionIndex != pickedAt) {
                pickedAt = activity.packHandController.gameEngine.actionIndex;
                // Math.min keeps the index in range: with picks 2 and 1, the first choice takes
                // option 2 and every later choice option 1.
                tap(game().choiceView.buttons[picks[Math.min(choices++, picks.length - 1)]]);
            }
        }
        assertNotNull(popup());
    }

    /**
     * Robolectric's activity finishes on back; Android's pops the fragment back stack first, as
     * this does.
     */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            // The reflector's Direct method calls Activity's own onBackPressed rather than this
            // shadow's, so the fragment back stack is popped.
            reflector(ActivityBack.class, realActivity).onBackPressed();
        }
    }

    /**
     * Binds the reflector to Activity, so that the Direct method reaches the real implementation.
     */
    @ForType(Activity.class)
    interface ActivityBack {
        @Direct
        void onBackPressed();
    }
}
