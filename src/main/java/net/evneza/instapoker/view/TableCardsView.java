/*
 * Deals the five community cards. The flop slides three cards from the dealer's seat with
 * staggered delays, and the turn and river slide one card each. Every deal plays the card sound.
 * Slides start at the seat last given to setDealerPosition, which is seat 0 by default.
 */
package net.evneza.instapoker.view;

import android.media.MediaPlayer;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.BoardModel;

public class TableCardsView extends BaseView {
    public CardView[] cards;
    public BoardModel board;
    public int dealerPosition;
    public MediaPlayer cardSoundPlayer;

    public TableCardsView(BaseView parent, int x, int y, int w, int h) {
        super(parent, x, y, w, h);

        // Slots 0 to 2 hold the flop, 3 the turn and 4 the river; all start transparent.
        this.cards = new CardView[5];
        for (int i = 0; i < 5; i++) {
            this.cards[i] = new CardView(this, 0, 0, scale(32), scale(41));
            this.cards[i].setAlpha(0);
        }
    }

    public void playCardSound() {
        if (SettingsDataSource.getSounds()) {
            cardSoundPlayer = MediaPlayer.create(appContext, R.raw.card_sound);
            if (cardSoundPlayer != null) {
                cardSoundPlayer.setOnCompletionListener(MediaPlayer::release);
                cardSoundPlayer.start();
            }
        }
    }

    /**
     * One sound covers all three cards, which start 0, 0.5 and 1.0 apart, and card needs at least
     * three entries. Each face is set right after its slide starts.
     */
    public void flopWithCards(String[] card) {
        playCardSound();

        CardView s = cards[0];
        s.animateSlide(scale(Positions.player(dealerPosition)), scale(Positions.card(0)), 0.00f);
        s.setCard(card[0]);
        s = cards[1];
        s.animateSlide(scale(Positions.player(dealerPosition)), scale(Positions.card(1)), 0.50f);
        s.setCard(card[1]);
        s = cards[2];
        s.animateSlide(scale(Positions.player(dealerPosition)), scale(Positions.card(2)), 1.00f);
        s.setCard(card[2]);
    }

    public void riverWithCard(String card) {
        dealCard(card, 4);
    }

    public void setDealerPosition(int dealerPosition) {
        this.dealerPosition = dealerPosition;
    }

    public void turnWithCard(String card) {
        dealCard(card, 3);
    }

    /**
     * Used for the turn (slot 3) and the river (slot 4); the slide takes no delay argument.
     */
    public void dealCard(String card, int cardIndex) {
        playCardSound();
        CardView s = cards[cardIndex];
        s.animateSlide(scale(Positions.player(dealerPosition)), scale(Positions.card(cardIndex)));
        s.setCard(card);
    }
}
