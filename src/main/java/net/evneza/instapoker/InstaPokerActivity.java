/*
 * Hosts every screen of the app as fragments placed in one container, and supplies the callbacks
 * that the menu, hand and trainer controllers call to move between those screens. Most pack-menu
 * entry points share one pattern: check the supported version, pick a menu type, then either run a
 * loading runnable at once or leave it in PackListDataSource's callback field while the pack list
 * is still loading. The static instance and menuType fields carry state that these runnables and
 * the static preference helpers read. onCreate sets up fonts, API arguments, image caching,
 * purchases and the home screen. onResume binds the purchase service and then loads packs;
 * onSaveInstanceState and onRestoreInstanceState trim the back stack and keep the current pack
 * across recreation.
 */
package net.evneza.instapoker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource.loadingStatus;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.controller.HandMenuViewController;
import net.evneza.instapoker.controller.HomeViewController;
import net.evneza.instapoker.controller.PackHandViewController;
import net.evneza.instapoker.controller.PackMenuViewController;
import net.evneza.instapoker.controller.StatsViewController;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.FileCache;
import net.evneza.instapoker.utils.InAppPurchaseService;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.FollowOnTwitterView;
import net.evneza.instapoker.view.HelpController;
import net.evneza.instapoker.view.PackCompletedView;
import net.evneza.instapoker.view.PackInfoView;
import net.evneza.instapoker.view.PackMenuLoadingDialog;
import net.evneza.instapoker.view.PackStoreDetailsView;
import net.evneza.instapoker.view.PopUpViewMenus;
import net.evneza.instapoker.view.PowerTrainerHandMenuView;
import net.evneza.instapoker.view.PowerTrainerPackSelectView;
import net.evneza.instapoker.view.PowerTrainerUnlockedView;
import net.evneza.instapoker.view.SettingsViewController;

/**
 * Implements four controller callback interfaces, so the controllers drive navigation by calling
 * back into this activity rather than managing fragments themselves.
 */
public class InstaPokerActivity extends Activity implements PackMenuViewController.PlayPackCallback,
		HandMenuViewController.PlayHandCallback,
		PowerTrainerPackSelectView.PowerTrainerPackSelectCallback,
		HomeViewController.HomeScreenButtonCallback {
	
	public static final Boolean DEBUGGING = false;
	
	/**
	 * Typefaces are loaded once in onCreate and shared statically, so views read these fields
	 * instead of loading the font assets again.
	 */
	public static Typeface fontLUCIDA;
	public static Typeface fontMUSEO_500;
	public static Typeface fontMUSEO_700;

	public String logTag = "IP-Activity";	

	/**
	 * Set in onCreate before anything else reads it. The static preference helpers, the loading
	 * runnables and the image disc cache all dereference it, so they may only run after onCreate.
	 */
	public static InstaPokerActivity instance = null;
	
	/**
	 * Chosen by each pack-menu entry point before a PackMenuViewController is built, then read
	 * again by showPackDetails, so the details view gets the mode of the menu that opened it.
	 */
	public static PackEntry.MenuType menuType;
	
	public static Boolean TIMING = true;
	
	// Fragment management
	public HomeViewController homeController;
	public PackMenuViewController packMenuController;
	public PackHandViewController packHandController;
	public PackStoreDetailsView packDetailsView;
	public HandMenuViewController handMenuController;
	public StatsViewController statsController;
	public SettingsViewController settingsController;
	public HelpController helpController;
	public PowerTrainerPackSelectView powerTrainerPackSelectView;
	public PowerTrainerHandMenuView powerTrainerHandMenuView;
	public PackCompletedView packCompletedView;
	public PackInfoView packInfoView;
	/**
	 * Unlike the local dialog in getBonusPacksSelected, this field is shared by the store and
	 * my-packs flows and exposed through getLoadingDialog, so the most recent flow replaces it.
	 */
	public PackMenuLoadingDialog loadingDialog = null;

	// Saved preferences for app.
	public static final String SHARED_PREFERENCES_DEFAULT = "default_prefs";	
	public static final String PREFERENCE_REGISTERED ="pref_registered";
	public static final String PREFERENCE_CURRENCY_SYMBOL ="currency_symbol";

	// Android Saved State Bundle Keys.
	public String currentPackBundleKey = "currentPack";

	// In App Purchases
	public InAppPurchaseService inAppPurchaseService;

	/**
	 * Static so callers need no activity reference; commit() writes synchronously, so the value is
	 * on disk when this returns.
	 */
	public static void setCurrencySymbol(String symbol) {
		SharedPreferences prefs = instance.getSharedPreferences(SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs .edit();
		edit.putString(PREFERENCE_CURRENCY_SYMBOL, symbol);
		edit.commit();	
	}

	/**
	 * Records a single true flag; nothing here clears it again.
	 */
	public static void setDeviceAsRegistered() {
		SharedPreferences prefs = instance.getSharedPreferences(SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREFERENCE_REGISTERED, true);
		edit.commit();
	}
	
	/**
	 * Falls back to "$" when no symbol has been stored yet.
	 */
	public String getCurrencySymbol() {
		SharedPreferences prefs = instance.getSharedPreferences(SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
		return prefs.getString(PREFERENCE_CURRENCY_SYMBOL, "$");
	}
	
	/////////////////////////////////////////////////////////////

	public final Boolean shouldUpgrade() {
		Boolean result = false;
		try {
			Integer supportedVersion = SettingsDataSource.getSupportedVersion();
			Integer currentVersion = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(),
							0).versionCode;
			if (currentVersion < supportedVersion)
				result = true;
		} catch (Exception e) {
			// Keep result as false
		}
		return result;
	}

	/**
	 * Shows a one-button popup whose Upgrade action opens the app's store listing; it is shown by
	 * every entry point that checks shouldUpgrade.
	 */
	public final void showUpgradePopup() {
		Invokable goTo = new Invokable() {
			@Override
			public void run(Object param) {
				final String appPackageName = getApplicationContext()
						.getResources().getString(R.string.package_name);
				try {
					// Tries the market: scheme first and falls back to the web store page when no
					// activity handles it. The id is read from R.string.package_name.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
			}
		};

		PopUpViewMenus pop = new PopUpViewMenus("Version Not Supported", null,
				getApplicationContext()
						.getString(R.string.upgrade_required), goTo);
		pop.addOkButton("Upgrade");
		pop.show(getFragmentManager(), "upgrade popup");
	}

	// Builds the parameter string used for API calls
	public String getAPIParams() {
		String udid = Utils.getDeviceUniqueId(this);
		String ver = "";
		try {
			ver = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName;
			ver = "ver=" + ver;
		} catch (Exception e) {
			ver = "";
		}
		return "?" + ver + "&udid=" + udid + "&key="
				+ "YOUR_API_KEY";
	}

	@Override
	public void getBonusPacksSelected() {
		if (shouldUpgrade()) {
			showUpgradePopup();
			return;
		}

		// Set before the runnable is built, because the runnable reads the static field at the
		// time it runs.
		menuType = PackEntry.MenuType.BONUS_MODE;

		final PackMenuLoadingDialog dialog = new PackMenuLoadingDialog(
				instance.getString(R.string.label_loading));
		Runnable loadPackMenu = new Runnable() {
			@Override
			public void run() {
				// On a connection error, the dialog is dismissed, even when its show is still
				// pending, then an error popup replaces the menu. Otherwise the dialog is passed to
				// PackMenuViewController, not dismissed here.
				if (PackListDataSource.packsLoaded == loadingStatus.CONNECTION_ERROR) {
					dialog.dismiss();
					PopUpViewMenus pop = new PopUpViewMenus(
							instance.getString(R.string.label_connection_error_popup_title),
							null,
							instance.getString(R.string.label_connection_error_popup_body),
							new Invokable() {
								@Override
								public void run(Object param) {
									// Do nothing
								}
							});
					pop.addOkButton();
					pop.show(getFragmentManager(), "error_popup");
				} else {

					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();

					// The loading dialog goes to the controller, which takes over dismissing it in
					// this branch.
					packMenuController = new PackMenuViewController(
							getApplicationContext(), menuType, instance, dialog);
					// Tagged with the simple class name so that showHandMenu, showPackDetails and
					// showInfoView can find and hide this fragment later.
					ft.add(R.id.fragment_container,
							packMenuController,
							PackMenuViewController.class.getSimpleName());
					ft.addToBackStack(PackMenuViewController.class
							.getSimpleName());
					ft.commit();
				}
			}
		};

		// While packs are still loading, the runnable is handed to PackListDataSource instead of
		// being run, and the dialog stays up until then. Otherwise the dialog is shown first and
		// the runnable runs at once, so the controller still gets a dialog that is showing.
		if (PackListDataSource.packsLoaded == loadingStatus.LOADING) {
			PackListDataSource.packsLoadedCallback = loadPackMenu;
			dialog.show(getFragmentManager(), "loading");
		} else {
			dialog.show(getFragmentManager(), "loading");
			loadPackMenu.run();
		}
	}

	@Override
	public void getStatsSelected() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		statsController = new StatsViewController(getApplicationContext(),
				this);
		ft.add(R.id.fragment_container, statsController);
		ft.addToBackStack(StatsViewController.class.getSimpleName());
		ft.commit();
	}

	@Override
	public void showSettingsSelected() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		settingsController = new SettingsViewController(getApplicationContext(),
				this);
		ft.add(R.id.fragment_container, settingsController);
		ft.addToBackStack(SettingsDataSource.class
				.getSimpleName());
		ft.commit();
	}

	// launch wrapper method
	@Override
	public void getHandPacksSelected(Boolean bonus) {
		if (shouldUpgrade()) {
			showUpgradePopup();
			return;
		}
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		menuType = PackEntry.MenuType.STORE_MODE;
		loadingDialog = new PackMenuLoadingDialog(instance.getString(R.string.label_loading));
		Runnable loadPackMenu = new Runnable() {
			@Override
			public void run() {
				if (PackListDataSource.packsLoaded == loadingStatus.CONNECTION_ERROR) {
					loadingDialog.dismiss();
					PopUpViewMenus pop = new PopUpViewMenus(
							instance.getString(R.string.label_connection_error_popup_title),
							null,
							instance.getString(R.string.label_connection_error_popup_body),
							new Invokable() {
								@Override
								public void run(Object param) {
									// Do nothing
								}
							});
					pop.addOkButton();
					pop.show(getFragmentManager(), "error_popup");
				} else {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					packMenuController = new PackMenuViewController(getApplicationContext(),
						menuType, instance, loadingDialog);
					ft.add(R.id.fragment_container, packMenuController,
						PackMenuViewController.class.getSimpleName());
					ft.addToBackStack(PackMenuViewController.class.getSimpleName());
					ft.commit();
				}
			}
		};

		// Same deferral rule as the bonus flow: defer while LOADING, otherwise show the dialog and
		// build the menu immediately.
		if (PackListDataSource.packsLoaded == loadingStatus.LOADING) {
			PackListDataSource.packsLoadedCallback = loadPackMenu;
			loadingDialog.show(getFragmentManager(), "loading");
		} else {
			loadingDialog.show(getFragmentManager(), "loading");
			loadPackMenu.run();
		}
	}

	@Override
	public void showHandMenu(HandEntry.HandMode handMode) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		handMenuController = new HandMenuViewController(getApplicationContext(),
				handMode, this);
		
		// Hide the packMenuView::
		Fragment fragment = fm.findFragmentByTag(PackMenuViewController.class.getSimpleName());
		ft.hide(fragment);
				
		ft.add(R.id.fragment_container, handMenuController,
				HandMenuViewController.class.getSimpleName());
		ft.addToBackStack(HandMenuViewController.class.getSimpleName());
		ft.commit();
	}

	// Launches hand from the hand menu
	@Override
	public void playCurrentHand(HandEntry.HandMode handMode) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		packHandController = new PackHandViewController(getApplicationContext(),
				this, handMode, this);
		ft.add(R.id.fragment_container, packHandController,
				PackHandViewController.class.getSimpleName());
		ft.addToBackStack(PackHandViewController.class.getSimpleName());
		ft.commit();
	}

	@Override
	public void playNowSelected() {
		if (shouldUpgrade()) {
			showUpgradePopup();
			return;
		}

		menuType = PackEntry.MenuType.MY_PACKS_MODE;
		loadingDialog = new PackMenuLoadingDialog(instance.getString(R.string.label_loading));
		Runnable launchMyPacks = new Runnable() {
			@Override
			public void run() {
				// Guarded because on the immediate path the dialog was never shown; only the
				// deferred path shows it first.
				if (loadingDialog.isVisible()) {
					loadingDialog.dismiss();
				}

				Invokable goToMyPacks = new Invokable() {
					@Override
					public void run(Object param) {
						if (PackListDataSource.packsLoaded == loadingStatus.CONNECTION_ERROR) {
							PopUpViewMenus pop = new PopUpViewMenus(
									instance.getString(R.string.label_connection_error_popup_title),
									null,
									instance.getString(R.string.label_connection_error_popup_body),
									new Invokable() {
										@Override
										public void run(Object param) {
											// Do nothing
										}
									});
							pop.addOkButton();
							pop.show(getFragmentManager(), "error_popup");
						} else {

							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							packMenuController = new PackMenuViewController(
									getApplicationContext(), menuType, instance,
									loadingDialog);
							ft.add(R.id.fragment_container, packMenuController,
									PackMenuViewController.class.getSimpleName());
							ft.addToBackStack(PackMenuViewController.class
									.getSimpleName());
							ft.commit();
						}
					}
				};

				// The follow screen appears only when the setting asks for it (1) and it has not
				// been shown yet (0). Any other pair of values goes straight to the menu.
				Boolean shouldShowFollow = false;
				if (SettingsDataSource.getTwitterShouldShow()==1 && 
					SettingsDataSource.getTwitterShown() == 0) {
					shouldShowFollow = true;
				}

				if (shouldShowFollow) {
					FollowOnTwitterView followOnTwitter = new FollowOnTwitterView(
							goToMyPacks);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.fragment_container, followOnTwitter,
							FollowOnTwitterView.class.getSimpleName());
					ft.addToBackStack(FollowOnTwitterView.class.getSimpleName());
					ft.commit();
				} else {
					goToMyPacks.run(null);
				}
			}
		};

		// Unlike the other entry points, the immediate path here shows no dialog before running
		// the runnable.
		if (PackListDataSource.packsLoaded == loadingStatus.LOADING) {
			PackListDataSource.packsLoadedCallback = launchMyPacks;
			loadingDialog.show(getFragmentManager(), "loading");
		} else {
			// packs already loaded
			launchMyPacks.run();
		}
	}

	@Override
	public void powerTrainerSelected() {
		if (shouldUpgrade()) {
			showUpgradePopup();
			return;
		}

		final PackMenuLoadingDialog dialog = new PackMenuLoadingDialog(
				instance.getString(R.string.label_loading));
		Runnable loadPowerTrainer = new Runnable() {
			@Override
			public void run() {
				if (dialog.isVisible()) {
					dialog.dismiss();
				}

				PackListDataSource packListDataSource = new PackListDataSource(
						instance);
				// Looks the pack up in the database by the upper-cased trainer web name; a null
				// result means no trainer pack is stored yet.
				PackModel currentPack = packListDataSource
						.getPackModelFromWebNameFromDatabase(instance.getString(
								R.string.power_trainer_web_name).toUpperCase());

				// Stores the pack and its hands in PackListDataSource's static current-pack state
				// before building the menu, so screens opened from it see the same pack.
				if (currentPack != null) {
					// Set the PackEntry in PackListDataSource
					PackListDataSource.setCurrentPackEntry(currentPack);
					// Query DB for corresponding hands and store them in
					// packListDataSource
					PackHandDataSource packHandDataSource = new PackHandDataSource(
							instance);
					ArrayList<HandMenuEntry> currentHandMenuEntries = packHandDataSource
							.getHandEntriesForPackId(currentPack.getId());

					PackListDataSource.setCurrentHandEntries(currentHandMenuEntries);
					// Show the Hand Menu for current PackId;
					showPowerTrainerHandMenu(currentPack, currentHandMenuEntries, false);
				} else {
					if (PackListDataSource.packsLoaded == loadingStatus.CONNECTION_ERROR) {
						PopUpViewMenus pop = new PopUpViewMenus(
								instance.getString(R.string.label_connection_error_popup_title),
								null,
								instance.getString(R.string.label_connection_error_popup_body),
								new Invokable() {
									@Override
									public void run(Object param) {
										// Do nothing
									}
								});
						pop.addOkButton();
						pop.show(getFragmentManager(), "error_popup");
					} else {
						PackListDataSource dataSource = new PackListDataSource(instance);
						dataSource.getCountOfCompletedPacks();
						// Below the unlock threshold, only an information popup is shown. For
						// example, 3 completed packs against a threshold of 5 gives the
						// not-available message. At or above it, the popup offers Cancel and OK,
						// and OK runs showPowerTrainer.
						if (new PackListDataSource(instance)
								.getCountOfCompletedPacks() < InstaPokerApplication
								.numberOfHandsToUnlockPowerTrainer()) {
							PopUpViewMenus pop = new PopUpViewMenus(
									"What's Power Trainer?",
									null,
									instance.getString(R.string.power_trainer_not_avalible));
							pop.addOkButton();
							pop.show(getFragmentManager(), "power_popup");
						} else {
							Invokable goToPowerTrainer = new Invokable() {
								@Override
								public void run(Object param) {
									// Bring the fragment for the packSelectView
									showPowerTrainer();
								}
							};
							PopUpViewMenus pop = new PopUpViewMenus(
									"What's Power Trainer?",
									null,
									getApplicationContext()
											.getString(
													R.string.power_trainer_avalible),
									goToPowerTrainer);
							pop.addCancelButton();
							pop.addOkButton();
							pop.show(getFragmentManager(), "popup");
						}
					}
				}
			}
		};

		// While packs load, the runnable is deferred with the dialog shown; otherwise it runs at
		// once with no dialog.
		if (PackListDataSource.packsLoaded == loadingStatus.LOADING) {
			PackListDataSource.packsLoadedCallback = loadPowerTrainer;
			dialog.show(getFragmentManager(), "loading");
		} else {
			loadPowerTrainer.run();
		}
	}

	@Override
	public void showHelpSelected() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		helpController = new HelpController(getApplicationContext(), this);
		ft.add(R.id.fragment_container, helpController);
		ft.addToBackStack(HelpController.class.getSimpleName());
		ft.commit();
	}

	/**
	 * Reuses the stored trainer pack only if its hand count equals the configured number. A stored
	 * pack with another count, for example 15 hands when the setting is 20, is removed by web name
	 * and the selection view is shown so a new one can be built.
	 */
	public void showPowerTrainer() {
		PackListDataSource packListDataSource = new PackListDataSource(
				instance);
		PackModel currentPack = packListDataSource
				.getPackModelFromWebName(instance.getString(
						R.string.power_trainer_web_name)
						);

		// The pack exists with the expected number of hands, so use it.
		if (currentPack != null && currentPack.getNumberOfHands() == SettingsDataSource.getPowerTrainerNumberPacks() ) {
			PackListDataSource.setCurrentPackEntry(currentPack);
			PackHandDataSource packHandDataSource = new PackHandDataSource(
					instance);
			PackListDataSource.setCurrentHandEntries(packHandDataSource
					.getHandEntriesForPackId(currentPack.getId()));
			// Reads the hands back from PackListDataSource, the same list that was stored just
			// above.
			showPowerTrainerHandMenu(currentPack, PackListDataSource.getCurrentHandEntries(), false);
		} else {
			// There is a pack that exists but has the wrong number of hands, so delete it.
			if(currentPack != null && currentPack.getNumberOfHands() != SettingsDataSource.getPowerTrainerNumberPacks() ) {
				new PackListDataSource(instance).removePackByWebName(currentPack.getWebName());
			}
			
			// Show the pack selection view
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			powerTrainerPackSelectView = new PowerTrainerPackSelectView(
					getApplicationContext(), this);
			ft.add(R.id.fragment_container, powerTrainerPackSelectView);
			ft.addToBackStack(PowerTrainerPackSelectView.class.getSimpleName());
			ft.commit();
		}
	}

	@Override
	public void showPowerTrainerHandMenu(PackModel pack,
			List<HandMenuEntry> handMenuEntries, Boolean newSession) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		powerTrainerHandMenuView = new PowerTrainerHandMenuView(
				getApplicationContext(), this, pack, handMenuEntries, newSession);
		ft.add(R.id.fragment_container, powerTrainerHandMenuView);
		ft.addToBackStack(PowerTrainerHandMenuView.class.getSimpleName());
		ft.commit();
	}

	@Override
	public void showPackDetails() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		packDetailsView = new PackStoreDetailsView(getApplicationContext(),
				this, menuType);

		Fragment fragment = fm.findFragmentByTag(PackMenuViewController.class.getSimpleName());
		ft.hide(fragment);

		ft.add(R.id.fragment_container, packDetailsView);
		ft.addToBackStack(PackStoreDetailsView.class.getSimpleName());
		ft.commit();
	}

	@Override
	public void showInfoView() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		packInfoView = new PackInfoView(getApplicationContext(), this);
		
		Fragment fragment = fm.findFragmentByTag(PackMenuViewController.class.getSimpleName());
		ft.hide(fragment);

		FragmentTransaction beginTransaction = fm
				.beginTransaction();
		beginTransaction.add(R.id.fragment_container, packInfoView);
		beginTransaction.addToBackStack(PackInfoView.class.getSimpleName());
		beginTransaction.commit();
	}
	
	@Override
	public void resetHands(HandEntry.HandMode handMode) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		handMenuController = new HandMenuViewController(getApplicationContext(),
				handMode, this);
		ft.replace(R.id.fragment_container, handMenuController);
		ft.addToBackStack(HandMenuViewController.class.getSimpleName());
		ft.commit();
	}

	// Launch wrapper method
	public void showPowerTrainerUnlocked() {
		PowerTrainerUnlockedView unlocked = new PowerTrainerUnlockedView();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(PowerTrainerUnlockedView.class.getSimpleName());
		ft.add(R.id.fragment_container, unlocked,
				PowerTrainerUnlockedView.class.getSimpleName());
		ft.commit();
	}

	public InAppPurchaseService getInAppPurchaseService() {
		return inAppPurchaseService;
	}

	// Shows the pack completed view
	public void showPackFinishedFragment() {

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		packCompletedView = new PackCompletedView(this, this);
		ft.add(R.id.fragment_container, packCompletedView);
		ft.addToBackStack(PackCompletedView.class.getSimpleName());
		ft.commit();
	}

	/**
	 * Only the purchase request code is handled: the intent and result code go to the purchase
	 * service. Other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase request code
		if (requestCode == InAppPurchaseService.IN_APP_PURCHASE_RESULT_CODE) {
			inAppPurchaseService.onPurchaseResult(data, resultCode);
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics for Flurry
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_key));

		instance = this;

		InstaPokerActivity.fontLUCIDA = Typeface.createFromAsset(getAssets(),
				"fonts/LucidaSans-Demi.ttf");
		InstaPokerActivity.fontMUSEO_500 = Typeface.createFromAsset(
				InstaPokerActivity.instance.getAssets(),
				"fonts/MuseoSlab-500.otf");
		InstaPokerActivity.fontMUSEO_700 = Typeface.createFromAsset(
				InstaPokerActivity.instance.getAssets(),
				"fonts/MuseoSlab-700.otf");

		// Setup API stuff
		setupAPIArgs();
		registerDeviceWithServer();
		setContentView(R.layout.instapokeractivity_fullscreen);

		// In App Purchases
		if (inAppPurchaseService == null) {
			inAppPurchaseService = new InAppPurchaseService(this);
		}
		inAppPurchaseService.bindService();

		// Initialize ImageLoader with configuration
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.delayBeforeLoading(100)
		.showStubImage(R.drawable.loading_pack)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		// Routes the image loader's disc cache through FileCache. put decodes the downloaded file
		// and stores nothing when decoding returns null.
		DiscCacheAware diskCacheAware = new DiscCacheAware() {
			@Override
			public void put(String imageUri, File imageFile) {
				Bitmap bitmap = Utils.decodeBitmap(imageFile);
				if (bitmap != null) {
					FileCache fileCache = new FileCache(instance);
					fileCache.putFile(bitmap, imageUri);
				}
			}

			@Override
			public void clear() { // Clears cache
				FileCache fileCache = new FileCache(instance);
				fileCache.clear();
			}

			@Override
			public File get(String imageUri) {
				FileCache fileCache = new FileCache(instance);
				return fileCache.getFile(imageUri);
			}
		};

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
		.threadPoolSize(21)
		.discCache(diskCacheAware)
		.defaultDisplayImageOptions(options)
		.build();

		// The image loader is a process-wide singleton, so it is set up here once the
		// configuration is complete.
		ImageLoader.getInstance().init(config);	
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Initialize DB settings
		SettingsDataSource.initSettingsIfNotExist();
		homeController = new HomeViewController(getApplicationContext(), this);
		// The home fragment is added without a back-stack entry, so it stays as the base screen
		// under every later transaction.
		ft.add(R.id.fragment_container, homeController, HomeViewController.class.getSimpleName());

		ft.commit();

		// Show an in-app message passed in the intent extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String messages = extras.getString("IN-APP-MSG");
			if (messages != null) {
				PopUpViewMenus pop = new PopUpViewMenus("Insta Poker Coach", null, messages);
				pop.addOkButton();
				pop.show(getFragmentManager(), "power_popup");
			}
		}

		// Marks the custom dimension as ACTIVE before sending the app-view hit, so the hit carries
		// it.
		InstaPokerApplication.getGaTracker().set("&cd", "ACTIVE");
		// Send an app view hit
		InstaPokerApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume() {
		super.onResume();

		(new Thread() {
			@Override
			public void run() {
				int count = 0;

				// Wait for the purchase service to bind before loading the pack list,
				// retrying the bind once a second up to 10 times
				while (inAppPurchaseService.service == null && count < 10) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							inAppPurchaseService.bindService();
						}
					});
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						// Ignore interruption and retry
					}

					count++;
				}

				// Posted to the main looper because loadPacksAsync is started from the UI thread,
				// as in the other calls on this activity.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							PackListDataSource packListDataSource = new PackListDataSource(
									instance);
							packListDataSource.loadPacksAsync();
						} catch (Exception e) {
							// Ignore pack loading errors
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {  // lifecycle onPause() -> onSaveInstanceState()
		super.onSaveInstanceState(outState);

		try {
			outState.putString(currentPackBundleKey, PackListDataSource
					.getCurrentPackEntry().getWebName());
			

			FragmentManager fm = getFragmentManager();

			// Pop the back stack down to its bottom entry, and clear it unless that is the hand view
			if (fm.getBackStackEntryCount() > 0) {
				for (int idx = 0, count = getFragmentManager()
						.getBackStackEntryCount(); idx < count - 1; idx++) {
					getFragmentManager().popBackStackImmediate();
				}
				String topFragmentTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
				if (!topFragmentTag.equals(PackHandViewController.class.getSimpleName())) {
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		} catch(Exception e) {
			// Ignore errors
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) { // lifecycle onCreate() -> onRestoreInstanceState()
		super.onRestoreInstanceState(savedInstanceState);

		PackListDataSource.setCurrentPackEntry(new PackListDataSource(instance)
		.getPackModelFromWebNameFromDatabase(savedInstanceState
				.getString(currentPackBundleKey)));
	
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			for (int idx = 0, count = getFragmentManager().getBackStackEntryCount(); idx < count - 1; idx++) {
				getFragmentManager().popBackStackImmediate();
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop(); 
		FlurryAgent.onEndSession(this);
		if (inAppPurchaseService != null) {
			inAppPurchaseService.unbindService();
		}
	}

	// Getters & Setters
	public int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public PackMenuLoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * Registration runs asynchronously in ApiController, so onCreate continues without waiting for
	 * it.
	 */
	public void registerDeviceWithServer()
	{
		ApiController.registerDeviceAsync();
	}

	/**
	 * Passes the query string from getAPIParams to ApiController; onCreate calls this before
	 * registerDeviceWithServer.
	 */
	public void setupAPIArgs() {
		ApiController.setDownloadArgs(getAPIParams());
	}
}
