package sk.zalmezo.framework.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Locale;

import sk.zalmezo.framework.ApplicationFramework;

public class Devicer
{
	/**
	 * Initialised when the class loads, so ApplicationFramework.getApplication() must already be
	 * non-null before Devicer is first used.
	 */
	private static TelephonyManager telephonyManager = (TelephonyManager)ApplicationFramework.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

	/**
	 * Returns device IMEI number as {@code String}
	 *
	 * @return -
	 */
	@SuppressWarnings("all")
	public static String getDeviceImei()
	{
		// From M, READ_PHONE_STATE is a runtime permission. Without it this returns "Unknown"
		// instead of calling into TelephonyManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(ContextCompat.checkSelfPermission(ApplicationFramework.getApplication(), Manifest.permission.READ_PHONE_STATE) ==
				PackageManager.PERMISSION_GRANTED) {
				// getImei exists only from O, so older releases use getDeviceId.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					return telephonyManager.getImei();
				}
				else
				{
					return telephonyManager.getDeviceId();
				}
			}
			else
			{
				return "Unknown";
			}
		}
		else
		{
			return telephonyManager.getDeviceId();
		}
	}

	/**
	 * Returns device Serial Number as {@code String}
	 *
	 * @return - returns the Serial Number of current device
	 */
	public static String getDeviceSn()
	{
		String serial = "";
		try
		{
			// SystemProperties is a hidden class reached by reflection. Any failure leaves serial
			// as "".
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String)get.invoke(c, "ro.serialno");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serial;
	}

	/**
	 * Returns device unique identifier in format: IMEI_NUMBER-SERIAL_NUMBER
	 */
	public static String getDeviceId()
	{
		// For example, IMEI "123" and serial "ABC" give "123-ABC", and a denied permission gives
		// "Unknown-ABC".
		return getDeviceImei() + '-' + getDeviceSn();
	}


	/**
	 * Returns current device manufacturer and model as {@code String} in uppercase format.
	 *
	 * @return -
	 */
	public static String getManufacturerAndModel()
	{
		return Build.MANUFACTURER.toUpperCase(Locale.getDefault()) + " " +
				Build.MODEL.toUpperCase(Locale.getDefault());
	}
}
