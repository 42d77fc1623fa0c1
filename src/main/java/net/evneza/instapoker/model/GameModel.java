/*
 * Combines a hand's fixed data (HandInfo and its ActionSet) with play state: the board, the player
 * list, and the indices of the current action and player. initialize takes its data from a
 * PackHand, and reset clears the play state. nextPlayer and isRoundOver step around the table,
 * skipping folded players.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameModel extends BaseModel {
	@Expose
	@SerializedName("hand-info")
	public HandInfo handInfo;
	
	@Expose
	@SerializedName("action-set")
	public ActionSet actionSet;	

	public BoardModel boardModel;
	public List<PlayerModel> playerModels;

	public int currentActionIndex;
	public int currentPlayerIndex;
	
	public int lastToActIndex;
	public boolean roundEnded;
	
	public int actionIndex() {
		return currentActionIndex;
	}

	public BoardModel board() {
		return boardModel;
	}
	
	public BaseModel cursorToModel(Cursor cursor) {
		return null;
	}

	@Override
	public void deserialize(Gson gson, String jsonString) {
		GameModel gameModel = gson.fromJson(jsonString, GameModel.class);
		handInfo = gameModel.handInfo;
		actionSet = gameModel.actionSet;
		// Only handInfo and actionSet are copied from the parsed object; reset then clears the
		// players and board, creating an empty player list or a new board where none exists.
		reset();
	}

	/**
	 * Does not call reset, so the indices and board keep their earlier values; the PackHand's
	 * handInfo must be non-null.
	 */
	public void initialize(PackHand handModel) {
		actionSet = handModel.getActionSet();
		handInfo = handModel.getHandInfo();
		playerModels = handInfo.getPlayerModels();
	}

	public boolean isRoundOver() {
		if (roundEnded) {
			return true;
		}
		// The round ends when the flag is set or when the next unfolded player after the current
		// one is the last to act.
		return nextPlayer() == lastToActIndex;
	}

	// Next player after the current one that has not folded.
	public int nextPlayer() {
		int nextPosition = currentPlayerIndex;
		while (true) {
			nextPosition++;
			// Wraps past the last seat: with 4 players, current seat 3 and seat 0 folded, the loop
			// checks 0 and then returns 1. At least one player must be unfolded, and the current
			// seat itself comes back when it is the only one.
			nextPosition = nextPosition % handInfo.numberOfPlayers();
			if (playerModels.get(nextPosition).state == PlayerModel.PlayerState.PLAYER_FOLD) {
				continue;
			}
			break;
		}
		return nextPosition; 
	}

	public void reset() {
		if (null == playerModels) {
			playerModels = new ArrayList<PlayerModel>();
		}
		else {
			for (PlayerModel player : playerModels) {
				player.reset();
			}
		}
		if (boardModel != null) {
			boardModel.reset();
		}
		else {
			boardModel = new BoardModel();
		}
		
		currentActionIndex = 0;
		roundEnded = false;
	}
	
	public List<PlayerModel> players() {
		return playerModels;
	}

	@Override
	public String serialize(Gson gson) {
		return gson.toJson(this, GameModel.class);
	}
	public ContentValues toContentValues() {
		return null;
	}
}
