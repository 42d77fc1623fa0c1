/*
 * Reads and writes rows of the player profile table, whose name comes from a string resource and
 * is fixed when the object is built. Every method opens its own database handle, runs one query or
 * write, and closes the handle before returning, so no connection outlives a call. Rows become
 * PlayerProfile objects through cursorToModel, and writes go the other way through
 * toContentValues. Lookups by name match the profile name column exactly, and getProfilesFromNames
 * repeats that single lookup once per name.
 */
package net.evneza.instapoker.DataSources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PlayerProfile;

/**
 * This class works with the player profile table in the database.
 * 
 */
public class PlayerProfileDataSource extends DataSource {

	public String logTag = "IP-PlayerProfileDataSource";

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            : context object.
	 */
	public PlayerProfileDataSource(Context context) {
		// The resolved table name is the tableName that every query and write in this class
		// targets.
		super(context, context
				.getString(R.string.database_player_profile_table_name));
	}

	/**
	 * This function will return a list of the player info.
	 * 
	 * @return A list of player info.
	 */
	public List<PlayerProfile> getAllPlayers() {
		SQLiteDatabase database = openReadableDatabse();

		// Get the player profiles from the data base.
		Cursor resultCursor = null;
		List<PlayerProfile> resultList = new ArrayList<PlayerProfile>();
		// Null columns, selection and ordering fetch every column of every row in storage order.
		// An empty table yields an empty list, not null.
		resultCursor = database.query(tableName, null, null, null, null, null,
				null);

		// Loop through the results and add them to the list.
		resultCursor.moveToFirst();
		while (!resultCursor.isAfterLast()) {
			// A fresh PlayerProfile is built for each row, so the list never holds one object
			// shared by several rows.
			PlayerProfile profile = new PlayerProfile(context);
			resultList.add(profile.cursorToModel(resultCursor));
			resultCursor.moveToNext();
		}

		close(database);

		return resultList;
	}

	/**
	 * This function will get an item from the database.
	 * 
	 * @param columnValue
	 *            : The value to search for in the database.
	 * @return The model from the search.
	 */
	public <P> PlayerProfile getItem(P columnValue) {
		SQLiteDatabase database = openReadableDatabse();

		// Search through the table.
		Cursor resultCursor = database.query(tableName, null, context
				.getString(R.string.database_player_profile_column_name)
				+ " = ?", new String[] {
					String.valueOf(columnValue)
				}, null, null, null);
		resultCursor.moveToFirst();
		PlayerProfile resultModel = new PlayerProfile(context)
				.cursorToModel(resultCursor);

		close(database);

		return resultModel;
	}

	/**
	 * This function will get player names from the player profile table.
	 * 
	 * @return A list of player names from the table.
	 */
	public List<String> getPlayerNames() {
		SQLiteDatabase database = openReadableDatabse();

		// Set the columns to select.
		String[] allColumns = {
				context.getString(R.string.database_player_profile_column_name)
		};

		// Search the table
		Cursor cursor = database.query(tableName, allColumns, null, null, null,
				null, null);

		// Get the names.
		List<String> playerNames = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			playerNames.add(cursor.getString(0));
			cursor.moveToNext();
		}

		close(database);

		return playerNames;
	}

	/**
	 * This function will return a model from a player name.
	 * 
	 * @param name
	 *            : The name to search for.
	 * @return The profile model for the given name.
	 */
	public PlayerProfile getProfileFromName(String name) {
		SQLiteDatabase database = openReadableDatabse();

		// Search the table.
		Cursor cursor = database.query(
				tableName,
				null,
				context.getString(R.string.database_player_profile_column_name)
						+ " =?", new String[] {
					name
				}, null, null, null);
		PlayerProfile newProfile = new PlayerProfile(context);

		// Return the found name.
		cursor.moveToFirst();
		newProfile = newProfile.cursorToModel(cursor);

		close(database);

		return newProfile;
	}

	/**
	 * This function will get a list of profile models from a list of names.
	 * 
	 * @param names
	 *            : The list of names to search for.
	 * @return The list of profiles from the given names.
	 */
	public List<PlayerProfile> getProfilesFromNames(List<String> names) {
		List<PlayerProfile> modelList = new ArrayList<PlayerProfile>();

		// Loop through the names.
		for (String name : names) {
			modelList.add(getProfileFromName(name));
		}

		return modelList;
	}

	/**
	 * This function will add a item to the table. If an item exists it will be
	 * updated. If it does not exist it will be added.
	 * 
	 * @param item
	 *            : The item to add to the table.
	 */
	public void insertOrUpdate(PlayerProfile item) {
		SQLiteDatabase database = openWriteableDatabse();
		ContentValues itemContentValues = item.toContentValues();

		try {
			// replace does an insert-or-replace, so a row that collides with an existing key is
			// swapped for the new values instead of being rejected.
			database.replace(tableName, null, itemContentValues);
		} catch (Exception e) {

		}

		close(database);
	}

	/**
	 * This function will add a single item into a table.
	 * 
	 * @param item
	 *            : The item to add to the table.
	 */
	public void insertProfile(PlayerProfile item) {
		SQLiteDatabase database = openWriteableDatabse();
		Long result = 0L;

		try {
			ContentValues itemContentValues = item.toContentValues();
			// insert returns -1 when the row could not be added, and that value is turned into an
			// exception so it takes the same catch path as a thrown error.
			result = database.insert(tableName, null, itemContentValues);

			if (result == -1) {
				throw new SQLException();
			}

		} catch (Exception e) {
			String errorMessage = "Could not add Profile to database "
					+ e.toString();
		}

		close(database);
	}

	/**
	 * This function will remove all items from the table.
	 */
	public void removeAllPlayers() {
		SQLiteDatabase database = openWriteableDatabse();

		try {
			// A null where clause matches every row, so all rows are deleted but the table itself
			// stays.
			database.delete(tableName, null, null);
		} catch (Exception e) {

			String errorMessage = "could not delete all items Stack trace = "
					+ e.toString();
		}

		close(database);
	}
}
