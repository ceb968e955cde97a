/*
 * Stateless static utilities. They read telephony, network and display data, format dates, clean
 * text for hand-built JSON, start services with extras keyed by Constants, convert numbers to and
 * from big-endian bytes, and build SHA-1 hex strings. Methods that take no Context get one from
 * ApplicationEmp.getApplication(), so they need the application object to exist. The byte
 * converters are built to pair up: getBytesAsLong(getLongAsBytes(x)) gives x back.
 */
package sk.zalmezo.emp.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import sk.zalmezo.emp.ApplicationEmp;

public class Helper 
{
  public static final int MINIMUM_FREE_DISC_SPACE_IN_PERCENT = 20;
  /**
   * Format selectors for getDateAsText; any value other than FORMAT_DATE_TEXT_SAFE gives the
   * "nice" pattern.
   */
  public static final int FORMAT_DATE_TEXT_NICE = 0;
  public static final int FORMAT_DATE_TEXT_SAFE = 1;
  

  public static String getImei()
  {
    // On Android, getDeviceId needs the phone-state permission.
    return ((TelephonyManager) ApplicationEmp.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
  }
  
  public static String getTextAfterLastDivider(String text, String divider)
  {
    if (text == null || divider == null)
      return text;
    // The cut starts one character past the match, which suits a one-character divider. "a.b.c"
    // with "." gives "c". A null argument or no match returns text unchanged.
    int pos = text.lastIndexOf(divider);
    if (pos >= 0)
      return text.substring(pos + 1);
    return text;
  }
//********************************************
  public static boolean intentHasParameter (Intent i, String paramName)
  {
    // A null intent counts as having no extras.
    if (i == null)
      return false;
    if (i.hasExtra(paramName))
      return true;
    else
      return false;
  }
//********************************************
  public static boolean intentHasParameterAction (Intent i)
  {
    return intentHasParameter(i,Constants.INTENT_PARAMETER_ACTION);
  }
//********************************************
  public static boolean intentHasParameterText (Intent i)
  {
    return intentHasParameter(i,Constants.INTENT_PARAMETER_TEXT);
  }
//********************************************
  public static String getDateAsText(long timeInMilis, int format)
  {
    Calendar calendar = Calendar.getInstance(Locale.getDefault());
    calendar.setTimeInMillis(timeInMilis);
    // Output is always formatted in GMT, whatever the device time zone is. For example, 0 ms gives
    // "01.01.1970 00:00", or "19700101_000000" with FORMAT_DATE_TEXT_SAFE.
    String strDateFormat = "dd.MM.yyyy HH:mm";
    if (format == FORMAT_DATE_TEXT_SAFE)
      strDateFormat = "yyyyMMdd_HHmmss";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat, Locale.getDefault());
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    return simpleDateFormat.format(calendar.getTime());    
  }
//**********************************************
  public static String getTextForJson(String text)
  {
    // Replaces double quote with U+2033 and apostrophe with U+00B4. It also turns backslash into
    // slash and NUL into '#'. The result can then sit between quotes in JSON built by string
    // concatenation. Null text throws.
    return text.replace('"', '\u2033').replace('\'', '\u00b4').replace('\\', '/').replace('\0', '#');
  }
//********************************************
  public static void startService(Context context, Class<?> serviceClass,int action, int messageCategory)
  {
    // Each startService overload builds an explicit Intent and always puts the action under
    // INTENT_PARAMETER_ACTION. Overloads without a Context parameter use the application object.
    Intent i = new Intent(context, serviceClass);
    i.putExtra(Constants.INTENT_PARAMETER_ACTION, action);
    i.putExtra(Constants.INTENT_PARAMETER_TYPE, messageCategory);
    context.startService(i);
  }
//********************************************
  public static void startService(Class<?> serviceClass,int action)
  {
    Context context = ApplicationEmp.getApplication();
    Intent i = new Intent(context, serviceClass);
    i.putExtra(Constants.INTENT_PARAMETER_ACTION, action);
    context.startService(i);
  }  
//********************************************
  public static void startService(Class<?> serviceClass,int action, String text)
  {
    ApplicationEmp application = ApplicationEmp.getApplication();
    Intent i = new Intent(application, serviceClass);
    i.putExtra(Constants.INTENT_PARAMETER_ACTION, action);
    i.putExtra(Constants.INTENT_PARAMETER_TEXT, text);
    application.startService(i);
  }
//********************************************
  public static void startService(Class<?> serviceClass,int action, String text, int messageCategory )
  {
    ApplicationEmp application = ApplicationEmp.getApplication();
    Intent i = new Intent(application, serviceClass);
    i.putExtra(Constants.INTENT_PARAMETER_ACTION, action);
    i.putExtra(Constants.INTENT_PARAMETER_TEXT, text);
    i.putExtra(Constants.INTENT_PARAMETER_TYPE, messageCategory);
    application.startService(i);
  }
//********************************************
  public static void startService(Context context, Class<?> serviceClass,int action, Location lastLocation, boolean noAdvert)
  {
    Intent i = new Intent(context, serviceClass);
    i.putExtra(Constants.INTENT_PARAMETER_ACTION, action);
    i.putExtra(Constants.INTENT_PARAMETER_LOCATION, lastLocation);
    // noAdvert is stored under the same status key that startService(Class, int, boolean) uses.
    i.putExtra(Constants.INTENT_PARAMETER_STATUS, noAdvert);
    context.startService(i);
  }
//********************************************
  public static void startService(Class<?> serviceClass,int action, Class<?> activityClass)
  {
    ApplicationEmp application = ApplicationEmp.getApplication();
    Intent i = new Intent(application, serviceClass);
    i.putExtra(Constants.INTENT_PARAMETER_ACTION, action);
    // A Class is Serializable, so it travels as a serializable extra.
    i.putExtra(Constants.INTENT_PARAMETER_CLASS, activityClass);
    application.startService(i);
  }
//********************************************
  public static void startService(Class<?> serviceClass, int action, boolean status)
  {
    ApplicationEmp application = ApplicationEmp.getApplication();
    Intent i = new Intent(application, serviceClass);
    i.putExtra(Constants.INTENT_PARAMETER_ACTION, action);
    i.putExtra(Constants.INTENT_PARAMETER_STATUS, status);
    application.startService(i);
  }

//****************************************************************************  
  public static byte[] getLongAsBytes(long l) 
  {
    // Always 8 bytes, most significant first; 1 becomes 00 00 00 00 00 00 00 01.
    ByteBuffer buffer = ByteBuffer.allocate(8);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putLong(l);
    return buffer.array();    
  }
//****************************************************************************
  public static byte[] getIntegerAsBytes(int n) 
  {
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.order(ByteOrder.BIG_ENDIAN);
    // The absolute put at index 0 fills the whole 4-byte array; 258 becomes 00 00 01 02.
    buffer.putInt(0, n);
    return buffer.array();    
  }  
//****************************************************************************
  public static long getBytesAsLong(byte[] b) 
  {
    try
    {    
      // A fresh ByteBuffer is big-endian, matching getLongAsBytes. Null input, or more than 8
      // bytes, throws and returns -1. Fewer than 8 bytes leaves too little after flip, so getLong
      // underflows and also returns -1. A real value of -1 cannot be told apart from these
      // failures.
      ByteBuffer buffer = ByteBuffer.allocate(8);
      buffer.put(b);
      buffer.flip();
      return buffer.getLong();
    }
    catch(Exception e)
    {
      return -1l;
    }
  }
//****************************************************************************
  public static int getBytesAsInt(byte[] b) 
  {
    try
    {    
      ByteBuffer buffer = ByteBuffer.allocate(4);
      buffer.put(b);
      buffer.flip();
      return buffer.getInt();
    }
    catch(Exception e)
    {
      return -1;
    }
  }  
//****************************************************************************
  public static float getBytesAsFloat(byte[] b) 
  {
    try
    {
      // Works like getBytesAsLong with 4 bytes; a failure returns -1.0f.
      ByteBuffer buffer = ByteBuffer.allocate(4);
      buffer.put(b);
      buffer.flip();
      return buffer.getFloat();
    }
    catch(Exception e)
    {
      return -1;
    }
  }    
//****************************************************************************
  public static short getBytesAsShort(byte[] b) 
  {
    try
    {    
      // Needs exactly 2 bytes; any other length or null returns -1.
      ByteBuffer buffer = ByteBuffer.allocate(2);
      buffer.put(b);
      buffer.flip();
      return buffer.getShort();
    }
    catch(Exception e)
    {
      return -1;
    }
  }    
  
//***********************************************************************************
  public static boolean isNetworkRoaming() 
  {
    return ((TelephonyManager) ApplicationEmp.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming();
  }
//**********************************************************************************
  public static long getCurrentTimeInSeconds()
  {
    // Integer division drops the milliseconds, so 1999 ms gives 1 s.
    return (System.currentTimeMillis() / 1000L);
  }
//****************************************************************************
  public static int convertDpToPixels(int dip)
  {
    Resources r = ApplicationEmp.getApplication().getResources();
    // applyDimension returns a float and the cast truncates it. For example, 3 dp at density 1.5
    // gives 4.5, which becomes 4.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip, r.getDisplayMetrics());
  }  

//**********************************************************************************
  public static boolean isNetworkAvailable() 
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationEmp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Returns null when there is no active network, which counts as unavailable here.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) 
    {
      return true;
    }
    return false;
  }
//******************************************************************************
// vrati kompresnu hash hodnotu

  public static String getSha1(String toEncrypt)
  {
    // Stays "" if the digest fails, including when toEncrypt is null.
    String sha1 = "";
    try
    {
 
      MessageDigest crypt = MessageDigest.getInstance("SHA1");
      crypt.reset();
      // getBytes() uses the platform default charset, so non-ASCII input hashes as the device
      // encodes it.
      crypt.update(toEncrypt.getBytes());
      byte[] digest = crypt.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < digest.length; i++)
      {
        // Adding 0x100 and dropping the first digit pads to two hex digits. Byte 0x0a becomes
        // "10a", then "0a", so the result is 40 lowercase hex characters.
        hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
      }
      sha1 = hexString.toString();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    return sha1;
  }
//**********************************************************************************
  public static byte getBit(int ordNumber)
  {
    // ordNumber 0..6 gives one positive bit. 7 gives -128 after the byte cast, and 8 through 31
    // give 0.
    return (byte) (1 << ordNumber);
  }
}
