package sk.zalmezo.framework;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import sk.zalmezo.framework.helpers.Logger;

/**
 * Keeps the application instance and the Google Analytics tracker in static fields for app-wide
 * tracking.
 */
public class ApplicationFramework extends Application {

	private static final boolean DEBUG_MODE = true; // not android default debug mode nastavenie

	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	/**
	 * Must be set before onCreate runs. Otherwise no tracker is created and every track call does
	 * nothing.
	 */
	private static String trackerId;
    private static ApplicationFramework application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        Logger.log("Creating application "+getClass().getSimpleName());
		
		analytics = GoogleAnalytics.getInstance(this);
		if (trackerId!=null) {
			Logger.log("Setting Google analytics tracker : "+ trackerId);
			tracker = analytics.newTracker(trackerId);

			//automatic reports
	        tracker.enableExceptionReporting(true);

			// The interval is in seconds, so queued hits are sent every 15 seconds.
			GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(15);
		}
    }
    
    public static ApplicationFramework getApplication(){
    	return application;
    }
    
    public int getVersionCode(){
    	// Stays 0 when the package info lookup fails.
    	int versionCode = 0;
    	try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return versionCode;
    }

	public static String getTrackerId() {
		return trackerId;
	}

	public static void setTrackerId(String trackerId) {
		ApplicationFramework.trackerId = trackerId;
	}

	/**
	 * Odosiela do google analytics informacie ze sa nastavil screen
	 * @param screenName nazov screenu
	 */
	public static void trackScreen(String screenName){
		if (tracker!=null) {
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	/**
	 * Posiela google analytic spravu o akcii pre danu kategoriu
	 * @param category kategoria
	 * @param action akcia
	 */
	public static void trackAction(String category, String action){
		if (tracker!=null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
		}
	}

	/**
	 * Meranie rychlosti aplikacie
	 * @param category kategoria
	 * @param variable merana premenna
	 * @param time namerany cas
	 */
	public static void trackSpeed(String category, String variable, long time){
		if (tracker!=null) {
			Logger.log("Sending speed... " + time);
			// Every timing hit carries the fixed label "test".
			tracker.send(new HitBuilders.TimingBuilder()
					.setCategory(category)
					.setValue(time)
					.setVariable(variable)
					.setLabel("test")
					.build());
		}
	}

	/**
	 * Ci je aplikacia v debug mode
	 * @return true v debug mode
	 */
	public static boolean isDebugMode(){
		return DEBUG_MODE;
	}
}
