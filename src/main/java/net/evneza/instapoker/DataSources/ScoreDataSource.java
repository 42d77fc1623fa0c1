/*
 * Keeps the player's coin counters, encrypted, in the shared preferences file and reads pack
 * scores from the pack table. updateScore sums the best score of every pack row and stores that
 * total as lifetime coins. subtractCoins adds to a separate spent counter, and getAvaliableCoins
 * reports the difference between the two. Both counters go through encrypt before being written
 * and through decrypt when read, using a password-based DES cipher salted with the device's
 * ANDROID_ID. A stored value therefore only decrypts under the same ANDROID_ID, and the readers
 * fall back to 0 whenever a value is missing or can't be decoded.
 */
package net.evneza.instapoker.DataSources;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.ScoreInfoModel;

/**
 * This class will handle interactions with user high score data.
 * 
 */
public class ScoreDataSource extends DataSource {

	/** Encoding name for UTF-8. */
	public static final String UTF8 = "utf-8";

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            : context object.
	 */
	public ScoreDataSource(Context context) {
		// No table name is passed because every query here names the pack table directly.
		super(context, null);
		String logTag = "IP-" + ScoreDataSource.class.getSimpleName();
		this.context = context;
	}

	/** This function will get the coins that the user has spent. */
	public final Integer getSpentCoins() {

		try {

			SharedPreferences _sharedPrefs = context.getSharedPreferences(
					context.getString(R.string.shared_pref_file_name),
					Context.MODE_PRIVATE);

			// The key defaults to "0" when it was never written. Whatever decrypt returns is
			// compared with "0" and otherwise parsed, and any failure along the way yields 0,
			// including a decrypt exception or non-numeric text.
			String _spentCoin = decrypt(_sharedPrefs.getString(
					context.getString(R.string.shared_pref_id_pro_coins_spent),
					"0"));

			if (_spentCoin.equals("0")) {
				return 0;
			} else {
				return Integer.parseInt(_spentCoin);
			}

		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * Decrypts a value stored in shared preferences.
	 * 
	 * @param cipherText
	 *            : The encrypted text coming from shared preferences
	 * @return The decrypted text
	 */
	public String decrypt(String cipherText) {
		try {
			// Transform to encrypted bytes...
			byte[] bytes = (cipherText == null) ? new byte[0] : Base64.decode(
					cipherText, Base64.DEFAULT);

			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFactory.generateSecret(new PBEKeySpec(
					"PBE_PASSWORD_PLACEHOLDER".toCharArray()));
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			// The salt is the ANDROID_ID bytes and the iteration count is 20. encrypt uses the
			// same password, salt and count, so the two methods must change together or stored
			// values become unreadable.
			cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID).getBytes("utf-8"), 20));

			// Transform to clear bytes
			bytes = cipher.doFinal(bytes);
			return new String(bytes, "utf-8");
		} catch (IllegalArgumentException ex) {
			// Malformed Base64 input.
			return "0";
		} catch (Exception ex) {
			// Any other failure reaches the caller as a RuntimeException, such as a padding error
			// from a key that doesn't match. The coin getters catch it and report 0.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Encrypts a value to be stored in shared preferences.
	 * 
	 * @return Encrypted version of the input text
	 */
	public String encrypt(String plaintext) {
		try {
			byte[] bytes = (plaintext == null) ? new byte[0] : plaintext
					.getBytes(UTF8);

			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFactory.generateSecret(new PBEKeySpec(
					"PBE_PASSWORD_PLACEHOLDER".toCharArray()));
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID).getBytes(UTF8), 20));
			// After encryption the bytes are Base64-encoded with NO_WRAP, so the stored string has
			// no line breaks.
			bytes = cipher.doFinal(bytes);

			// Transform to Base64 and return
			return new String(Base64.encode(bytes, Base64.NO_WRAP), UTF8);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Available coins are lifetime minus spent: 120 lifetime and 45 spent give 75. Nothing clamps
	 * the result, so spending more than was earned gives a negative number.
	 */
	public Integer getAvaliableCoins() {

		Integer lifeCoins = getLifetimeCoins();
		Integer spentCoins = getSpentCoins();

		return (lifeCoins - spentCoins);

	}

	/** This function will get the coins that the used has accumulated. */
	public Integer getLifetimeCoins() {

		try {

			SharedPreferences _sharedPrefs = context.getSharedPreferences(
					context.getString(R.string.shared_pref_file_name),
					Context.MODE_PRIVATE);

			// Unlike getSpentCoins, the raw stored text is compared with "0" before decrypting, so
			// the never-written default skips decryption entirely.
			String _lifetimeCoins = _sharedPrefs.getString(context
					.getString(R.string.shared_pref_id_pro_coins_lifetime),
					"0");

			if (_lifetimeCoins.equals("0")) {
				return 0;
			} else {
				return Integer.parseInt(decrypt(_lifetimeCoins));
			}

		} catch (Exception e) {
			return 0;
		}

	}

	/** This function will get the pack scores from the database. */
	public List<ScoreInfoModel> getPackScoresFromDatabase() {

		// scores to return
		List<ScoreInfoModel> scores = new ArrayList<ScoreInfoModel>();

		// columns to get from the database.
		String[] allColumns = {
				context.getString(R.string.database_pack_column_name),
				context.getString(R.string.database_pack_column_author),
				context.getString(R.string.database_pack_column_best_score),
				context.getString(R.string.database_pack_column_first_score),
				context.getString(R.string.database_pack_column_bonus),
				context.getString(R.string.database_pack_column_score) };

		// cursor to access the database
		Cursor cursor = null;

		// open the database file
		SQLiteDatabase db = openReadableDatabse();

		//ordinal of pack bundle type
		Integer bundleOrdinal =  PackModel.PackType.PACK_BUNDLE.ordinal();
		
		// query the database
		try {
			// Only rows with the purchased column equal to 1 whose pack type is not a bundle are
			// read. The bundle is matched by the ordinal of PackType.PACK_BUNDLE, so reordering
			// that enum changes which rows are excluded.
			cursor = db.query(
					context.getString(R.string.database_pack_table_name),
					allColumns,
					context.getString(R.string.database_pack_column_purchased)
							+ "= ? AND "
							+ context
									.getString(R.string.database_pack_column_pack_type)
							+ "<> ?", new String[] { "1", bundleOrdinal.toString() },
					null, null, null);

		} catch (Exception e) {

		}

		// make sure that the cursor has a count
		if (cursor.getCount() == 0) {

			// close the database
			close(db);

			// return null to signify no results
			return null;
		}

		// get the top level high scores and add them to a list
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			ScoreInfoModel pack = new ScoreInfoModel(context);

			// The max score field is filled from the bonus column, while best score comes from the
			// best score column further down.
			pack.setMaxScore(cursor.getInt(cursor.getColumnIndex(context
					.getString(R.string.database_pack_column_bonus))));
			pack.setAuthorName(cursor.getString(cursor.getColumnIndex(context
					.getString(R.string.database_pack_column_author))));
			pack.setPackName(cursor.getString(cursor.getColumnIndex(context
					.getString(R.string.database_pack_column_name))));
			pack.setFirstScore(cursor.getInt(cursor.getColumnIndex(context
					.getString(R.string.database_pack_column_first_score))));
			pack.setScore(cursor.getInt(cursor.getColumnIndex(context
					.getString(R.string.database_pack_column_score))));
			pack.setBestScore(cursor.getInt(cursor.getColumnIndex(context
					.getString(R.string.database_pack_column_best_score))));

			scores.add(pack);
			cursor.moveToNext();
		}

		// close the database
		close(db);

		return scores;

	}

	/**
	 * This function will subtract coins from user.
	 * 
	 * @param amountOfCoins
	 *            : The amount of coins to subtract.
	 */
	public void subtractCoins(int amountOfCoins) {

		// The new spent total is the requested amount plus what was already spent: 30 spent and
		// subtracting 15 stores 45. Nothing here checks that enough coins are available.
		Integer numberOfCoins = amountOfCoins + getSpentCoins();

		// Write to shared prefs
		SharedPreferences _sharedPrefs = context.getSharedPreferences(
				context.getString(R.string.shared_pref_file_name),
				Context.MODE_PRIVATE);
		Editor _editor = _sharedPrefs.edit();

		_editor.putString(
				context.getString(R.string.shared_pref_id_pro_coins_spent),
				encrypt(String.valueOf(numberOfCoins)));

		// commit writes synchronously, so a getSpentCoins call right after already sees the new
		// total.
		_editor.commit();
	}

	/** This function will update the ip pro total points. */
	public void updateScore() {

		// default for no results
		Integer _totalScore = 0;

		// cursor to get high scores
		Cursor _cursor = null;

		Integer _score = 0;

		// Every pack row counts here, purchased or not and bundles included, unlike the filtered
		// query in getPackScoresFromDatabase.
		try {

			// open the database
			SQLiteDatabase db = openWriteableDatabse();

			// columns to get from the database.
			String[] _allColumns = { context.getString(R.string.database_pack_column_best_score) };

			// query the database
			_cursor = db.query(
					context.getString(R.string.database_pack_table_name),
					_allColumns, null, null, null, null, null);

			// make sure that the cursor has a  count.
			if (_cursor == null) {
				return;
			}

			// With no pack rows nothing is written, so the stored lifetime total keeps its
			// previous value.
			if (_cursor.getCount() == 0) {
				return;
			}

			// get the top level high scores and add them to a list
			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {

				// The best score is read as text and parsed. A value that isn't a whole number
				// throws, the catch below takes it, and the previously stored lifetime total stays
				// as it was.
				_score = Integer.parseInt(_cursor
						.getString(_cursor
								.getColumnIndex(context
										.getString(R.string.database_pack_column_best_score))));

				// Example: best scores of 40, 25 and 0 give a stored lifetime total of 65.
				_totalScore += _score;
				_cursor.moveToNext();
			}

			// Write to shared prefs
			SharedPreferences _sharedPrefs = context.getSharedPreferences(
					context.getString(R.string.shared_pref_file_name),
					Context.MODE_PRIVATE);
			Editor _editor = _sharedPrefs.edit();

			_editor.putString(
					context.getString(R.string.shared_pref_id_pro_coins_lifetime),
					encrypt(String.valueOf(_totalScore)));

			_editor.commit();

		} catch (Exception e) {

		}

		dbController.close();
	}
}
