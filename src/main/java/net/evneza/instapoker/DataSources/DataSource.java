/*
 * Base class for table-specific data sources. It keeps the context and table name, and hands out
 * readable or writable SQLite handles from one controller that every instance shares. Subclasses
 * open a handle for each operation and release it through close.
 */
package net.evneza.instapoker.DataSources;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.controller.SqlController;

public abstract class DataSource {

	public String tag = "IP-DataSource";

	public interface ProgressListener {

		void onProgressUpdate(int percent);

		void onCompletion(Object result);

	}

	public Context context;
	public String tableName;
	/**
	 * Static, so each new data source replaces the controller that every existing instance uses.
	 */
	public static SqlController dbController;
	public List<String> allColumns;

	public DataSource(Context context, String tableName) {
		this.context = context;
		DataSource.dbController = new SqlController(context);
		this.allColumns = new ArrayList<String>();
		this.tableName = tableName;
		this.tag = tableName;
	}

	public void close(SQLiteDatabase db) {
		try {
			// Any exception from close is caught and dropped, so callers never see a failed close.
			db.close();
		}
		catch(Exception e)
		{
			String message = "Could not close the database becuase of " + e.toString();
		}
	}
	
	public SQLiteDatabase openReadableDatabse() {
		return DataSource.dbController.getReadableDatabase();
	}

	public SQLiteDatabase openWriteableDatabse() {
		return DataSource.dbController.getWritableDatabase();
	}

}
