/*
 * Each test starts the app with the synced STARTER pack and opens its hand menu through openPack.
 * It then drives hands through the game view with pick, shown and AppTestBase's playHand, while
 * until idles the looper or runs frames as each stage needs. The assertions read labels, popups
 * and the pack records that the data sources store. The last test needs no app: it builds a
 * GameModel from JSON and steps its turn order.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.PlayerProfileDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.model.GameModel;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.PlayerModel;
import net.evneza.instapoker.view.BaseView;
import net.evneza.instapoker.view.ChoiceButtonView;
import net.evneza.instapoker.view.ContinueView;
import net.evneza.instapoker.view.FeedbackView;
import net.evneza.instapoker.view.PlayerDetailView;
import net.evneza.instapoker.view.PopupView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A pack's hands with the free pack STARTER that the start's pack sync downloads:
 * the hand menu, playing a hand, finishing it and practising it, each through the app; and the
 * turn order of a hand's seats.
 */
public class HandTest extends AppTestBase {
    /**
     * Starts the app, opens STARTER's hand menu in play mode or practice mode and waits for its
     * hands; with a score, the first hand is recorded as played first.
     */
    ListView openPack(int menuButton, Integer firstHandScore) throws Exception {
        start();
        // Recording a score before the menu opens makes the menu show the first hand as played.
        if (firstHandScore != null) {
            recordStarterHand(firstHandScore);
        }
        click(R.id.play_now_button);
        click(menuButton);
        ListView list = activity.handMenuController.handList;
        // The wait ends only once the first item is a HandMenuEntry, not merely once the list has
        // items.
        until(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof HandMenuEntry);
        return list;
    }

    void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Once a hand is on screen its engine needs frames drawn, so run is used; before that,
            // idling the looper and sleeping is enough. The loop gives up after 400 rounds of at
            // least 50 ms.
            if (activity.packHandController != null) {
                run(50);
            } else {
                idle();
                Thread.sleep(50);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    View row(ListView list, int position) {
        // A null convertView builds a fresh row from the adapter's current data, whether or not
        // the list has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    int image(View row, int id) {
        // Gives the resource id the drawable was created from, for comparison with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits for the next choice, then picks its option with this index.
     */
    void pick(int option) throws InterruptedException {
        // Waiting for choosing first makes the tap land on a button that will take it.
        until(this::choosing);
        tap(game().choiceView.buttons[option]);
    }

    <T extends PopupView> T shown(Class<T> type) throws InterruptedException {
        // gamePopup only returns a popup that is ready for Continue, so the cast happens once it
        // is fully in.
        until(() -> type.isInstance(gamePopup()));
        return type.cast(gamePopup());
    }

    @Test
    public void handMenuListsHandsStartsInfoAndRestarts() throws Exception {
        ListView list = openPack(R.id.pack_menu_left_button, 3);
        assertEquals("3", text(R.id.label_hand_picker_pack_current_score_number));
        assertEquals("3", text(R.id.label_hand_picker_pack_best_score_number));
        // 12 is the most points the pack can earn.
        assertEquals("12", text(R.id.label_hand_picker_layout_best_score_total_possible));
        assertEquals("Continue", text(R.id.hand_menu_continue_text));
        assertEquals(R.drawable.card_ah, image(row(list, 0), R.id.hand_cell_left_card));
        assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.label_hand_picker_best_score_number)).getText());
        // Row 1 shows its card face, unlike a locked row further down.
        assertEquals(R.drawable.card_qs, image(row(list, 1), R.id.hand_cell_left_card));

        // An unlocked row only tells the player to press Continue.
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        assertEquals(activity.getString(R.string.label_hand_picker_popup_press_continue_text), popupText(R.id.popup_text_body));
        ok();
        idle();

        click(R.id.top_bar_info_button);
        assertEquals("Starter Drills", text(R.id.pack_store_text_pack_title));
        assertEquals("12", text(R.id.details_label_coin_max_earn));
        activity.getFragmentManager().popBackStackImmediate();

        // Restart asks for confirmation in a popup, which ok accepts; the wait lasts until the
        // second hand shows as locked again.
        click(R.id.restart_button);
        ok();
        until(() -> ((HandMenuEntry) list.getAdapter().getItem(1)).getState() == PackHand.HandState.HAND_LOCKED);
        assertEquals("0", text(R.id.label_hand_picker_pack_current_score_number));
        assertEquals(0, PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed().intValue());
        View locked = row(list, 1);
        // A locked hand shows card_back and no score, and tapping it opens no popup.
        assertEquals(R.drawable.card_back, image(locked, R.id.hand_cell_left_card));
        assertEquals(View.GONE, locked.findViewById(R.id.hand_cell_score_layout).getVisibility());
        list.performItemClick(locked, 1, 1);
        idle();
        assertNull(popup());

        click(R.id.continue_button);
        until(() -> activity.packHandController.gameEngine != null);
        // handNumber counts from 1, so after the restart Continue starts the first hand again.
        assertEquals(1, activity.packHandController.gameEngine.handNumber.intValue());
    }

    @Test
    public void handPlaysItsScriptAndGradesEachPick() throws Exception {
        openPack(R.id.pack_menu_left_button, 3);
        // With sounds on, each media player is given 100 ms of sound and is collected by the
        // create listener, so the test can later check that each one was released.
        SettingsDataSource.setSounds(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        click(R.id.continue_button);
        // Hand 2, heads-up: antes of 10, the dealer's small blind of 50, the hero's big blind of
        // 100, then seat 1 raises to 250. The score tab shows the pack's score while a pick is graded.
        pick(0);
        assertEquals("3", game().scoreView.scoreLabel.getText());
        assertEquals("2/2", game().handView.infoLabel.getText());
        assertEquals(11740, game().playerView[1].stack());
        assertEquals(7890, game().playerView[0].stack());
        assertEquals(20 + 150 + 200, game().potView.amount());
        assertEquals("qh", game().cardsView.cards[1].cardName);
        assertEquals("Fold", game().choiceView.buttons[0].getButtonText());
        assertEquals("Raise 750", game().choiceView.buttons[2].getButtonText());
        // Fold and Raise 750 sit at indexes 0 and 2, and the unused fourth button is hidden.
        assertTrue(game().choiceView.buttons[3].hidden);

        FeedbackView feedback = shown(FeedbackView.class);
        assertEquals("Bad Move!", feedback.titleLabel.getText());
        assertEquals("+ 0 points", feedback.pointsLabel.getText());
        BaseView eye = feedback.hideButton.children.get(0);
        // The eye is the hide button's first child: hiding the popup also disables Continue, and a
        // second tap restores both.
        tap(eye);
        assertEquals("Show Pop-up", feedback.hideButton.titleLabel.getText());
        assertFalse(feedback.doneButton.enabled);
        tap(eye);
        assertEquals("Hide Pop-up", feedback.hideButton.titleLabel.getText());
        assertTrue(feedback.doneButton.enabled);
        tap(feedback.doneButton);

        // The hand goes on with the call that was played.
        ContinueView other = shown(ContinueView.class);
        assertEquals("Continuing with Other Action", other.titleLabel.getText());
        assertEquals("The game will continue playing Call.", other.analysisView.text);
        tap(other.doneButton);
        // The call costs seat 0 the raise of 250 less its blind of 100, so 7890 − 150 = 7740; the
        // wait also needs the overlay to be empty.
        until(() -> game().playerView[0].stack() == 7740 && game().overlayView.children.isEmpty());

        // Tapping a seat opens that player's profile as an in-game popup.
        tap(game().playerView[1]);
        PlayerDetailView profile = shown(PlayerDetailView.class);
        assertEquals("Doormat", profile.nameLabel.getText());
        tap(profile.doneButton);
        // The seats' profiles are stored and read back by name; a hand id with no row reads as none.
        PlayerProfileDataSource profiles = new PlayerProfileDataSource(activity);
        assertTrue(profiles.getPlayerNames().contains("Doormat"));
        assertEquals("Weak", profiles.getProfileFromName("Doormat").getSkill());
        assertNull(PackListDataSource.getHand(UUID.randomUUID().toString()));

        // At the river each street's reset has left only its new bids, and the choice bar slides
        // out and back to its place.
        until(this::choosing);
        // Bids equal to children means that no bid view from an earlier street is left in the
        // bidding view.
        assertEquals(Arrays.asList(game().biddingView.bids), game().biddingView.children);
        int barY = game().choiceView.y;
        // After 1200 ms of frames, the slide out and back in has to end at the same barY.
        game().choiceView.animateOutAndIn();
        run(1200);
        assertEquals(barY, game().choiceView.y);

        // The best pick earns 3 points, which the coins carry to the score tab.
        pick(0);
        // Index 4 is the fifth table card, the river.
        assertEquals("kc", game().tableCardsView.cards[4].cardName);
        feedback = shown(FeedbackView.class);
        assertEquals("Best Move!", feedback.titleLabel.getText());
        assertEquals("+ 3 points", feedback.pointsLabel.getText());
        assertEquals(3, game().scoreView.score());
        assertEquals("3", game().scoreView.scoreLabel.getText());
        // Every card, chip and coin sound has been released once it played.
        run(500);
        // More than ten players were created, and each is in END, the state a player reaches once
        // released.
        assertTrue(sounds.size() > 10);
        for (MediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        }

        // A bid at a seat whose bids were collected shows its amount again.
        game().biddingView.bid(100, 1);
        run(500);
        game().biddingView.collectBids();
        run(1100);
        game().biddingView.bid(200, 1);
        run(500);
        assertFalse(game().biddingView.bids[1].amountLabel.hidden);
    }

    @Test
    public void finishedHandIsRecordedAndContinuePlaysTheNext() throws Exception {
        openPack(R.id.pack_menu_left_button, null);
        click(R.id.continue_button);
        // Picks option 2 at the first choice and option 1 at every later one, pressing Continue on
        // each in-game popup.
        playHand(2, 1);
        assertEquals("Congratulations!", popupText(R.id.popup_title));
        assertEquals("Raise pre-flop, c-bet the flop, take the pot.", popupText(R.id.popup_text_body));
        assertEquals("Quit", popupText(R.id.popup_bio_cancel_button));
        assertEquals("Continue?", popupText(R.id.popup_bio_ok_button));
        PackModel starter = PackListDataSource.getCurrentPackEntry();
        List<HandMenuEntry> hands = new PackHandDataSource(activity).getHandEntriesForPackId(starter.getId());
        assertEquals(PackHand.HandState.HAND_COMPLETED, hands.get(0).getState());
        // The hand earned 6 points, which the stats below show as the pack's current score, its
        // best score and its coins.
        assertEquals(6, hands.get(0).getScore().intValue());
        assertEquals(PackHand.HandState.HAND_NOT_PLAYED, hands.get(1).getState());
        assertEquals(1, starter.getNumberOfGamesPlayed().intValue());

        // OK, the button labelled "Continue?", moves on to the next hand.
        ok();
        // The wait needs the new engine and the game view attached to the window before handNumber
        // is read.
        until(() -> activity.packHandController.gameEngine != null && game().isAttachedToWindow());
        assertEquals(2, activity.packHandController.gameEngine.handNumber.intValue());

        // popBackStackImmediate returns false once the stack is empty, so the empty loop pops
        // every screen back to the main one.
        while (activity.getFragmentManager().popBackStackImmediate()) {
        }
        click(R.id.bottom_bar_stats);
        assertEquals("Starter Drills", text(R.id.label_stats_pack_name));
        assertEquals("6", text(R.id.label_stats_pack_current_score));
        assertEquals("6", text(R.id.label_stats_pack_best_score));
        assertEquals("6", text(R.id.label_stats_number_of_pro_coins_lifetime));
        assertEquals("6", text(R.id.label_stats_number_of_pro_coins_available));
    }

    @Test
    public void practiceDisablesAWrongPickOffersTryAgainAndRecordsNothing() throws Exception {
        ListView list = openPack(R.id.pack_menu_right_button, 2);
        // Practice lists only hands already played, here the first hand, recorded with 2 points.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        // The first in-game popup is dismissed before the first choice comes.
        tap(shown(FeedbackView.class).doneButton);
        pick(0);
        // A wrong pick in practice disables that option's button.
        assertFalse(game().choiceView.buttons[0].enabled);
        FeedbackView feedback = shown(FeedbackView.class);
        assertEquals("Far too tight.", feedback.bodyText.text);
        // The Try Again button is the feedback popup's last child.
        ChoiceButtonView tryAgain = (ChoiceButtonView) feedback.children.get(feedback.children.size() - 1);
        assertEquals("Try Again", tryAgain.getButtonText());
        tap(tryAgain);

        // The bar stays for another pick, and a second answer scores nothing.
        pick(2);
        feedback = shown(FeedbackView.class);
        assertEquals("Best Move!", feedback.titleLabel.getText());
        // The empty points label shows that practice awards nothing for this pick.
        assertEquals("", feedback.pointsLabel.getText());
        playHand(1);
        // In practice, the end popup hides its OK button.
        assertEquals(View.GONE, popup().findViewById(R.id.popup_bio_ok_button).getVisibility());
        HandMenuEntry hand = new PackHandDataSource(activity).getHandEntriesForPackId(PackListDataSource.getCurrentPackEntry().getId()).get(0);
        // The recorded score, the pack score and the played count all keep their values from
        // before the practice.
        assertEquals(2, hand.getScore().intValue());
        assertEquals(2, PackListDataSource.getCurrentPackEntry().getCurrentScore().intValue());
        assertEquals(1, PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed().intValue());
    }

    @Test
    public void practiceGoesOnWithTheScriptedPickWhenItHasNoNote() throws Exception {
        ListView list = openPack(R.id.pack_menu_right_button, 2);
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        tap(shown(FeedbackView.class).doneButton);
        // The scripted Raise 300 comes without a note, as a pack may give it.
        activity.packHandController.gameModel.actionSet.actions().get(0).options().get(2).note = null;
        pick(0);
        tap(shown(FeedbackView.class).doneButton);
        ContinueView best = shown(ContinueView.class);
        // Fold is picked, and after its feedback the ContinueView names the best choice and still
        // shows an analysis without the note.
        assertEquals("The Best choice is: Raise 300", best.titleLabel.getText());
        assertEquals("AKs on the button is a standard open raise.", best.analysisView.text);
    }

    @Test
    public void handLeftAndResumedBeforeItsNextStepEndsOnce() throws Exception {
        openPack(R.id.pack_menu_left_button, null);
        click(R.id.continue_button);
        tap(shown(FeedbackView.class).doneButton);
        pick(2);
        tap(shown(FeedbackView.class).doneButton);
        pick(1);
        tap(shown(FeedbackView.class).doneButton);
        // The player leaves the app and comes back while the next step waits on the timer.
        controller.pause().stop().restart().resume();
        until(() -> popup() != null);
        // Three more seconds after the end popup give any second completion time to add its own
        // fragment, and the count must stay at one.
        run(3000);
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> "gamecomplete".equals(f.getTag())).count());
    }

    @Test
    public void practiceWithNoCompletedHandSaysSo() throws Exception {
        start();
        click(R.id.play_now_button);
        click(R.id.pack_menu_right_button);
        // With no hand played yet, practice shows the no-packs text and lists no rows.
        until(() -> activity.getString(R.string.practice_header_no_packs).equals(text(R.id.label_hand_picker_practice_text)));
        assertEquals(0, activity.handMenuController.handList.getAdapter().getCount());
    }

    /**
     * A hand with no player count has the nine seats its hand info gives it, in turn order too.
     */
    @Test
    public void turnOrderOfAHandWithNoPlayerCountGoesRoundNineSeats() {
        GameModel hand = new GameModel();
        // The JSON gives only hand-info with a blind, and no player count.
        hand.deserialize(new Gson(), "{\"hand-info\": {\"blind\": 50}}");
        for (int seat = 0; seat < 9; seat++) {
            hand.playerModels.add(new PlayerModel());
        }
        // From the last seat, 8, the turn wraps to seat 0, and the round counts as over.
        hand.currentPlayerIndex = 8;
        assertEquals(0, hand.nextPlayer());
        assertTrue(hand.isRoundOver());
    }
}
