/*
 * Animates each seat's two small cards: dealing them from the dealer's seat, folding them into the
 * pot, showing given cards at the seat, and placing the user's pair directly. Seat i owns slots 2i
 * and 2i+1 of cards. Seat 0 is the user, who gets separate card positions. Each deal or fold plays
 * the card sound first.
 */
package net.evneza.instapoker.view;

import android.graphics.Point;
import android.media.MediaPlayer;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;

public class SmallCardsView extends CardsView {
    /**
     * Holds only the most recently created player; earlier ones release themselves on completion.
     */
    public MediaPlayer cardSoundPlayer;

    public SmallCardsView(BaseView parent, int x, int y, int w, int h) {
        super(parent, x, y, w, h);
    }

    @Override
    public void createCards() {
        // Two slots per seat, e.g. seat 3 uses slots 6 and 7. Even slots are SmallCardView and odd
        // ones plain CardView, and all start transparent showing cards1.
        cards = new CardView[2 * Positions.MAX_PLAYERS];

        for (int i = 0; i < Positions.MAX_PLAYERS; i++) {
            cards[2 * i] = new SmallCardView(this, 0, 0, scale(34), scale(34));
            cards[2 * i].setCard("cards1");
            cards[2 * i].setAlpha(0f);

            cards[2 * i + 1] = new CardView(this, 0, 0, scale(34), scale(34));
            cards[2 * i + 1].setCard("cards1");
            cards[2 * i + 1].setAlpha(0f);
        }
    }

    /**
     * Creates a new MediaPlayer on every call, released when it completes. If create fails it
     * returns null and nothing plays; nothing plays when sounds are off either.
     */
    public void playCardSound() {
        if (SettingsDataSource.getSounds()) {
            cardSoundPlayer = MediaPlayer.create(appContext, R.raw.card_sound);
            if (cardSoundPlayer != null) {
                cardSoundPlayer.setOnCompletionListener(MediaPlayer::release);
                cardSoundPlayer.start();
            }
        }
    }

    public void drawCardsForPlayer(int index) {
        // Indexes above MAX_PLAYERS return before any sound or animation.
        if (index > Positions.MAX_PLAYERS) {
            return;
        }

        playCardSound();

        Point userCard1 = scale(Positions.playerSmallCard1(index));
        Point userCard2 = scale(Positions.playerSmallCard2(index));
        // Seat 0 is the user, whose small cards sit at userSmallCard positions instead of the seat
        // ones.
        if (index == 0) {
            userCard1 = scale(Positions.userSmallCard(0));
            userCard2 = scale(Positions.userSmallCard(1));
        }
        // cards are dealt from the dealer's seat
        cards[2 * index].animateSlide(scale(Positions.playerSmallCard1(dealerPosition)), userCard1, 0.00f,
                354.6f);
        // Starts from the dealer seat's second small-card spot, 0.15 after the first card.
        cards[2 * index + 1].animateSlide(scale(Positions.playerSmallCard2(dealerPosition)), userCard2,
                0.15f, 374.4f);
    }

    public void foldPlayer(int index) {
        if (index > Positions.MAX_PLAYERS) {
            return;
        }

        playCardSound();

        Point userCard1 = scale(Positions.playerSmallCard1(index));
        Point userCard2 = scale(Positions.playerSmallCard2(index));
        if (index == 0) {
            userCard1 = scale(Positions.userSmallCard(0));
            userCard2 = scale(Positions.userSmallCard(1));
        }
        // Both cards travel from the seat to the pot and fade there.
        cards[2 * index].animateMoveAndFade(userCard1, scale(Positions.pot()), 180f);
        cards[2 * index + 1].animateMoveAndFade(userCard2, scale(Positions.pot()), 114.6f);
    }

    public void openCardsForPlayer(int index, String[] card) {
        if (index > Positions.MAX_PLAYERS) {
            return;
        }

        // The first card starts at the seat centre and the second five scaled units right of it.
        // They end 17 units left and right of the centre and 11 units up.
        Point user = scale(Positions.player(index));
        user.x += scale(5);
        Point showCard1 = scale(Positions.player(index));
        showCard1.x -= scale(17);
        showCard1.y -= scale(11);
        Point showCard2 = scale(Positions.player(index));
        showCard2.x += scale(17);
        showCard2.y -= scale(11);

        cards[2 * index].setCard(card[0]);
        // Resized to 32 by 41 scaled units, the same size openUserCard uses.
        cards[2 * index].setSize(scale(32), scale(41));
        cards[2 * index].animateSlide(scale(Positions.player(index)), showCard1);
        cards[2 * index + 1].setCard(card[1]);
        cards[2 * index + 1].setSize(scale(32), scale(41));
        cards[2 * index + 1].animateSlide(user, showCard2);
    }

    @Override
    public void openUserCard(String card1, String card2) {
        // Clearing pending animations first keeps a running deal from moving the cards after they
        // are placed. Both cards are then set upright and opaque at the userCard positions,
        // showing the given cards, without animation.
        cards[0].animations.clear();
        cards[0].setSize(scale(32), scale(41));
        cards[0].setCenter(scale(Positions.userCard(0)));
        cards[0].rotation = 0;
        cards[0].setAlpha(1f);
        cards[0].setCard(card1);

        cards[1].animations.clear();
        cards[1].setSize(scale(32), scale(41));
        cards[1].setCenter(scale(Positions.userCard(1)));
        cards[1].rotation = 0;
        cards[1].setAlpha(1f);
        cards[1].setCard(card2);
    }
}
