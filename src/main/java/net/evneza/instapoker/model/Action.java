/*
 * Maps one JSON step of a hand's action script onto fields through Gson SerializedName keys, and
 * type() turns the textual type into an ActionType.
 */
package net.evneza.instapoker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Action {
	/**
	 * ACTION_HIDDEN also serves as the result for any type string type() does not recognise.
	 */
	public enum ActionType {
		ACTION_FOLD,
		ACTION_CHECK,
		ACTION_CALL,
		ACTION_BET,
		ACTION_RAISE,
		ACTION_RAISE_TO,
		ACTION_FLOP,
		ACTION_TURN,
		ACTION_RIVER,
		ACTION_COLLECT,
		ACTION_CHOICE,
		ACTION_SHOW_HAND,
		ACTION_SHOW_HANDS,
		ACTION_WIN,
        ACTION_ALL_IN,
        ACTION_HIDDEN,
		// These two are never returned by type().
		ACTION_SMALL_BLIND,
		ACTION_BIG_BLIND		
	}

	@SerializedName("type")
	public String typeName;
	
	@SerializedName("player")
	public int player;
	
	/**
	 * Boxed, so a step without "action-delay" keeps null instead of 0; playSelection behaves the
	 * same way.
	 */
	@SerializedName("action-delay")
	public Float actionDelay;

	@SerializedName("players")
	public Integer[] players;
	
	@SerializedName("options")
	public List<Option> options;
	
	@SerializedName("cards")
	public String [] cards;
	
	@SerializedName("card")
	public String card;
	
	/**
	 * Primitive, so a step without "amount" reads as 0; player behaves the same way.
	 */
	@SerializedName("amount")
	public int amount;
	
	@SerializedName("analysis")
	public String analysis;

    @SerializedName("play-selection")
    public Integer playSelection;

	/* Read-only accessors */
	public Float actionDelay(){
		return actionDelay;
	}
	public int amount(){
		return amount;
	}
	public String card() {
		return card;
	}
	public String[] cards() {
		return cards;
	}
	public List<Option> options(){
		return options;
	}
	public int player(){
		return player;
	}
	public Integer[] players(){
		return players;
	}
	/**
	 * Compares typeName case-sensitively against each known JSON name in turn and returns the
	 * first whole-string match, so "raise-to" never matches "raise". "Fold", "small-blind" or any
	 * other unknown text falls through to ACTION_HIDDEN. typeName must be set, because compareTo
	 * is called on it.
	 */
	public ActionType type() {
		if (typeName.compareTo("fold") == 0) {
			return ActionType.ACTION_FOLD;
		}
		else if (typeName.compareTo("check") == 0) {
			return ActionType.ACTION_CHECK;
		}
		else if (typeName.compareTo("call") == 0) {
			return ActionType.ACTION_CALL;
		}
		else if (typeName.compareTo("bet") == 0) {
			return ActionType.ACTION_BET;
		}
		else if (typeName.compareTo("raise") == 0) {
			return ActionType.ACTION_RAISE;
		}
		else if (typeName.compareTo("raise-to") == 0) {
			return ActionType.ACTION_RAISE_TO;
		}
		else if (typeName.compareTo("flop") == 0) {
			return ActionType.ACTION_FLOP;
		}
		else if (typeName.compareTo("turn") == 0) {
			return ActionType.ACTION_TURN;
		}
		else if (typeName.compareTo("river") == 0) {
			return ActionType.ACTION_RIVER;
		}
		else if (typeName.compareTo("collect") == 0) {
			return ActionType.ACTION_COLLECT;
		}
		else if (typeName.compareTo("choice") == 0) {
			return ActionType.ACTION_CHOICE;
		}
		else if (typeName.compareTo("show-hand") == 0) {
			return ActionType.ACTION_SHOW_HAND;
		}
		else if (typeName.compareTo("show-hands") == 0) {
			return ActionType.ACTION_SHOW_HANDS;
		}
		else if (typeName.compareTo("win") == 0) {
			return ActionType.ACTION_WIN;
		}
		else if (typeName.compareTo("all-in") == 0) {
			return ActionType.ACTION_ALL_IN;
		}
        return ActionType.ACTION_HIDDEN;
	}	
	/**
	 * Returns an empty string and reads no field.
	 */
	public String getNext() {
		return "";
	}
}
