/*
 * Holds two CardView slots per seat, all created transparent, and can show the user's own hand
 * face up.
 */
package net.evneza.instapoker.view;

import net.evneza.instapoker.Positions;
import net.evneza.instapoker.model.GameModel;

public class CardsView extends BaseView {
	public GameModel model;
	public CardView[] cards;
	public int dealerPosition;

	public CardsView(BaseView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);
		for(int i = 0; i < Positions.MAX_PLAYERS; i++){
			createCards();
		}
	}

	public void createCards(){
		// Slots 2i and 2i+1 hold seat i's cards, so seat 0's pair is the one openUserCard sets.
		cards = new CardView[Positions.MAX_PLAYERS*2];
		for(int i=0; i< Positions.MAX_PLAYERS;i++) {
			cards[i*2] = new CardView(this, 0, 0, scale(32f), scale(41f));
			cards[i*2].setAlpha(0f);
			cards[i*2+1] = new CardView(this, 0, 0, scale(32f), scale(41f));
			cards[i*2+1].setAlpha(0f);
		}
	}

	public void openUserCard(String card1, String card2){
		// setCard changes only the image; both cards keep whatever alpha they already have.
		cards[0].setCard(card1);
		cards[1].setCard(card2);
	}

	public void setDealerPosition(int position) {
		dealerPosition = position;
	}
}
