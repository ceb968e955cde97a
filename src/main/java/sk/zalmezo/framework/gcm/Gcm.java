package sk.zalmezo.framework.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class Gcm
{
	//******************************************************************************************************************
	// Consts
	//******************************************************************************************************************
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Key inside the preferences file named after ActivityFramework's simple name. It is stored
	 * together with PROPERTY_APP_VERSION.
	 */
	public final static String PROPERTY_REG_ID = "registration_id";
	public final String EXTRA_MESSAGE = "message";
	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	//******************************************************************************************************************
	// Private members
	//******************************************************************************************************************
	private static GoogleCloudMessaging gcm;
	private static String regid;

	/**
	 * Needs ActivityFramework.getActivity() to return a live activity, because both the Play
	 * Services check and the GCM instance use it. ACTION_GCM_REGISTERED is sent right away for a
	 * stored valid ID, after background registration otherwise, and never when Play Services is
	 * unavailable.
	 */
	public static void checkGCM()
	{
		//*** Check device for Play Services APK.
		ActivityFramework activityFramework = ActivityFramework.getActivity();

		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(activityFramework);
			regid = getRegistrationId(activityFramework.getApplicationContext());

			// Empty means no stored ID or an app version change. Both cases register afresh.
			if (regid.isEmpty()) {
				registerInBackground();
			}
			else
			{
				ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityFramework.ACTION_GCM_REGISTERED));
				Logger.log("GCM > Google play regid : " + regid);
			}
		}
		else
		{
			Logger.log("GCM > No valid Google Play Services APK found");
		}
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 * registration ID.
	 */
	public static String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty())
		{
			Logger.log("GCM > Registration not found");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// A missing version key reads as Integer.MIN_VALUE, which no real versionCode equals, so
		// an ID stored without a version counts as stale.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion)
		{
			Logger.log("GCM > App version changed");
			return "";
		}

		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGCMPreferences(Context context)
	{
		// The registration ID is persisted in shared preferences.
		return context.getSharedPreferences(ActivityFramework.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app's own package is always installed, so this is not expected. It surfaces as
			// an unchecked exception.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private static void registerInBackground()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String msg = "";
				ActivityFramework act = ActivityFramework.getActivity();
				try
				{
					if (gcm == null)
					{
						gcm = GoogleCloudMessaging.getInstance(act.getApplicationContext());
					}

					// Deleting the old token first makes getToken return a new token rather than a
					// cached one.
					InstanceID.getInstance(ApplicationFramework.getApplication()).deleteToken(SENDER_ID,
							"GCM");

					// getToken blocks on the network, which is why this runs in doInBackground. An
					// IOException skips storing, so the next checkGCM call registers again.
					regid = InstanceID.getInstance(ApplicationFramework.getApplication()).getToken(SENDER_ID,
							"GCM", null);

					msg = "Device registered, registration ID=" + regid;

					// Persist the regID - no need to register again.
					storeRegistrationId(act.getApplicationContext(), regid);
				}
				catch (IOException ex)
				{
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				// Sent after success and after IOException alike, so receivers cannot tell from
				// this message whether regid holds a token.
				ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityFramework.ACTION_GCM_REGISTERED));
				Logger.log("GCM > Google play regid : " + msg);
				return msg;
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId   registration ID
	 */
	private static void storeRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Logger.log("GCM > Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is tolerable because the only caller runs in
		// doInBackground.
		editor.commit();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private static boolean checkPlayServices()
	{
		ActivityFramework act = ActivityFramework.getActivity();
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				// Returns false even when the dialog is shown, so checkGCM has to run again once
				// the user resolves it. Request code 9000 comes back to the activity's
				// onActivityResult.
				GooglePlayServicesUtil.getErrorDialog(resultCode, act, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Logger.log("GCM > This device is not supported");
			}
			return false;
		}
		return true;
	}
}
