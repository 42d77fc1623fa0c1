package net.evneza.instapoker;

import android.app.Application;
import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class InstaPokerApplication extends Application {

	public String tag = "IP-Application";
	public static Context appContext;
	public static GoogleAnalytics gaInstance;
	public static Tracker gaTracker;

    public static final Boolean isProduction = true;

    /**
     * Each URL picks its host from isProduction. FULL_PACK_BASE_URL tests the negation with the
     * branches swapped, so it resolves to the same host as the others. The production host is read
     * from the system property instapoker.server once, when the class loads.
     */
    public static final String SERVER = System.getProperty("instapoker.server", "https://service.example");
    public static final String PACK_LIST_URL = isProduction ? SERVER + "/api/v2/packs" : "https://preview.example/api/v2/packs";
    public static final String FULL_PACK_BASE_URL = !isProduction ? "https://preview.example/api/v2/packs" : SERVER + "/api/v2/packs";
    public static final String IMAGES_BASE_URL = isProduction ? SERVER + "/api/v2/" : "https://preview.example/api/v2/";
    public static final String REGISTER_BASE_URL = isProduction ? SERVER + "/api/v2/register" : "https://preview.example/api/v2/register";
    public static String supportedVersion = "1";
	
	public static Context getAppContext() {
        return appContext;
    }
	
	/**
	 * Starts google analytics instance and sets up settings
	 */
	public final void initAnalytics()
	{
		InstaPokerApplication.gaInstance = GoogleAnalytics.getInstance(this);
		InstaPokerApplication.gaTracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		// Queued hits are dispatched every 30 seconds.
		GAServiceManager.getInstance().setLocalDispatchPeriod(30);
		InstaPokerApplication.gaInstance.setDryRun(false);

	}
	
	public void onCreate() {
        super.onCreate();
        // Stored statically so getAppContext can return it without an instance. It stays null
        // until onCreate has run.
        this.appContext = getApplicationContext();
        String message = "The instapoker Application has been created with APID:" + InstaPokerApplication.getApid();
        initAnalytics();
    }
	
	/**
	 * Returns the device id, currently always empty
	 * @return device id
	 */
	public static String getApid()
	{
		return "";
	}
	
	/**
	 * How many hands must they play before we unlock the poker trainer
	 */
	public static int numberOfHandsToUnlockPowerTrainer()
	{
		return 2;
	}
	
	/**
	 * Returns our google analytics instance
	 */
	public static GoogleAnalytics getGaInstance() {
		return gaInstance;
	}

	/**
	 * Returns our google analytics tracker
	 */
	public static Tracker getGaTracker() {
		return gaTracker;
	}
}
