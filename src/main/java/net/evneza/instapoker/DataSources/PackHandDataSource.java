/*
 * Stores and reads the rows of the pack-hand table, which link to packs through a pack-id column.
 * Writes use replace, so a hand with an existing key overwrites the stored row. List reads return
 * every row for a pack id, either as HandMenuEntry summaries or as full PackHand objects. Each
 * method opens its own handle from the shared controller and closes it before returning. Reads
 * return null when the query throws, and single-row reads also return null when nothing matches.
 */
package net.evneza.instapoker.DataSources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;

public class PackHandDataSource extends DataSource {
	public static final String TAG = "IP-PackHandDataSource";
	public PackHandDataSource(Context context) {
		super(context, context.getString(R.string.database_pack_hand_table_name));
	}

	public void addHandsToDatabaseAsync(final List<PackHand> handList) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				for (PackHand h : handList) {
					PackHandDataSource.this.insertOrReplace(h);
				}
			}
		};
		// The runnable is invoked directly, so every insert finishes on the calling thread before
		// this method returns.
		run.run();
	}

	/**
	 * Inserts a hand into the database
	 * @param hand The hand to insert
	 */
	public void insertOrReplace(PackHand hand)
	{
		SQLiteDatabase db = openWriteableDatabse();
		ContentValues cv = hand.toContentValues();
		try
		{
			// A failed replace is caught here, so the remaining work and the close still run.
			db.replaceOrThrow(tableName, null, cv);
			}
			catch(Exception e)
			{
				String message = "could not insert item into database e=" + e.toString();
			}
		close(db);
	}
	
	/**
	 * Returns the hand entries for a given pack
	 * @param packId the id of the pack
	 * @return the hand entries, or null if the query failed
	 */
	public ArrayList<HandMenuEntry> getHandEntriesForPackId(String packId)
	{
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = null;
		ArrayList<HandMenuEntry> handList = new ArrayList<HandMenuEntry>();
		
		try
		{
		    // The projection is limited to HandMenuEntry.columns, and HandMenuEntry.fromCursor
		    // reads from that set.
		    cursor = db.query(
					tableName,
					HandMenuEntry.columns,
					context.getString(R.string.database_pack_hand_column_pack_id) + "=?" ,
					new String[] {packId} , null, null, null);
		
		}
		catch (Exception e)
		{
			String message = "Could not find table for hands e= " + e.toString();
		}
		// The cursor is null only when the query threw. A pack with no hands gives an empty list:
		// moveToFirst fails and isAfterLast is true, so the loop never runs.
		if (cursor != null)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				handList.add(HandMenuEntry.fromCursor(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		else
		{
			close(db);
			return null;
		}
		
		close(db);
		return handList;
	}

	public HandMenuEntry getFirstHandEntryForPackId(String packId)
	{
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = null;
		
		try
		{
		    cursor = db.query(
					tableName,
					HandMenuEntry.columns,
					context.getString(R.string.database_pack_hand_column_pack_id) + "=? AND " +
					context.getString(R.string.database_pack_hand_column_number_in_queue) + "=?",
					new String[] {packId, "0"} , null, null, null);
		
		}
		catch (Exception e)
		{
			String message = "Could not find table for hands e= " + e.toString();
		}
		if (cursor != null && cursor.moveToFirst()) {
            HandMenuEntry h = HandMenuEntry.fromCursor(cursor);
            cursor.close();
            close(db);
            return h;
        }

		if (cursor != null)
			cursor.close();
		close(db);
		return null;
	}

	public ArrayList<PackHand> getHands(String packId)
	{
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = null;
		ArrayList<PackHand> handList = new ArrayList<PackHand>();
		
		try
		{
		    cursor = db.query(
					tableName,
					null,
					context.getString(R.string.database_pack_hand_column_pack_id) + "=?" ,
					new String[] {packId} , null, null, null);
		
		}
		catch (Exception e)
		{
			String message = "Could not find table for hands e= " + e.toString();
		}
		if (cursor != null)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				// Unlike the summary query, this one selects every column, so PackHand is built
				// from full rows.
				handList.add(PackHand.fromCursor(cursor, context));
				cursor.moveToNext();
			}
			cursor.close();

		}
		else
		{
			close(db);
			return null;
		}
		close(db);
		return handList;
	}

    public PackHand getPackHandFromId(String id) {
        SQLiteDatabase db = openReadableDatabse();
        Cursor cursor = null;

        try
        {
            cursor = db.query(
                    tableName,
                    null,
                    context.getString(R.string.database_pack_hand_column_id) + "=?" ,
                    new String[] {id} , null, null, null);

        }
        catch (Exception e)
        {
            String message = "Could not find table for hands e= " + e.toString();
        }
        if (cursor != null)
        {
            // moveToFirst is false when no hand has this id, which yields null.
            PackHand h = cursor.moveToFirst() ? PackHand.fromCursor(cursor, context) : null;
            cursor.close();
            close(db);
            return h;
        }
        else
        {
            close(db);
            return null;
        }
    }

    /**
     * Each hand is written separately, and each write opens and closes its own handle. The catch
     * lets one failing hand be skipped while the rest are still saved.
     */
    public void saveHandList(List<PackHand> handList) {
		for (PackHand h : handList) {
			try {
				insertOrReplace(h);
			} catch (Exception e) {
				continue;
			}
		}
	}

}
