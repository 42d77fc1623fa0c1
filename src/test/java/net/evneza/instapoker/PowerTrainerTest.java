/*
 * Drives pack completion and the Power Trainer through the running activity. score stores a pack
 * as purchased and records its hands by calling gameCompete on PackListDataSource's static
 * current-pack state, so a test can finish packs without playing them. completeStarter,
 * packSelect, buildSession and finishHand then walk the real screens. Each helper waits with
 * waitFor until the next view appears, so they must be called in screen order: packSelect before
 * buildSession, and a session or pack menu before finishHand. The flags PowerTrainerUnlockedShown
 * and TwitterShouldShow are static settings that the assertions read directly.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.model.GsonReturnType;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;

import org.junit.Test;

import java.util.List;

/**
 * Completing a pack (the pack-completed screen, the Power Trainer unlocked notice) and the Power
 * Trainer, each through InstaPokerActivity as the app starts itself.
 */
public class PowerTrainerTest extends AppTestBase {
    @Test
    public void completingAPackShowsItsScoreThenTheUnlockNotice() throws Exception {
        start();
        // BLUFFING has two hands, so this completes it. With the free pack finished next, two
        // packs are complete and the unlock notice follows, unlike the next test, which completes
        // only one.
        score("BLUFFING", 2);
        completeStarter();
        assertEquals("with the score of 1 ProCoins", text(R.id.pack_completed_score_label));

        click(R.id.completed_pack_exit_button);
        // OK on the notice sets the shown flag, and that flag is why the notice does not come back
        // below.
        click(R.id.power_train_unlocked_ok_button);
        assertTrue(SettingsDataSource.getPowerTrainerUnlockedShown());
        assertNull(find(R.id.completed_pack_exit_button));

        // Continue on the finished pack's menu shows the screen again; the notice shows once.
        click(R.id.continue_button);
        click(R.id.completed_pack_review_button);
        // Review starts an activity whose intent carries the store listing URI. Robolectric
        // records that intent rather than launching it.
        assertEquals("market://details?id=net.evneza.instapoker", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(find(R.id.power_train_unlocked_ok_button));
        click(R.id.completed_pack_new_pack_button);
        // New Pack opens the pack menu in store mode, whose left button reads Details instead of
        // the one used in My Packs.
        waitFor(() -> find(R.id.pack_menu_left_button) != null);
        assertEquals(PackEntry.MenuType.STORE_MODE, InstaPokerActivity.menuType);
        assertEquals("Details", text(R.id.pack_menu_left_button));
    }

    /**
     * Review reads the unlock threshold from InstaPokerApplication, Exit from a string resource.
     */
    @Test
    public void oneCompletedPackUnlocksNothing() throws Exception {
        start();
        completeStarter();
        // Neither Review nor Exit brings the notice after a single completed pack.
        click(R.id.completed_pack_review_button);
        assertNull(find(R.id.power_train_unlocked_ok_button));
        click(R.id.completed_pack_exit_button);
        assertNull(find(R.id.power_train_unlocked_ok_button));
    }

    @Test
    public void powerTrainerBuildsPlaysAndResumesASession() throws Exception {
        start();
        click(R.id.power_trainer_button);
        // With no completed packs, the button only shows the not-available popup.
        assertEquals(activity.getString(R.string.power_trainer_not_avalible), popupText(R.id.popup_text_body));
        ok();

        // Every pack gets score(pack, 2). The list below shows all four, so each one counts as
        // complete and can be picked.
        for (String pack : new String[] {"STARTER", "BLUFFING", "POSITION", "TELLS"}) {
            score(pack, 2);
        }
        click(R.id.top_bar_settings_button);
        // The settings' five option sets the session size, which appears below as five hand rows
        // and a total of 5.
        click(R.id.trainer_five_button);
        click(R.id.top_bar_back_button);
        ListView packs = packSelect();
        assertEquals(4, packs.getAdapter().getCount());
        click(R.id.power_trainer_continue_button);
        // Continue with no row picked shows a popup instead of building a session.
        assertEquals(activity.getString(R.string.label_power_train_no_packs_selected), popupText(R.id.popup_text_body));
        ok();
        buildSession(packs, 4);
        // Six hands to draw from, five in a session.
        assertEquals(5, ((ListView) find(R.id.power_trainer_hand_cell_layout)).getAdapter().getCount());
        assertEquals("5", text(R.id.power_trainer_label_hand_picker_pack_hand_count_total_number));

        click(R.id.power_trainer_continue_button);
        finishHand();
        // A hand started from a session runs in power-train mode, not in a pack's own mode.
        assertEquals(HandEntry.HandMode.HAND_POWER_TRAIN_MODE, activity.packHandController.handMode);
        // Cancel on the bio popup returns to the hand picker. There the played count is 1, and the
        // button now reads Continue.
        popup().findViewById(R.id.popup_bio_cancel_button).performClick();
        idle();
        assertEquals("1", text(R.id.power_trainer_label_hand_picker_pack_hand_count_number));
        assertEquals("Continue", text(R.id.power_trainer_continue_button));

        // The player leaves and comes back to the app, whose resume syncs the packs.
        click(R.id.top_bar_back_button);
        controller.pause().resume();
        sync();
        // After the resume sync, the button opens the unfinished session directly, with no offer
        // popup and its count of 1 kept.
        click(R.id.power_trainer_button);
        assertNull(popup());
        assertEquals("1", text(R.id.power_trainer_label_hand_picker_pack_hand_count_number));
        assertTrue(find(R.id.power_trainer_restart_button).isEnabled());
        // Restart is enabled because a hand has been played. It sets the count back to 0, and the
        // button reads Start Session again.
        click(R.id.power_trainer_restart_button);
        assertEquals("0", text(R.id.power_trainer_label_hand_picker_pack_hand_count_number));
        assertEquals("Start Session", text(R.id.power_trainer_continue_button));
        click(R.id.power_trainer_shuffle_button);
        // Shuffle goes back to the pack list. The wait covers both the list appearing and the
        // popup closing.
        waitFor(() -> find(R.id.power_trainer_pack_cell_layout) != null && popup() == null);
        assertNull(new PackListDataSource(activity).getPackModelFromWebNameFromDatabase("POWER_TRAINER"));
    }

    /**
     * A picked pack's row, drawn again as when it scrolls off the list and back, shows it picked.
     */
    @Test
    public void pickedPackStaysMarkedWhenItsRowIsDrawnAgain() throws Exception {
        start();
        score("STARTER", 2);
        score("BLUFFING", 2);
        ListView packs = packSelect();
        // getChildAt(1) needs the row to be laid out. This picks the second pack, at position and
        // id 1.
        packs.performItemClick(packs.getChildAt(1), 1, 1);
        // A null convertView makes the adapter build the row from scratch, the way it would for a
        // row scrolled back into view.
        ImageView mark = packs.getAdapter().getView(1, null, packs).findViewById(R.id.power_train_button_selected);
        assertEquals(R.drawable.check, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /**
     * A pack's last hand arms the Follow-on-Twitter prompt; a session's last hand doesn't.
     */
    @Test
    public void sessionHandsAreScoredAsPowerTrainerHands() throws Exception {
        start();
        score("STARTER", 2);
        score("BLUFFING", 2);
        // The session is built from the first pack row only.
        buildSession(packSelect(), 1);
        click(R.id.power_trainer_continue_button);
        finishHand();
        // OK on the first hand's popup goes on to the session's next hand, whereas cancel on the
        // second returns to the picker.
        ok();
        finishHand();
        popup().findViewById(R.id.popup_bio_cancel_button).performClick();
        idle();
        assertEquals("2", text(R.id.power_trainer_label_hand_picker_pack_hand_count_number));
        // score cleared this flag, so 0 here shows that neither session hand set it again.
        assertEquals(0, (int) SettingsDataSource.getTwitterShouldShow());
    }

    /**
     * Stores a server pack as bought, as the purchase restore saves one, unless it is stored so,
     * and records its first hands through the app's scoring path.
     */
    void score(String webName, int hands) {
        PackListDataSource packs = new PackListDataSource(activity);
        PackModel pack = packs.getPackModelFromWebNameFromDatabase(webName);
        // A pack that is absent or not bought is fetched in full from the server, marked bought
        // and saved, after removing any stored copy. An already bought pack is reused, so scoring
        // the same pack twice is allowed.
        if (pack == null || pack.getPurchased() == 0) {
            if (pack != null) {
                packs.removePackByWebName(webName);
            }
            GsonReturnType fetched = ApiController.getPack(activity, webName, PackListDataSource.FetchType.FULL_PACK);
            fetched.pack.setPurchased(1);
            fetched.pack.setOrderInList(9);
            packs.savePackToDB(fetched);
            pack = fetched.pack;
        }
        // gameCompete reads the current pack and hand from PackListDataSource's statics, so they
        // are set before each call. Math.min caps the loop: with two hands asked of a pack that
        // has one, only one is recorded.
        List<HandMenuEntry> entries = new PackHandDataSource(activity).getHandEntriesForPackId(pack.getId());
        PackListDataSource.setCurrentPackEntry(pack);
        PackListDataSource.setCurrentHandEntries(entries);
        for (int i = 0; i < Math.min(hands, entries.size()); i++) {
            PackListDataSource.setCurrentHandEntry(entries.get(i));
            packs.gameCompete(1);
        }
        // Reloading refreshes the static lists that the screens read, so the new purchase and
        // progress show up in them.
        packs.loadPacksFromDB();
        // Recording a pack's last hand can arm the Twitter prompt, so it is cleared here. A test
        // that asserts it therefore sees only later changes.
        SettingsDataSource.setTwitterShouldShow(false);
    }

    /**
     * Scores the free pack's first hand, then plays its last one from My Packs to the pack
     * completed screen.
     */
    void completeStarter() throws InterruptedException {
        // The free pack has two hands. Scoring the first leaves only the last one to play through
        // My Packs.
        score("STARTER", 1);
        click(R.id.play_now_button);
        waitFor(() -> find(R.id.pack_menu_left_button) != null);
        click(R.id.pack_menu_left_button);
        waitFor(() -> find(R.id.continue_button) != null);
        click(R.id.continue_button);
        finishHand();
        // OK on Congratulations moves on to the pack-completed screen.
        ok();
    }

    /**
     * Home's Power Trainer button and OK on its offer: the completed packs to build a session from.
     */
    ListView packSelect() throws InterruptedException {
        click(R.id.power_trainer_button);
        // The offer text needs at least one completed pack. Without one, the not-available popup
        // shows and this assert fails.
        assertEquals(activity.getString(R.string.power_trainer_avalible), popupText(R.id.popup_text_body));
        ok();
        waitFor(() -> find(R.id.power_trainer_pack_cell_layout) != null && popup() == null);
        return (ListView) find(R.id.power_trainer_pack_cell_layout);
    }

    /**
     * Clicks the first rows in order, passing each index as both position and id. This needs those
     * rows to be laid out. It then waits for the hand list and dismisses the Session Shuffled
     * popup that comes with it.
     */
    void buildSession(ListView packs, int rows) throws InterruptedException {
        for (int i = 0; i < rows; i++) {
            packs.performItemClick(packs.getChildAt(i), i, i);
        }
        click(R.id.power_trainer_continue_button);
        waitFor(() -> find(R.id.power_trainer_hand_cell_layout) != null);
        assertEquals("Session Shuffled", popupText(R.id.popup_title));
        ok();
    }

    /**
     * Waits for the hand on screen to start, then ends it through the engine's own completion
     * path, which shows the "Congratulations!" popup.
     */
    void finishHand() throws InterruptedException {
        // The hand's controller and engine are created after the screen opens, so both are waited
        // for before use. idle() then runs the main looper so that the completion popup is shown.
        waitFor(() -> activity.packHandController != null && activity.packHandController.gameEngine != null);
        activity.packHandController.gameEngine.pause();
        activity.packHandController.gameEngine.finishGame();
        idle();
        assertEquals("Congratulations!", popupText(R.id.popup_title));
    }
}
