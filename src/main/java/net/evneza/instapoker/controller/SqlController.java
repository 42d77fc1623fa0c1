/*
 * Creates and maintains the app's SQLite database: four tables for purchases, player profiles,
 * pack hands and packs, with every table and column name read from string resources. The
 * constructor builds the CREATE TABLE statements and the table-name list once. SQLiteOpenHelper
 * later runs onCreate with those statements, or onUpgrade when the stored version is below
 * databaseVersion. onUpgrade and clearAllExceptBonus delete rows by comparing the pack type column
 * with PackModel.PackType ordinals, and the static getNumberOfHandsForPack counts the hands of one
 * pack. The static and upgrade paths read resources through InstaPokerActivity.instance, so that
 * field must be set when they run.
 */
package net.evneza.instapoker.controller;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackModel;

public class SqlController extends SQLiteOpenHelper {
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
     * devices holding an older database, and onUpgrade keeps data in place only for the step from
     * 1 to 2.
     */
    private static final int databaseVersion = 2;
    public static String databaseName = "InstaPokerSql.db";
    /**
     * Filled by buildCreateStatements in creation order (purchased, player profile, pack hand,
     * pack); onUpgrade drops exactly these names when it rebuilds the schema.
     */
    public List <String> tableNames = new ArrayList<String>();
    /**
     * Run in order by onCreate; built in the constructor because the helper may call onCreate
     * during the first getWritableDatabase or getReadableDatabase.
     */
    public Collection<String> createStatements;

    public SqlController(Context context) {
        // No cursor factory is passed, so default cursors are used; the database file is opened on
        // the first get...Database call, not here.
        super(context, databaseName, null, databaseVersion);

        createStatements = buildCreateStatements(context);
    }

    /**
     * Builds one CREATE TABLE string per table, reusing a single StringBuilder that setLength(0)
     * empties between tables, and appends each table name to tableNames as it goes. Calling it
     * again appends the four names a second time, which onUpgrade tolerates because it drops with
     * IF EXISTS. Renaming a column resource changes the schema only when the tables are created
     * again.
     */
    public final Collection<String> buildCreateStatements(Context context) {

        Collection<String> array = new ArrayList<String>();
        String tableName;
        Resources res = context.getResources();
        StringBuilder createStatementBuilder = new StringBuilder();

        createStatementBuilder.append("create table ");
        tableName = res.getString(R.string.database_purchased_table_name);
        createStatementBuilder.append(tableName);
        createStatementBuilder.append("(");
        // The purchased table is keyed by its sku text column, and both of its columns are
        // required.
        createStatementBuilder.append(res.getString(R.string.database_purchased_column_sku));
        createStatementBuilder.append(" text primary key not null , ");
        createStatementBuilder.append(res.getString(R.string.database_purchased_table_name));
        createStatementBuilder.append(" text not null);");

        array.add(createStatementBuilder.toString());
        createStatementBuilder.setLength(0);
        tableNames.add(tableName);

        tableName = res.getString(R.string.database_player_profile_table_name);
        createStatementBuilder.append("create table ");
        createStatementBuilder.append(tableName);
        createStatementBuilder.append("(");
        createStatementBuilder.append(res.getString(R.string.database_player_profile_column_name));
        // Player profiles are keyed by name; each one needs skill, starting hand, risk taking and
        // description values.
        createStatementBuilder.append(" text primary key not null , ");
        createStatementBuilder.append(res.getString(R.string.database_player_profile_column_skill));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_player_profile_column_start_hand));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_player_profile_column_risk_taking));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_player_profile_column_description));
        createStatementBuilder.append(" text not null");
        createStatementBuilder.append(");");

        array.add(createStatementBuilder.toString());
        createStatementBuilder.setLength(0);
        tableNames.add(tableName);

        tableName = res.getString(R.string.database_pack_hand_table_name);
        createStatementBuilder.append("create table ");
        createStatementBuilder.append(tableName);
        createStatementBuilder.append(" ( ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_id));
        // Hands are keyed by a text id and point to their pack through pack_id, which the delete
        // queries match against the pack table's id column.
        createStatementBuilder.append(" text primary key not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_state));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_score));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_first_score));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_best_score));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_max_score));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_last_played));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_hand_info));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_action_set));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_pack_id));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_player_left_card));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_player_right_card));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_file_name));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_name));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_image));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_hand_column_number_in_queue));
        // number_in_queue is the one pack-hand column without NOT NULL, so inserts may leave it
        // out.
        createStatementBuilder.append(" INTEGER );");

        array.add(createStatementBuilder.toString());
        createStatementBuilder.setLength(0);
        tableNames.add(tableName);

        tableName = res.getString(R.string.database_pack_table_name);
        createStatementBuilder.append("create table ");
        createStatementBuilder.append(tableName);
        createStatementBuilder.append(" ( ");
        // The id column has no key constraint; rows are keyed by the INTEGER sku column further
        // down, and web_name is the only other unique column.
        createStatementBuilder.append(res.getString(R.string.database_pack_column_id));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_name));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_author));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_description));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_bio));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_image_name));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_level));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_price));
        createStatementBuilder.append(" REAL not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_sku));
        createStatementBuilder.append(" INTEGER primary key not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_version));
        createStatementBuilder.append(" REAL not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_bonus));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_first_play));
        createStatementBuilder.append(" text not null , ");
        // pack_type stores a PackModel.PackType ordinal, which is what onUpgrade and
        // clearAllExceptBonus compare it with.
        createStatementBuilder.append(res.getString(R.string.database_pack_column_pack_type));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_best_score));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_first_score));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_score));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_order_in_list));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_state));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_web_name));
        createStatementBuilder.append(" text  not null unique , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_new_pack));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_number_of_hands));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_number_of_games_played));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_purchased));
        createStatementBuilder.append(" INTEGER not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_bundle_pack_list));
        createStatementBuilder.append(" text not null , ");
        createStatementBuilder.append(res.getString(R.string.database_pack_column_belong_to_bundle));
        // belong_to_bundle is the pack table's one nullable column.
        createStatementBuilder.append(" INTEGER ); ");

        array.add(createStatementBuilder.toString());
        // The builder is not cleared here because it is not used again.
        tableNames.add(tableName);
        return array;
    }

    /**
     * Counts pack-hand rows whose pack_id equals packId, passing the id as a bound argument
     * instead of splicing it into the SQL. A pack with 12 stored hands yields a 12-row cursor and
     * returns 12. The method returns 0 when the query throws or gives no cursor, so 0 does not
     * tell an empty pack apart from a failed query.
     */
    public static int getNumberOfHandsForPack(String packId, SQLiteDatabase dataBase) {
        Cursor handCursor;
        Context appContext = InstaPokerActivity.instance;
        try {
            handCursor = dataBase.query(appContext.getString(R.string.database_pack_hand_table_name), null,
                    appContext.getString(R.string.database_pack_hand_column_pack_id) + "=?",
                    new String[]{packId}, null, null, null);
            if (handCursor != null) {
                int count = handCursor.getCount();
                // The count is read before closing, since a closed cursor can no longer report it.
                handCursor.close();
                return count;
            }
        }
        catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Removes player profiles, purchases and every non-bonus pack together with its hands. It
     * opens its own helper and writable database instead of using this instance, and closes that
     * database at the end.
     */
    public void clearAllExceptBonus(Context context) {
        SqlController controller = new SqlController(context);
        SQLiteDatabase db = controller.getWritableDatabase();

        // resetTable deletes the rows but keeps the tables and their columns.
        controller.resetTable(db, context.getString(R.string.database_player_profile_table_name));
        controller.resetTable(db, context.getString(R.string.database_purchased_table_name));

        // Now the packs.
        String queryString;
        // Packs store their type as this ordinal, so reordering PackType would change which stored
        // rows count as bonus packs.
        Integer bonusPackValue = PackModel.PackType.PACK_BONUS.ordinal();
        // Deletes every hand whose pack_id is not the id of a bonus pack, including hands whose
        // pack row no longer exists.
        queryString = "delete FROM " + context.getString(R.string.database_pack_hand_table_name) +
                " WHERE " + context.getString(R.string.database_pack_hand_column_pack_id) +
                " NOT IN (SELECT  " + context.getString(R.string.database_pack_column_id) +
                " FROM " + context.getString(R.string.database_pack_table_name) +
                " WHERE " + context.getString(R.string.database_pack_column_pack_type) +
                " = " + bonusPackValue.toString() + " );";
        db.execSQL(queryString);

        // Then deletes every pack whose type is not the bonus ordinal; since pack_type is NOT
        // NULL, only bonus packs remain.
        queryString = "delete FROM " + context.getString(R.string.database_pack_table_name) +
                " WHERE " + context.getString(R.string.database_pack_column_pack_type) +
                " <> " + bonusPackValue.toString() + ";";
        db.execSQL(queryString);
        db.close();
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        // Statements run in createStatements order; if one throws, the rest are skipped and the
        // exception stops here, so the helper finishes as if creation had succeeded.
        try {
            for (String statement : createStatements) {
                database.execSQL(statement);
            }
        }
        catch (Exception e) {
            String s = "failed to create database error =" + e.getMessage();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String upgradeMessage = "Upgrading database from version "
                + oldVersion + " to " + newVersion;

        if ((oldVersion == 1) && (newVersion == 2)) {
            Context appContext = InstaPokerActivity.instance;
            Resources lResources = appContext.getResources();
            String queryString;
            // Two answers upon upgrade:
            //  1 - clear everything.
            //  2 - clear power packs.
            // Clear the hands belonging to the bundles.
            Integer packBundleType = PackModel.PackType.PACK_BUNDLE.ordinal();
            // Hands must go before their bundles: the subquery looks bundle ids up in the pack
            // table, so deleting the bundle packs first would empty it and leave their hands
            // behind.
            queryString = "delete FROM " + lResources.getString(R.string.database_pack_hand_table_name) +
                    " WHERE " + lResources.getString(R.string.database_pack_hand_column_pack_id) +
                    " IN (SELECT  " + lResources.getString(R.string.database_pack_column_id) +
                    " FROM " + lResources.getString(R.string.database_pack_table_name) +
                    " WHERE " + lResources.getString(R.string.database_pack_column_pack_type) +
                    " = " + packBundleType.toString() + " );";
            db.execSQL(queryString);

            // Clear the bundles.
            queryString = "delete FROM " + lResources.getString(R.string.database_pack_table_name) +
                    " WHERE " + lResources.getString(R.string.database_pack_column_pack_type) +
                    " = " + packBundleType.toString() + ";";
            db.execSQL(queryString);

            upgradeMessage = "Upgraded database from version "
                    + oldVersion + " to " + newVersion + ", by clearing power packs";
            // Returning skips the drop-and-rebuild below, so the other tables keep their rows.
            return;
        }

        // Clear every table.
        for (String table : tableNames) {
            // IF EXISTS lets the drop pass when a table is missing or a name appears twice in
            // tableNames.
            db.execSQL(("DROP TABLE IF EXISTS " + table));
        }

        // And rebuild them.
        onCreate(db);
    }

    /**
     * A null where clause deletes all rows of the named table while leaving the table itself in
     * place.
     */
    public void resetTable(SQLiteDatabase database, String tableName) {
        database.delete(tableName, null, null);
    }
}
