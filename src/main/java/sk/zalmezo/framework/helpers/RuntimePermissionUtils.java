/*
 * Checks Android runtime permissions and, in the check* methods, asks the user for any that are
 * missing. checkPermissions does the shared work: on API 23 and above it collects the permissions
 * not yet granted and passes only those to ActivityCompat.requestPermissions under a RequestCode
 * ordinal. Below API 23 every check passes at once. The is*Granted methods only query and never
 * prompt. The user's answer arrives later in the activity's permission-result callback, and
 * checkGrantedResult turns that callback's code and results back into a RequestCode and a single
 * granted flag.
 */
package sk.zalmezo.framework.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class RuntimePermissionUtils {

    /**
     * The ordinals serve as request codes: INITIAL=0, SMS=1, CONTACT=2, LOCATION=3, STORAGE=4,
     * READ_PHONE=5, UNKNOWN=6. Reordering the entries changes the codes that are sent, so
     * checkGrantedResult would decode replies to the wrong constant.
     */
    public static enum RequestCode{INITIAL, SMS, CONTACT, LOCATION, STORAGE, READ_PHONE, UNKNOWN}

    /**
     * Returns true when nothing has to be asked. False means a system dialog was started and the
     * answer comes back asynchronously. For example, passing READ_SMS and READ_CONTACTS when only
     * READ_SMS is granted requests just READ_CONTACTS and returns false. With zero permissions, or
     * below API 23, the method goes straight to true.
     */
    public static boolean checkPermissions(Activity context, int wishCode, String... permisssions) {
        if(needCheckRuntimePermission() && permisssions.length > 0) {
            ArrayList<String> requestedPermissions = new ArrayList<String>();
            Logger.log("Start check " + permisssions.length + " permission/s");
            for(String permission: permisssions) {
                boolean isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                Logger.log("Check " + permission + ": " + isGranted);
                if(!isGranted) {
                    requestedPermissions.add(permission);
                }
            }

            if(requestedPermissions.size() > 0) {
                // Only the denied subset is requested, so permissions that are already granted do
                // not show up in the dialog again.
                ActivityCompat.requestPermissions(context, requestedPermissions.toArray(new String[requestedPermissions.size()]), wishCode);
                Logger.log("Check permission/s: " + requestedPermissions.toString() + ": " + false);
                return false;
            }
        }

        Logger.log("Check permission/s: " + permisssions.toString() + ": " + true);
        return true;
    }

    public static boolean checkAllMSMPermissions(Activity context) {
        // Uses INITIAL, so the reply decodes as INITIAL whichever of the five permissions were
        // actually missing.
        return checkPermissions(context, RequestCode.INITIAL.ordinal(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkAllTMTPermissions(Activity context) {
        // Also sends INITIAL, so a reply to this call looks the same to checkGrantedResult as a
        // reply to checkAllMSMPermissions.
        return checkPermissions(context, RequestCode.INITIAL.ordinal(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkReadPhoneStatePermission(Activity context) {
        return checkPermissions(context, RequestCode.READ_PHONE.ordinal(), Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkReadSmsPermission(Activity context) {
        return checkPermissions(context, RequestCode.SMS.ordinal(), Manifest.permission.READ_SMS);
    }

    public static boolean checkContactPermission(Activity context) {
        // Requests read and write together; isContanctPermissionGranted likewise needs both before
        // it reports true.
        return checkPermissions(context, RequestCode.CONTACT.ordinal(), Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    public static boolean checkLocationPermission(Activity context) {
        return checkPermissions(context, RequestCode.LOCATION.ordinal(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkWriteStoragePermission(Activity context) {
        return checkPermissions(context, RequestCode.STORAGE.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkStoragePermission(Activity context) {
        // Uses the same STORAGE code as checkWriteStoragePermission, so the decoded result cannot
        // tell the two requests apart.
        return checkPermissions(context, RequestCode.STORAGE.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Takes a plain Context because it only queries and never shows a dialog; below API 23 it logs
     * and reports granted.
     */
    public static boolean isReadSMSPermissionGranted(Context context) {
        if(!needCheckRuntimePermission()){
            Logger.log("Check isReadSmsPermission - NO NEED CHECK");
            return true;
        }

        boolean isGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        Logger.log("Check isReadSmsPermission - " + isGranted);
        return isGranted;
    }

    public static boolean isContanctPermissionGranted(Context context) {
        if(!needCheckRuntimePermission()){
            return true;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
               ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        if(!needCheckRuntimePermission()){
            return true;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
               ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWriteStoragePermissionGranted(Context context) {
        if(!needCheckRuntimePermission()){
            return true;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        if(!needCheckRuntimePermission()){
            return true;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
               ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadPhoneStateGranted(Context context) {
        if(!needCheckRuntimePermission()){
            return true;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports granted only if every entry is granted, so an empty array counts as granted.
     * requestCode is a RequestCode ordinal: 3 maps to LOCATION. A code outside the enum (a
     * fragment's request, for one) gives null.
     */
    public static GrantPermissionResult checkGrantedResult(int requestCode, int[] grantResults) {
        // Codes of 7 or more are outside the enum and would overflow the values() index below, so
        // they yield null before any result is read.
        if (requestCode >= RequestCode.values().length) {
            return null;
        }
        boolean isGranted = true;
        // Stops at the first entry that is not granted; for example, {GRANTED, DENIED, GRANTED}
        // gives false.
        for(int result: grantResults) {
            if(result != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }

        return new GrantPermissionResult(RequestCode.values()[requestCode], isGranted);
    }

    /**
     * Runtime permission prompts exist from API 23 (M). Older releases grant manifest permissions
     * at install time, which is why every caller treats them as granted.
     */
    private static boolean needCheckRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
