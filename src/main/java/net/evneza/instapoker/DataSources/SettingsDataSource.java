/*
 * Static getters and setters for app settings kept in one private shared preferences file, reached
 * through the running InstaPokerActivity instance instead of a context passed in. Each setting has
 * a string-resource key. Every getter wraps its read in a try and returns a fixed default when the
 * key is missing or the read throws, while setters commit at once and let exceptions through. Some
 * flags are stored as booleans and others as ints, so a getter must read with the same type its
 * setter wrote. initSettingsIfNotExist seeds every key on first run, and setSounds also pushes the
 * new sound setting to the home screen's buttons.
 */
package net.evneza.instapoker.DataSources;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.HomeViewController;
import net.evneza.instapoker.utils.Utils;

/**
 * All behaviour is static and touches shared preferences only, so no instance is needed to call
 * any of it.
 */
public class SettingsDataSource extends DataSource {

	public static final String TAG = "IP-DataSource";

	public SettingsDataSource(Context context, String tableName) {
		super(context, tableName);
	}

	/** This function will check if animations are fast or not. */
	public static Boolean getFastAnimation() {

		// False is returned both when the key was never written and when reading fails, for
		// example while InstaPokerActivity.instance is still null.
		Boolean result = false;

		try {

			// Get the shared preferences.
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// get the setting.
			result = sharedPrefs
					.getBoolean(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_settings_fast_animations),
							false);

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * This function will return if the my packs first load flag has been set.
	 */
	public static boolean getMyPacksFirstLoad() {

		// Returns false until setMyPacksFirstLoad writes the key; initSettingsIfNotExist writes
		// true on a fresh install.
		boolean result = false;

		try {

			// Get the shared preferences.
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// Get the boolean.
			result = sharedPrefs.getBoolean(
					InstaPokerActivity.instance
							.getString(R.string.shared_pref_first_load_my_packs),
					false);

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * This function will get the saved name for a player.
	 * 
	 * @return the string for the player name.
	 */
	public static String getName() {

		// Null is returned only when the read throws. A missing key gives "Poker Player", the same
		// text initSettingsIfNotExist seeds.
		String _name = null;

		try {

			// get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// get the player name.
			_name = sharedPrefs
					.getString(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_settings_player_name),
							"Poker Player");

		} catch (Exception e) {

		}

		return _name;
	}

	/**
	 * This function will get the list of shown packs.
	 * 
	 * @return The list of shown packs.
	 */
	public static Set<String> getPackList() {

		// A missing key yields a new empty set, while a failed read leaves null, so callers can
		// receive either.
		Set<String> _result = null;

		try {

			// get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// Create the default set.
			Set<String> _defaultSet = new HashSet<String>();

			// get the pack list
			_result = sharedPrefs
					.getStringSet(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_pack_list),
							_defaultSet);

		} catch (Exception e) {

		}

		return _result;
	}

	/** This function will get the power trainer number of packs shown. */
	public static Integer getPowerTrainerNumberPacks() {

		// Falls back to 10 when the key is missing, which matches the value seeded by
		// initSettingsIfNotExist. A failed read returns 0 instead.
		Integer result = 0;

		try {

			// get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// get the setting.
			result = sharedPrefs
					.getInt(InstaPokerActivity.instance
							.getString(R.string.shared_pref_settings_power_trainer_num_packs),
							10);

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * This function will return if the power trainer unlocked shown flag has
	 * been set.
	 */
	public static Boolean getPowerTrainerUnlockedShown() {

		// setPowerTrainerUnlockedShown stores this flag as an int, so it is read with getInt and
		// any non-zero value counts as shown. Reading it with getBoolean would throw and fall back
		// to false.
		Boolean result = false;

		try {

			// Get the shared preferences.
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// Get the boolean.
			result = sharedPrefs
					.getInt(InstaPokerActivity.instance
							.getString(R.string.shared_pref_power_trainer_unlock_shown),
							0) != 0;

		} catch (Exception e) {

		}

		return result;
	}

	/** This function will check if sounds should be played or not. */
	public static Boolean getSounds() {

		// Sounds stay off until setSounds writes the key. setAllButtonsSounds applies whatever
		// this returns to every view it visits.
		Boolean result = false;

		try {

			// get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// get the sounds boolean value
			result = sharedPrefs
					.getBoolean(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_settings_sounds),
							false);

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * This function will return if the store packs first load flag has been
	 * set.
	 */
	public static boolean getStorePacksFirstLoad() {

		// As with getMyPacksFirstLoad, false is returned before the key exists, even though the
		// seeded value is true.
		boolean result = false;

		try {

			// get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// get the first store load boolean value
			result = sharedPrefs
					.getBoolean(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_first_load_store_packs),
							false);

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * This function will get last supported version.
	 * 
	 * @return The last supported version.
	 */
	public static Integer getSupportedVersion() {

		// 0 is returned both when no version was stored and when the read fails, so callers can't
		// tell the two apart.
		Integer result = 0;

		try {

			// Get the shared preferences.
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// get the setting.
			result = sharedPrefs
					.getInt(InstaPokerActivity.instance
							.getString(R.string.shared_pref_supported_version),
							0);

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * This function will return if the tutorial shared preference flag has been
	 * set.
	 */
	public static boolean getTutorialShown() {

		// A missing key and a failed read both come back as not shown.
		boolean result = false;

		try {

			// get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// get the tutorial shown boolean value
			result = sharedPrefs
					.getBoolean(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_tutorial_shown),
							false);

		} catch (Exception e) {

		}

		return result;

	}

	/** This function will get if the user is logged in on twitter or not. */
	public static Boolean getTwitterLoggedin() {

		// setTwitterLoggedin stores this as an int. Only exactly 1 counts as logged in, so any
		// other stored number reads as false.
		Boolean result = false;

		try {

			// Get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// Get the twitter logged in option
			result = sharedPrefs
					.getInt(InstaPokerActivity.instance
							.getString(R.string.shared_pref_settings_twitter_logged_in),
							0) == 1;

		} catch (Exception e) {

		}

		return result;
	}

	/** This function will get if twitter dialog should be shown. */
	public static Integer getTwitterShouldShow() {

		// Returns the raw stored int, written through Utils.boolToInt, instead of a Boolean, so
		// the caller decides what each value means.
		Integer result = 0;

		try {

			// Get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// Get the twitter should show option
			result = sharedPrefs
					.getInt(InstaPokerActivity.instance
							.getString(R.string.shared_pref_twitter_should_show),
							0);

		} catch (Exception e) {

		}

		return result;
	}

	/** This function will get the twitter shown shared preference. */
	public static Integer getTwitterShown() {

		// Also returns the raw int that setTwitterShown writes, with 0 for a missing key or a
		// failed read.
		Integer result = 0;

		try {

			// Get the shared preferences
			SharedPreferences sharedPrefs = InstaPokerActivity.instance
					.getSharedPreferences(
							InstaPokerActivity.instance
									.getString(R.string.shared_pref_file_name),
							Context.MODE_PRIVATE);

			// Get the twitter shown option
			result = sharedPrefs
					.getInt(InstaPokerActivity.instance
							.getString(R.string.shared_pref_twitter_shown),
							0);

		} catch (Exception e) {

		}

		return result;
	}

	/** This function will initialize the settings. */
	public static void initSettingsIfNotExist() {

		// Get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// getAll returns every key in the file, so the check is all-or-nothing: if even one
		// setting exists, none of the defaults below are written.
		Map<String, ?> valueMap = sharedPrefs.getAll();

		// If the map is empty then there aren't inited values
		if (valueMap.isEmpty()) {
			// Each setter commits on its own. If one throws partway through, the keys already
			// written leave the file non-empty, and the next call skips seeding the rest.
			setPowerTrainerNumberPacks(10);
			setTutorialShown(false);
			setMyPacksFirstLoad(true);
			setPowerTrainerUnlockedShown(false);
			setStorePacksFirstLoad(true);
			// The seeded name matches getName's default, so readers see the same text before and
			// after seeding.
			setName("Poker Player");

			// Initialize twitter values
			setTwitterShown(false);
			setTwitterShouldShow(false);

			// Initialize the settings to off.
			setFastAnimations(false);
			// setSounds also looks up the home fragment, which changes nothing when that fragment
			// isn't attached yet.
			setSounds(false);
		}

	}

	/**
	 * This function will disable and enable all of the sounds in the layout.
	 * 
	 * @param ll
	 *            : The ll to set the sounds for
	 */
	public static void setAllButtonsSounds(ViewGroup ll) {
		// A null group ends the recursion immediately.
		if (ll == null)
			return;
		int childCount = ll.getChildCount();

		// Get the sound setting
		boolean soundOn = getSounds();

		for (int index = 0; index < childCount; ++index) {
			View child = ll.getChildAt(index);
			child.setSoundEffectsEnabled(soundOn);
			// Nested groups are walked the same way, and the group view itself was already set by
			// the line above.
			if (child != null && child instanceof ViewGroup) {
				setAllButtonsSounds((ViewGroup) child);
			}
		}
	}

	/**
	 * This function will set whether or not animations are fast.
	 * 
	 * @param value
	 *            : Fast animations
	 */
	public static void setFastAnimations(Boolean value) {

		// Get the shared preferences.
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// Create the editor.
		Editor settings = sharedPrefs.edit();

		// write the setting.
		settings.putBoolean(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_settings_fast_animations),
				value);

		// save the changes.
		settings.commit();
	}

	/**
	 * This function will set the my packs first load shared preference.
	 * 
	 * @param value
	 *            : The first load value.
	 */
	public static void setMyPacksFirstLoad(Boolean value) {

		// Get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		Editor settings = sharedPrefs.edit();

		// putBoolean takes a primitive, so a null value fails on unboxing before anything is
		// written.
		settings.putBoolean(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_first_load_my_packs),
				value);

		// commit writes synchronously, so a getMyPacksFirstLoad call right after returns the new
		// value.
		settings.commit();

	}

	/**
	 * This function will set the name of the player.
	 * 
	 * @param name
	 *            : The name of the player.
	 */
	public static void setName(String name) {

		// get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// set the player name.
		Editor settings = sharedPrefs.edit();
		// The name is stored exactly as given, with no trimming or length check.
		settings.putString(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_settings_player_name),
				name);
		settings.commit();

	}

	/**
	 * This function will set the list of packs shown.
	 * 
	 * @param packs
	 *            : the list of packs shown.
	 */
	public static void setPackList(Set<String> packs) {

		// get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// set the pack list stored in the preferences.
		Editor settings = sharedPrefs.edit();
		// The given set is stored under the pack list key, which getPackList reads back.
		settings.putStringSet(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_pack_list), packs);
		settings.commit();
	}

	/**
	 * This function will set the number of packs in a power trainer.
	 * 
	 * @param value
	 *            : The number of packs in the power trainer.
	 */
	public static void setPowerTrainerNumberPacks(Integer value) {

		// get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// commit the changes.
		Editor settings = sharedPrefs.edit();
		// Written with putInt to match the getInt in getPowerTrainerNumberPacks. A null value
		// fails on unboxing.
		settings.putInt(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_settings_power_trainer_num_packs),
				value);
		settings.commit();
	}

	/**
	 * This function will set the power trainer unlocked shown shared
	 * preference.
	 * 
	 * @param value
	 *            Shown or not
	 */
	public static void setPowerTrainerUnlockedShown(Boolean value) {

		// Get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// set the power trainer unlocked shown flag.
		Editor settings = sharedPrefs.edit();
		// Stored as an int through Utils.boolToInt because getPowerTrainerUnlockedShown reads it
		// with getInt and tests for non-zero.
		settings.putInt(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_power_trainer_unlock_shown),
				Utils.boolToInt(value));
		settings.commit();
	}

	/**
	 * Sets whether sounds can be played or not.
	 * 
	 * @param value
	 *            : Should sounds be played.
	 */
	public static void setSounds(Boolean value) {

		// get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// set the sounds boolean value
		Editor settings = sharedPrefs.edit();
		settings.putBoolean(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_settings_sounds), value);
		// The new value is committed before the home fragment is told to refresh its buttons.
		settings.commit();

		// Cast the fragment
		Fragment fragment = InstaPokerActivity.instance.getFragmentManager()
				.findFragmentByTag(HomeViewController.class.getSimpleName());

		// The fragment is found by a tag equal to HomeViewController's simple class name. If no
		// such fragment is attached, only the preference changes.
		if (fragment != null && fragment instanceof HomeViewController) {
			HomeViewController homeController = (HomeViewController) fragment;

			// Set the sound for all buttons.
			homeController.setButtonsSound();
		}

	}

	/**
	 * This function will set the store packs first load shared preference.
	 * 
	 * @param value
	 *            : The first load value.
	 */
	public static void setStorePacksFirstLoad(Boolean value) {

		// get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// set the first store load boolean value
		Editor settings = sharedPrefs.edit();
		// Written as a boolean like the other first-load flag, and read back by
		// getStorePacksFirstLoad with getBoolean.
		settings.putBoolean(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_first_load_store_packs),
				value);

		// get the bool.
		Boolean bool = settings.commit();
		Map<String, ?> values = sharedPrefs.getAll();

		for (Map.Entry<String, ?> entry : values.entrySet()) {
			String message = "map_values:" + entry.getKey() + ": "
					+ entry.getValue().toString();
		}

		String error = "settings: commiting first load " + bool;

	}

	/**
	 * This function will set the last supported version.
	 * 
	 * @param value
	 *            : The last supported version.
	 */
	public static void setSupportedVersion(Integer value) {

		// Get the shared preferences.
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// create the editor.
		Editor settings = sharedPrefs.edit();

		// write the setting.
		settings.putInt(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_supported_version),
				value);

		// save the changes.
		settings.commit();
	}

	/**
	 * This function will set the tutorial shown shared preferrence flag
	 * 
	 * @param value
	 *            : True or false
	 */
	public static void setTutorialShown(Boolean value) {

		// get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// commit the changes.
		Editor settings = sharedPrefs.edit();
		settings.putBoolean(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_tutorial_shown), value);
		// getTutorialShown reads this key with getBoolean and a default of false.
		settings.commit();

	}

	/**
	 * This function will set the twitter logged in value
	 * 
	 * @param arg_value
	 *            : The value to set it to
	 */
	public static void setTwitterLoggedin(Boolean arg_value) {

		// Get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// Change the twitter logged in option
		Editor settings = sharedPrefs.edit();
		// Stored as 1 or 0 because getTwitterLoggedin compares with 1. A null argument throws on
		// unboxing when compared with true.
		settings.putInt(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_settings_twitter_logged_in),
				(arg_value == true ? 1 : 0));
		settings.commit();

	}

	/**
	 * This function will set if the twitter dialog should be shown.
	 * 
	 * @param arg_value
	 *            : The value to set.
	 */
	public static void setTwitterShouldShow(Boolean arg_value) {

		// Get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// Change the twitter should show option
		Editor settings = sharedPrefs.edit();
		// Stored as an int through Utils.boolToInt and returned unchanged by getTwitterShouldShow.
		settings.putInt(
				InstaPokerActivity.instance
						.getString(R.string.shared_pref_twitter_should_show),
				Utils.boolToInt(arg_value));
		settings.commit();
	}

	/**
	 * This function will set if the twitter dialog has been shown.
	 * 
	 * @param arg_value
	 *            : The value to set.
	 */
	public static void setTwitterShown(Boolean arg_value) {

		// Get the shared preferences
		SharedPreferences sharedPrefs = InstaPokerActivity.instance
				.getSharedPreferences(
						InstaPokerActivity.instance
								.getString(R.string.shared_pref_file_name),
						Context.MODE_PRIVATE);

		// Change the twitter shown option
		Editor settings = sharedPrefs.edit();
		// Stored as an int through Utils.boolToInt and returned unchanged by getTwitterShown.
		settings.putInt(InstaPokerActivity.instance
				.getString(R.string.shared_pref_twitter_shown),
				Utils.boolToInt(arg_value));
		settings.commit();
	}
}
