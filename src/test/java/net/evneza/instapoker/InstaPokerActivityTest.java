/*
 * Checks the home screen of InstaPokerActivity under Robolectric: the buttons shown at launch, the
 * analytics hit queued by a start, the first-start help pager, a launch message extra shown in a
 * popup, the settings screen writing through to SettingsDataSource, the stats window, and the
 * feedback chooser. Every test builds a new activity through start, which runs the full lifecycle
 * and then idles so that work posted during launch finishes before views are looked up. Settings
 * are read through static SettingsDataSource calls. A second start in the same test therefore sees
 * what the first one saved, and the help test depends on that.
 */
package net.evneza.instapoker;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.tag.function.AnalyticsThread;
import app.tag.function.DispatchManager;
import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.model.PackModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/**
 * The home screen's jobs, each through InstaPokerActivity as the app starts itself.
 */
public class InstaPokerActivityTest extends AppTestBase {
    /**
     * Builds a new activity with this launch intent, where null means a plain launch, and takes it
     * through create, start and resume with setup. The idle call that follows lets work posted
     * during launch run before a test searches for views or dialogs.
     */
    void start(Intent intent) {
        activity = Robolectric.buildActivity(InstaPokerActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void startShowsHomeAndSendsAnAppView() throws Exception {
        start(null);
        // isShown is true only when the view and all its ancestors are visible. This checks that
        // each home control is really on screen, not just inflated.
        for (int id : new int[] {R.id.play_now_button, R.id.power_trainer_button, R.id.get_hand_packs_button,
                R.id.redeem_pro_coins_button, R.id.top_bar_settings_button, R.id.top_bar_help_button,
                R.id.bottom_bar_stats, R.id.bottom_bar_feedback}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        // The hit reaches the tag-function store, which sends it on to the collect endpoint.
        DispatchManager.instance.dispatch();
        // The countdown is posted to the analytics thread after dispatch. The test waits up to ten
        // seconds for it to run before reading the server's requests, and a false from await means
        // the wait timed out.
        CountDownLatch handled = new CountDownLatch(1);
        AnalyticsThread.instance.post(handled::countDown);
        assertTrue(handled.await(10, SECONDS));
        // One recorded request is enough if it is a GET to /collect that carries both the
        // t=appview and cd=ACTIVE parameters.
        assertTrue(server.requests.stream().anyMatch(hit -> hit.startsWith("GET /collect?")
                && hit.contains("t=appview") && hit.contains("cd=ACTIVE")));
    }

    @Test
    public void firstStartOpensHelpUntilDone() {
        // No tutorial flag is stored yet, so this start opens the help pager.
        start(null);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Next moves the pager from page 0 to page 1. Done then pops the help, leaving 0 back
        // stack entries, and stores the tutorial flag.
        click(R.id.next_button_help);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.done_button_help);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertTrue(SettingsDataSource.getTutorialShown());

        // The second start reads the saved flag, so no pager is inflated and findViewById returns
        // null.
        start(null);
        assertNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void launchMessageShowsInAPopup() {
        // The extra carries HTML. The popup body keeps only its text, so the bold tags disappear
        // from the compared string.
        start(new Intent().putExtra("IN-APP-MSG", "Packs at <b>half</b> price"));
        // getLatestDialog returns the dialog shown most recently, which here is the launch popup.
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.popup_text_body);
        assertEquals("Packs at half price", body.getText().toString());
    }

    @Test
    public void settingsSaveNameSwitchesAndTrainerSize() {
        start(null);
        click(R.id.top_bar_settings_button);
        EditText name = activity.findViewById(R.id.setting_name_field);
        // The name is saved from the text change alone, before any editor action is sent.
        name.setText("Ann");
        assertEquals("Ann", SettingsDataSource.getName());
        // A name made of a single space ends up as the default "Poker Player" once the Done action
        // is sent.
        name.setText(" ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Poker Player", SettingsDataSource.getName());

        // The first start turned sounds on.
        click(R.id.sounds_switch);
        assertFalse(SettingsDataSource.getSounds());
        // Fast animation reads true after one click, so it started false.
        click(R.id.animations_switch);
        assertTrue(SettingsDataSource.getFastAnimation());
        // Each pair holds a button id and the pack count it should store. The order 5, 20, 10
        // makes every click change the stored value, so a button that saved nothing would fail.
        int[][] sizes = {{R.id.trainer_five_button, 5}, {R.id.trainer_twnty_button, 20}, {R.id.trainer_ten_button, 10}};
        for (int[] size : sizes) {
            click(size[0]);
            assertEquals(size[1], (int) SettingsDataSource.getPowerTrainerNumberPacks());
        }

        click(R.id.setting_restore);
        assertEquals("Packs will now be refreshed in the background...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * In landscape, as the manifest sets, the name lies below the top bar, which is drawn over the
     * stats window.
     */
    @Test
    @Config(qualifiers = "land")
    public void statsShowNameAndProCoins() throws Exception {
        start();
        SettingsDataSource.setName("Ann");
        // The first purchased pack is given a best score of 40 and written back. After updateScore
        // the stats are expected to show 40 lifetime ProCoins, and subtracting 15 leaves 40 - 15 =
        // 25 available.
        PackModel pack = PackListDataSource.getPurchasedPacks().get(0);
        pack.setBestScore(40);
        new PackDataSource(activity).insertOrReplace(pack);
        ScoreDataSource scores = new ScoreDataSource(activity);
        scores.updateScore();
        scores.subtractCoins(15);

        click(R.id.bottom_bar_stats);
        assertEquals("Ann", text(R.id.label_stats_player_name));
        assertEquals("25", text(R.id.label_stats_number_of_pro_coins_available));
        assertEquals("40", text(R.id.label_stats_number_of_pro_coins_lifetime));
        assertEquals("Starter Drills", text(R.id.label_stats_pack_name));

        // getLocationOnScreen fills an array as x then y, so index 1 holds the top edge.
        int[] name = new int[2];
        int[] bar = new int[2];
        find(R.id.label_stats_player_name).getLocationOnScreen(name);
        // The back button's parent is treated as the top bar.
        View topBar = (View) find(R.id.top_bar_back_button).getParent();
        topBar.getLocationOnScreen(bar);
        // The name's top must sit at or below the bar's bottom edge, which is the bar's top plus
        // its height.
        assertTrue(name[1] >= bar[1] + topBar.getHeight());
    }

    @Test
    public void feedbackOpensAMailChooser() {
        start(null);
        click(R.id.bottom_bar_feedback);
        // getNextStartedActivity returns the intent given to startActivity. Here that is a chooser
        // wrapping the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("InstaPoker 1.4 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
