/*
 * Mutable record of one player's name, position, dealer position, bet, stack, state and card
 * strings, with a reset that zeroes the money values and empties the cards.
 */
package net.evneza.instapoker.model;

import java.util.ArrayList;
import java.util.List;

public class PlayerModel {

    public enum PlayerState {PLAYER_INIT, PLAYER_THINKING, PLAYER_RAISE, PLAYER_BET, PLAYER_ALL_IN, PLAYER_CHECK, PLAYER_CALL, PLAYER_FOLD, PLAYER_WIN, PLAYER_NEXT};
	public String name;
	public int position;
	public int dealerPosition;
	public int betAmount;
	public int stack;
	public PlayerState state;
	public List<String> cards;

    /**
     * -1 marks unset positions and amounts; state stays null until reset is called, and the cards
     * list starts empty.
     */
    public PlayerModel(){

		name = "null";
		position = -1;
		dealerPosition = -1;
		cards = null;
		betAmount = -1;
		stack = -1;

		cards = new ArrayList<String>();
	}

	/**
	 * Keeps name and position; clear empties the list in place, so a list handed in through
	 * setCards is emptied for its owner too.
	 */
	public void reset(){
		dealerPosition = 0;	
		cards.clear();
		state = PlayerState.PLAYER_INIT;
		betAmount = 0;
		stack = 0;
	}

	public int getBetAmount() {
		return betAmount;
	}
	public List<String> getCards() {
		return cards;
	}
	public int getDealerPosition() {
		return dealerPosition;
	}
	public String getName() {
		return name;
	}
	public int getPosition() {
		return position;
	}
	public int getStack() {
		return stack;
	}
	public PlayerState getState(){
		return state;			
	}

	public void setBetAmount(int amount) {
        betAmount = amount;
    }
	public void setCards(List<String> handStrings) {
        cards = handStrings;
    }
	public void setDealerPosition(int position) {
        dealerPosition = position;
    }
	public void setName(String name) {
        this.name = name;
    }
	public void setPosition(int position) {
        this.position = position;
    }
	public void setStack(int stack) {
        this.stack = stack;
    }
	public void setState(PlayerState state) {
        this.state = state;
    }

	// hands are shown unless the first card is face down
	public boolean showHands(){
		// An empty list gives false, and only the first card is checked.
		if(cards.size() > 0 && cards.get(0).compareTo("card_back") != 0){
			return true;
		}

		return false;
	}
}
