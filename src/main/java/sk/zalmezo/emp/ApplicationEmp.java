package sk.zalmezo.emp;

import android.media.Ringtone;

import sk.zalmezo.framework.ApplicationFramework;

/**
 * Application object that, besides other things, contains application settings, version of application(debug or production) and
 * other vital informations.
 *
 */

public class ApplicationEmp extends ApplicationFramework {
	/** versio aplikacie - ladiaca verzia. */
	public static final boolean VERSION_DEBUG = true;
	/** versio aplikacie - produkcna verzia. */
	public static final boolean VERSION_PRODUCTION = false;
	
	/** Application object of this application. */
	private static ApplicationEmp application = null;
	/** Application settings. */
	private static Settings settings = new Settings();
	/** Version of application(debug or production). */
	private static boolean version = VERSION_DEBUG;
	
	/** Marks whether data is downloading or not, to not process more requests. */
	private static boolean downloading = false;	
	
	/** Version code of the application. */
	private int versionCode;
	
	public static Ringtone ringTone;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		application = this;
		
	    settings.loadLoginSettings();
	    settings.loadApplicationSettings();	    
	    
		 try {
      	   versionCode = getPackageManager().getPackageInfo(ApplicationEmp.this.getPackageName(), 0 ).versionCode;
        } catch (Exception e) {
       	   e.printStackTrace();
        }
	}
	
	/**
	 * @return Application object of this application.
	 */
	public static ApplicationEmp getApplication() {
		return application;
	}
	
	/**
	 * @return Application settings
	 */
	public static Settings getSettings() {
		if (settings==null) {
		    settings.loadLoginSettings();
		    settings.loadApplicationSettings();
		}
		
		return settings;
	}

	/**
	 * @return Version of application(debug or production).
	 */
	public static boolean isDebugVersion() {
		return version;
	}
	
	/**
	 * @return true if data is downloading
	 */
	public static boolean isDownloading() {
		return downloading;	}
	
	/**
	 * set new status for downloading data.
	 * 
	 * @param downloading new status
	 */
	public static void setDownloading(boolean downloading) {
		ApplicationEmp.downloading = downloading;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}
}
