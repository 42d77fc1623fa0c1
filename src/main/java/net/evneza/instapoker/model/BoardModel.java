/*
 * Holds the table state of a hand in play: score, pot, current bet, win and show flags, and the
 * flop, turn and river cards. Gson serializes it to and from JSON. deserialize copies the parsed
 * values into this object, so existing references to it stay valid, and reset returns it to a
 * fresh-hand state.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BoardModel extends BaseModel {
	@SerializedName("score")
	public int scoreValue;
	
	@SerializedName("pot_amount")
	public int potAmountValue;
	
	@SerializedName("current_bet")
	public int currentBet;
	
	@SerializedName("win")
	public boolean winFlag;
	
	@SerializedName("show_hands")
	public boolean showHandsFlag;

	@SerializedName("showed_playing_cards")
	public boolean showedPlayingCardsFlag;

	@SerializedName("flop_cards")	
	public List<String> flopCardList = new ArrayList<String>();
	
	@SerializedName("turn_card")	
	public String turnCardValue;
	
	@SerializedName("river_card")	
	public String riverCardValue;
	
	public List<String> flopCards() {
		if (null == flopCardList) {
			flopCardList = new ArrayList<String>();;
		}
		return flopCardList;
	}
	public int potAmount() {
		return potAmountValue;
	}
	public String riverCard() {
		return riverCardValue;
	}
	public int score() {
		return scoreValue;
	}
	public String turnCard() {
		return turnCardValue;
	}
	
	/**
	 * Zeroes the numbers, clears the flags and empties the flop list in place; the turn and river
	 * cards keep their values.
	 */
	public void reset() {
		scoreValue = 0; 
		potAmountValue = 0;
		currentBet = 0;
		showHandsFlag = false;
		winFlag = false;
		showedPlayingCardsFlag = false;
		flopCardList.clear();
	}
	
	public BaseModel cursorToModel(Cursor cursor) {
		return null;
	}
	
	@Override
	public void deserialize(Gson gson, String jsonString) {
		// Parsed into a temporary object and copied field by field, so this instance keeps its
		// identity; the flop list reference is replaced, not refilled.
		BoardModel boardModel = gson.fromJson(jsonString, BoardModel.class);
		flopCardList = boardModel.flopCardList;
		turnCardValue = boardModel.turnCardValue;
		riverCardValue = boardModel.riverCardValue;
		showHandsFlag = boardModel.showHandsFlag;
		winFlag = boardModel.winFlag;
		showedPlayingCardsFlag = boardModel.showedPlayingCardsFlag;
		scoreValue = boardModel.scoreValue;
		potAmountValue = boardModel.potAmountValue;
		currentBet = boardModel.currentBet;
	}

	@Override
	public void loadFromGson() {
	}

	@Override
	public String serialize(Gson gson) {
		return gson.toJson(this, BoardModel.class);
	}
	public ContentValues toContentValues() {
		return null;
	}
}
