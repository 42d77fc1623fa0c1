/*
 * Stores hits in a private SQLite database opened at construction and sends them later in arrival
 * order. sendHitAt inserts a row and wakes the power-save listener. dispatch walks the table and
 * deletes each row whose URL was fetched without an IOException, then reports power-save on once
 * the table is empty.
 */
package app.tag.function;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * Keeps each hit with its wall-clock time in a SQLite table until dispatch() has sent it. The
 * listener hears power-save on when nothing is left to send, and off again when a hit arrives.
 */
public class PersistentStore implements DispatchListener {
    public static final String DATABASE_NAME = "tag_hits.db";
    public static final String TABLE = "hits";

    public final PowerSaveListener listener;
    public final SQLiteDatabase database;

    /**
     * Tells the listener nothing here: its handler doesn't exist until after this constructor.
     */
    public PersistentStore(PowerSaveListener listener, Context context) {
        this.listener = listener;
        // MODE_PRIVATE keeps the file to this app, and the table is created only if absent, so
        // stored hits outlive a restart.
        database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // AUTOINCREMENT gives each new hit a higher hit_id, and dispatch orders by that id to send
        // the oldest hits first.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (hit_id INTEGER PRIMARY KEY AUTOINCREMENT, hit_time INTEGER NOT NULL, hit_url TEXT NOT NULL)");
    }

    @Override
    public void sendHitAt(long hitTimeWallClock, String url) {
        ContentValues values = new ContentValues();
        values.put("hit_time", hitTimeWallClock);
        values.put("hit_url", url);
        database.insert(TABLE, null, values);
        // Fires on every insert, even when the listener has already been told that hits are
        // waiting.
        listener.onPowerSaveModeChanged(false);
    }

    /**
     * Sends each stored hit's URL in the order they came, deleting the hits that went out and
     * keeping those that failed for a later dispatch.
     */
    @Override
    public void dispatch() {
        // Only the id and the URL are read; the stored time is never sent.
        Cursor cursor = database.query(TABLE, new String[] {"hit_id", "hit_url"}, null, null, null, null, "hit_id");
        try {
            while (cursor.moveToNext()) {
                if (send(cursor.getString(1))) {
                    // The id goes in as a string bind argument. The row of a failed hit stays for
                    // the next dispatch.
                    database.delete(TABLE, "hit_id = ?", new String[] {cursor.getString(0)});
                }
            }
        } finally {
            cursor.close();
        }

        // The table is counted again after the loop, so the listener hears power-save on only when
        // every row went out; a single failure leaves it unchanged.
        if (DatabaseUtils.queryNumEntries(database, TABLE) == 0) {
            listener.onPowerSaveModeChanged(true);
        }
    }

    /**
     * True when the server answered 200.
     */
    public boolean send(String url) {
        // A new fetcher for each hit, always closed in finally whatever the outcome.
        ResourceFetcher fetcher = new UrlConnectionFetcher();
        try {
            // The body is closed without being read; an IOException from fetch or from close
            // counts the hit as failed.
            fetcher.fetch(url).close();
            return true;
        } catch (IOException e) {
            TagFunctionLog.warn("Hit not sent, kept for the next dispatch: " + e);
            return false;
        } finally {
            fetcher.close();
        }
    }
}
