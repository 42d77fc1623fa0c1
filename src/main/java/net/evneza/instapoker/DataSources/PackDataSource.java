/*
 * Stores pack rows in SQLite and reads them back, together with the related rows in the pack-hand
 * table. Each database method opens its own handle from the shared controller, runs its query or
 * write, and closes the handle before returning. A lookup by web name or id returns the pack only
 * when at least one hand row exists for it. Writes use replace, so a row that conflicts on a key
 * is overwritten. A batch of packs is written through AddPacksTask off the calling thread.
 */
package net.evneza.instapoker.DataSources;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.FileCache;

public class PackDataSource extends DataSource {
    public static final String TAG = "IP-PackDataSource";
    public PackDataSource(Context context) {
        // The table name comes from a string resource, so every query below targets whatever that
        // resource names.
        super(context, context.getString(R.string.database_pack_table_name));
    }

    /**
     * Adds pack to the database
     * @param pack the pack to add..
     */
    public final void addPack(PackModel pack) {
        String id = context.getString(R.string.database_pack_column_sku);
        SQLiteDatabase db = openWriteableDatabse();
        try {
            ContentValues cv = pack.toContentValues();
            // replaceOrThrow deletes any row that conflicts on a unique key before it inserts. A
            // thrown failure is caught here, so the caller gets no signal that the write failed.
            db.replaceOrThrow(tableName, null, cv);
        } catch (Exception e)
        {
            String message = "Could not add pack to the database = " + e.toString();
        }
        PackHandDataSource handDS = new PackHandDataSource(context);
        close(db);
    }

    /**
     * Static entry point used by AddPacksTask to add one pack through a given instance.
     */
    public static void addPackVia(PackDataSource packDS, PackModel pack) {
        packDS.addPack(pack);
    }

	/**
	 * Retrieves the pack that matches the given
	 * webName
	 * @param webName The web name 
	 * field of the pack you want to find
	 * @return instance of a pack
	 */
	public PackModel getPackByWebName(String webName)
	{
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = null;
		try
		{
			// The web name is bound as a selection argument rather than concatenated into the SQL.
			// Column names come from string resources.
			cursor = db.query(tableName, null, context.getString(R.string.database_pack_column_web_name) + "=?" , new String[] {webName} , null, null, null);
		}
		catch (Exception e)
		{
			String message = "Could not find pack table in database " + e.toString();
		}
		// If several packs share the web name, only the first row is read.
		if(cursor.getCount() > 0)
		{
			PackModel pack = new PackModel();
			cursor.moveToFirst();
			pack = PackModel.fromCursor(cursor);
			cursor.close();
			List<PackHand> handList = new ArrayList<PackHand>();
			Cursor handCursor = null;
			try
			{
				// Second query on the same handle: it finds the hand rows whose pack-id column
				// equals the id of the pack just read.
				handCursor = db.query(context.getString(R.string.database_pack_hand_table_name), null, context.getString(R.string.database_pack_hand_column_pack_id) + "=?" , new String[] {pack.getId()} , null, null, null);
			}
			catch (Exception e)
			{
				String message = "Could not find pack in database" + e.toString();
			}
			// A pack with no hand rows is treated as not found and yields null, even though its
			// pack row exists.
			if(handCursor.getCount() == 0)
			{
				handCursor.close();
				close(db);
				return null;
			}
			handCursor.moveToFirst();
			PackHand tmpHand;
			// Walks every hand row and builds one PackHand per row. The loop stops when the cursor
			// passes its last row.
			while(!handCursor.isAfterLast())
			{
				tmpHand = new PackHand();
				tmpHand.fromCursor(handCursor);
				handList.add(tmpHand);
				handCursor.moveToNext();
			}
			handCursor.close();
			close(db);
			return pack;
		}
		cursor.close();
		close(db);
		return null;
	}
	
	/**
	 * Same flow as getPackByWebName, but it matches on the id column. It returns null when either
	 * the pack or all of its hands are absent.
	 */
	public PackModel getPackFromId(String PackId)
	{
		SQLiteDatabase db = openReadableDatabse();
		Cursor cursor = null;
		try
		{
			cursor = db.query(tableName, null, context.getString(R.string.database_pack_column_id) + "=?" , new String[] {PackId} , null, null, null);
		}
		catch (Exception e)
		{
			String message = "Could not find pack table in database " + e.toString();
		}
		if(cursor.getCount() > 0)
		{
			PackModel pack = new PackModel();
			cursor.moveToFirst();
			pack = PackModel.fromCursor(cursor);
			cursor.close();
			List<PackHand> handList = new ArrayList<PackHand>();
			Cursor handCursor = null;
			try
			{
				handCursor = db.query(context.getString(R.string.database_pack_hand_table_name), null, context.getString(R.string.database_pack_hand_column_pack_id) + "=?" , new String[] {pack.getId()} , null, null, null);
			}
			catch (Exception e)
			{
				String message = "Could not find pack in database" + e.toString();
			}
			if(handCursor.getCount() == 0)
			{
				handCursor.close();
				close(db);
				return null;
			}
			handCursor.moveToFirst();
			PackHand tmpHand;
			while(!handCursor.isAfterLast())
			{
				tmpHand = new PackHand();
				tmpHand.fromCursor(handCursor);
				handList.add(tmpHand);
				handCursor.moveToNext();
			}
			handCursor.close();
			close(db);
			return pack;
		}
		cursor.close();
		close(db);
		return null;
	}

	/**
	 * Retrives the pack name for a given sku
	 * @param sku the sku
	 * @return the web name
	 */
	public String getPackWebNameFromSku(String sku)
	{
		SQLiteDatabase db = openWriteableDatabse();
		Cursor cursor = null;
		// Reads only the web-name column of the row whose sku matches.
		cursor = db.query(tableName,
				new String[] {context.getString(R.string.database_pack_column_web_name)},
				context.getString(R.string.database_pack_column_sku) + " =?",
				new String[] {sku},
				null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{
			String name = null;
			cursor.moveToFirst();
			try
			{
				// A failed column read is caught, and the method then returns null, as it does
				// when no row matches.
				name = cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_web_name)));
				cursor.close();
				close(db);
				return name;
			}
			catch(Exception e)
			{
				String message = "Couldnt get pack name from database e = " + e.toString();
				cursor.close();
				close(db);
				return null;
			}	
		}
		cursor.close();
		close(db);
		return null;
		
	}

	/**
	 * Inserts a pack into the database
	 * @param pack The pack to insert
	 */
	public void insertOrReplace(PackModel pack)
	{
		SQLiteDatabase db = openWriteableDatabse();
		try
		{
			ContentValues cv = pack.toContentValues();
			// Replace semantics: inserting a pack whose key already exists overwrites the stored
			// row.
			db.replaceOrThrow(tableName, null, cv);
			String message = "inserted item into database - " + pack.getName();
		}
		catch(Exception e)
		{
			String message = "could not insert item into database " + pack.getName() + " " + e.toString();
		}
		
		close(db);
	}
	
	/**
	 * Removes a pack from the database.
	 * @param pack the pack to be removed
	 */
	public void removePack(PackModel pack) {
		// A single handle serves both deletes. Hands go first so that no hand rows are left
		// pointing at a removed pack id.
		SQLiteDatabase db = openWriteableDatabse();

		//Delete its Hands first
		db.delete(context.getString(R.string.database_pack_hand_table_name),
				context.getString(R.string.database_pack_hand_column_pack_id) + "=?", new String[] { pack.getId()});

		//Delete our Pack
		db.delete(tableName,
				context.getString(R.string.database_pack_column_id) + "=?", new String[] { pack.getId()});

		close(db);
	}

	/**
	 * Sets the pack state in the database
	 * @param packId id of the pack to update
	 * @param newPackState the state to store
	 */
	public void setPackState(String packId, PackModel.PackState newPackState) {
		SQLiteDatabase db = openWriteableDatabse();

		ContentValues cv = new ContentValues();
		// The state is stored as its enum ordinal. Reordering the PackState constants would
		// therefore change the meaning of values already in the database.
		cv.put(context.getString(R.string.database_pack_column_state), Integer.valueOf(newPackState.ordinal()));
		// update returns the number of rows changed. The result is 0 when no pack has this id.
		Integer result = db.update(tableName, cv, context.getString(R.string.database_pack_column_id) + " =? " , new String[] {packId.toString()});
		int i = result.intValue();
		// The handle is closed directly instead of through close(), so an exception here reaches
		// the caller.
		db.close();
	}

	/**
	 * Updates the purchased field in the database.
	 * 
	 * @param sku key thats unique to the pack.
	 * @param purchased The purchased value to store
	 */
	public boolean updatePurchasedFromSku(String sku, Integer purchased)
	{
		SQLiteDatabase db = openWriteableDatabse();
		Cursor cursor = null;
		cursor = db.query(tableName, null, context.getString(R.string.database_pack_column_sku) + " =?" , new String[] {sku} , null, null, null);
		PackModel pack = new PackModel();
		// Returns false when no pack has the sku, or when the query yields no cursor.
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			PackModel.fromCursor(cursor);
			pack.setPurchased(purchased);
			try
			{
				ContentValues values = pack.toContentValues();
				db.update(tableName,values,null,null);
			}
			catch(Exception e)
			{
				String message = "Could not update the database becuase " + e.toString();
				close(db);
				// Reached when building the values or running the update throws. The handle is
				// still closed before returning.
				return false;
			}
			close(db);
			return true;
		}
		close(db);
		return false;
	}

    /**
     * doInBackground runs on a worker thread. Only the first list passed to execute is processed.
     */
    public class AddPacksTask extends AsyncTask<List<PackModel>, Void, Void> {
        @Override
        public Void doInBackground(List<PackModel>...params) {
            // Each pack goes through addPack, which opens and closes its own handle. A failure on
            // one pack therefore does not stop the rest.
            for (PackModel p : params[0]) {
                addPackVia(PackDataSource.this, p);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public void addPacksToDatabaseAsync(List<PackModel> packs) {
        // Returns at once, so a read made right after this call may not yet see the new packs.
        new AddPacksTask().execute(packs);
    }

	/**
	 * The Activity parameter shadows the context field. this.context is used for the file cache,
	 * and the Activity is used for the display size.
	 */
	public void getPackArt(String packId, ImageView targetView, Activity context)
	{
		String message = "getPackArt for " + packId;
		ApiController apiController = new ApiController(InstaPokerActivity.instance);
		// The image URL is derived only from the pack id by ApiController.
		String imageUrl = ApiController.buildImageUrl(packId);
		FileCache f = new FileCache(this.context);
		Point size = new Point();
		context.getWindowManager().getDefaultDisplay().getSize(size);
		FileCache.getCacheDir(this.context);
		// The shared ImageLoader must already be initialised with a configuration, because the
		// library throws otherwise. The image is loaded asynchronously into targetView.
		ImageLoader.getInstance().displayImage(imageUrl, targetView );
   	}
}
