/*
 * Gson fills actionList from the "actions" JSON array; actions() never returns null, and
 * deserialize replaces the list with the parsed one.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

//
//  Includes the set of actions for a hand.
//

public class ActionSet extends BaseModel {
	@Expose
	@SerializedName("actions")
	public List <Action> actionList;
	
	/**
	 * Creates and keeps an empty list on first use when none was parsed.
	 */
	public List <Action> actions() {
		if (null == actionList) {
			actionList = new ArrayList<Action>();
		}
		return actionList;
	}
	
	@Override
	public void deserialize(Gson lGson, String jsonString) {
		ActionSet lActionSet = lGson.fromJson(jsonString, ActionSet.class);
		actionList = lActionSet.actionList;
	}
	
	/**
	 * This method and cursorToModel return null; the actions are kept as JSON rather than as
	 * database rows.
	 */
	public ContentValues toContentValues() {
		return null;
	}

	public BaseModel cursorToModel(Cursor cursor) {
		return null;
	}

	@Override
	public String serialize(Gson lGson) {
		return lGson.toJson(this, ActionSet.class);
	}

	@Override
	public void loadFromGson() {
	}
}
