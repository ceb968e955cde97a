/*
 * Tests the framework layer through the EMP activity, which the tests get from AppTest. The areas
 * covered are GCM without Play Services, analytics hits and runtime permissions for both activity
 * and fragment. Also covered are the refresh spinner, activity replacement, the keyboard, content
 * switching, helper formatting and bitmaps, the requester against the test server, and IMEI
 * reading. Some tests change static state: the tracker id, Map.googleMap and the default time
 * zone. Each of these is set back at the end of the test that changed it; granted permissions are
 * not.
 */
package sk.zalmezo.framework;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.AppTest;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.requester.RequestEmp;
import sk.zalmezo.emp.ui.components.Title;
import sk.zalmezo.framework.gcm.Gcm;
import sk.zalmezo.framework.helpers.Devicer;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.RuntimePermissionUtils;
import sk.zalmezo.framework.requester.Request;
import sk.zalmezo.framework.requester.Requester;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;

public class FrameworkTest extends AppTest {

    /** Robolectric has no Play Services app, and the real check refuses any package not signed by Google. */
    @Test
    public void gcmWithoutPlayServicesShowsItsErrorDialogAndStoresNothing() {
        Gcm.checkGCM();
        idle();
        assertTrue(latestDialog().isShowing());
        // Nothing is stored yet, so the id comes back as an empty string.
        assertEquals("", Gcm.getRegistrationId(activity));

        // a stored id is reused only for the app version it was stored with
        activity.getSharedPreferences("ActivityFramework", Context.MODE_PRIVATE).edit()
                .putString(Gcm.PROPERTY_REG_ID, "token-1").putInt("appVersion", 1).commit();
        // The token is returned while the stored appVersion is 1 and dropped once it is 0, so 1
        // matches the running app's version in this setup.
        assertEquals("token-1", Gcm.getRegistrationId(activity));
        activity.getSharedPreferences("ActivityFramework", Context.MODE_PRIVATE).edit().putInt("appVersion", 0).commit();
        assertEquals("", Gcm.getRegistrationId(activity));
    }

    /**
     * Collects, in order, the messages Robolectric's log shadow captured under the GoogleAnalytics
     * tag; each tracked call below adds one.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
            hits.add(item.msg);
        return hits;
    }

    @Test
    public void analyticsSendsHitsOnlyWithATrackerId() {
        ApplicationFramework.trackScreen("Zákazky");
        // Without a tracker id, tracking logs no hit at all.
        assertTrue(hits().isEmpty());

        ApplicationFramework.setTrackerId("UA-1-1");
        // The id is set first and the application's onCreate is then run again, so the tracker is
        // created with that id.
        activity.getApplication().onCreate();
        ApplicationFramework.trackScreen("Zákazky");
        ApplicationFramework.trackAction("orders", "refresh");
        ApplicationFramework.trackSpeed("net", "getOrders", 120);
        List<String> hits = hits();
        assertEquals(3, hits.size());
        // The hits carry Measurement Protocol parameters: cd is the screen name, t the hit type
        // and tid the tracker id. ec and ea are the event category and action; utv and utt are the
        // timing variable and the time in milliseconds.
        assertTrue(hits.get(0), hits.get(0).contains("&cd=Zákazky") && hits.get(0).contains("&t=screenview") && hits.get(0).contains("&tid=UA-1-1"));
        assertTrue(hits.get(1), hits.get(1).contains("&ea=refresh") && hits.get(1).contains("&ec=orders"));
        assertTrue(hits.get(2), hits.get(2).contains("&utt=120") && hits.get(2).contains("&utv=getOrders"));
        // Cleared so later tests run without a tracker again.
        ApplicationFramework.setTrackerId(null);
    }

    @Test
    public void missingLocationPermissionIsRequestedAndItsGrantEnablesTheMap() {
        // Only fine location is granted. The check still fails and asks for coarse location alone,
        // using the ordinal of the LOCATION request code.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertFalse(RuntimePermissionUtils.checkLocationPermission(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RuntimePermissionUtils.RequestCode.LOCATION.ordinal(), request.requestCode);
        assertArrayEquals(new String[] {ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        List<Object> calls = new ArrayList<Object>();
        // Map.googleMap gets a GoogleMap over a proxy delegate that records each called method's
        // name joined to its first argument, exposing what the permission answer triggers.
        Map.googleMap = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + args[0]);
                    return null;
                }));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_DENIED});
        // A denial makes no map call; a grant calls setMyLocationEnabled(true) exactly once.
        assertTrue(calls.isEmpty());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertEquals("[setMyLocationEnabledtrue]", calls.toString());
        // Cleared so no later test reaches the recording map.
        Map.googleMap = null;

        shadowOf(activity.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        assertTrue(RuntimePermissionUtils.checkLocationPermission(activity));
        // With coarse location granted too, the check passes without a new request: the last
        // request is still the same object.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Records the grant results of the permission answer it receives, so the test can see that the
     * activity passed them on.
     */
    public static class PermissionFragment extends Fragment {
        int[] results;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            results = grantResults;
        }
    }

    @Test
    public void fragmentGetsTheAnswerToItsPermissionRequest() {
        PermissionFragment fragment = new PermissionFragment();
        // commitNow attaches the fragment immediately, so its requestPermissions goes through the
        // host activity before the request is read back.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
        fragment.requestPermissions(new String[] {READ_PHONE_STATE}, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The answer is given to the activity; the fragment's stored results show it was
        // forwarded.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertArrayEquals(new int[] {PERMISSION_GRANTED}, fragment.results);
    }

    @Test
    public void refreshWithoutAScreenShowsNoSpinner() {
        // With no current screen there is nothing to refresh, and choosing the refresh item must
        // leave the spinner off.
        Screen.setCurrentScreen(null);
        activity.onOptionsItemSelected(activity.refreshMenuItem);
        assertFalse(ActivityFramework.isRefreshing());
    }

    /** The old activity is destroyed after the new one has started. */
    @Test
    public void replacedActivitysDestroyLeavesTheNewOneItsScreen() {
        ActivityController<ActivityEmp> old = Robolectric.buildActivity(ActivityEmp.class).setup();
        Robolectric.buildActivity(ActivityEmp.class).setup();
        idle();
        // The screen is read after the newer activity is set up and idle; destroying the older one
        // afterwards must leave both that screen and the running flag in place.
        Screen screen = Screen.getCurrentScreen();
        old.pause().stop().destroy();
        assertNotNull(screen);
        assertSame(screen, Screen.getCurrentScreen());
        assertTrue(ActivityFramework.running);
    }

    @Test
    public void activityCalls() {
        // The language change shows up in the resources' configuration locale.
        activity.setLanguage("en");
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The login field is focused before the keyboard is shown and hidden.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.login));
        activity.showKeyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        activity.hideKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        ActivityFramework.startRefreshing();
        assertTrue(ActivityFramework.isRefreshing());
        ActivityFramework.stopRefreshing();
        assertFalse(ActivityFramework.isRefreshing());

        // setContent takes a component, a plain view or a layout id; each call replaces what was
        // shown, which is why the previous text disappears.
        ActivityFramework.setContent(new Title("Nadpis"));
        assertNotNull(findText("Nadpis"));
        TextView view = new TextView(activity);
        view.setText("Pohľad");
        ActivityFramework.setContent(view);
        assertNotNull(findText("Pohľad"));
        assertNull(findText("Nadpis"));
        ActivityFramework.setContent(R.layout.application_message);
        assertNotNull(activity.findViewById(R.id.messageText));
        assertNull(findText("Pohľad"));
    }

    @Test
    public void helperRules() throws Exception {
        // A negative number of seconds gives an empty string.
        assertEquals("", Helper.getSecondsAsText(-1));
        // 3725 s is 1 h 2 min 5 s and prints as 01:02, hours and minutes with the seconds dropped.
        // 360000 s is 100 h, so hours are neither wrapped at 24 nor cut to two digits.
        assertEquals("01:02", Helper.getSecondsAsText(3725));
        assertEquals("100:00", Helper.getSecondsAsText(360000));
        // -3.149 * 100 is -314.9. Rounding gives -315, so -3.15, while getDoubleValue cuts toward
        // zero to -314, so -3.14.
        assertEquals(-3.15, Helper.getRoundedValue(-3.149, 100), 0);
        assertEquals(-3.14, Helper.getDoubleValue(-3.149, 100), 0);

        TimeZone zone = TimeZone.getDefault();
        // With UTC as the default zone, the helpers that use the default print 22:13. A zone
        // passed to getTimeAsText overrides the default, giving 23:13 for a zone one hour ahead.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long time = 1700000000000L; // 14.11.2023 22:13 UTC
            assertEquals("14.11.2023 22:13", Helper.getDateAsText(time));
            assertEquals("14.11 22:13", Helper.getDateAsText2(time));
            assertEquals("14.11.2023", Helper.getDateAsShortText(time));
            assertEquals("14.11", Helper.getDateAsShortestText(time));
            assertEquals("22:13", Helper.getTimeAsText(time, null));
            assertEquals("23:13", Helper.getTimeAsText(time, TimeZone.getTimeZone("Europe/Bratislava")));
        } finally {
            TimeZone.setDefault(zone);
        }

        // the arrow adds its height (5dp) below the box, or above it; the big box pads by 10, the small ones by 5
        int arrow = (int) Helper.convertDpToPixel(5);
        Bitmap box = Helper.getSmallTextAsBitmap("Zvolen", 12, Color.BLACK, Color.WHITE);
        Bitmap big = Helper.getTextAsBitmap("Zvolen", 12, Color.BLACK, Color.WHITE);
        // The padding adds 10 to each dimension, and the arrow adds only height.
        assertEquals(box.getWidth() + 10, big.getWidth());
        assertEquals(box.getHeight() + 10 + arrow, big.getHeight());
        assertEquals(box.getHeight() + arrow, Helper.getSmallTextWithTriangleAsBitmap("Zvolen", 12, 0, 0).getHeight());
        assertEquals(box.getHeight() + arrow, Helper.getSmallTextWithTriangleUpAsBitmap("Zvolen", 12, 0, 0).getHeight());
        Bitmap redArrow = Helper.getArrowAsBitmap();
        // The arrow bitmap is pixel for pixel the redarrow drawable decoded from resources.
        assertTrue(redArrow.sameAs(android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.redarrow)));

        // a photo is halved while both halves stay at least 200, then turned as its EXIF says
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Bitmap bitmap = Helper.getBitmap(photo.getPath());
        // 1000x800 halves to 500x400 and then to 250x200. One more halving would give 125x100,
        // below 200, so it stops there.
        assertEquals(250, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // With a 90 degree rotation recorded in EXIF, the bitmap is turned and its width becomes
        // the former height, 200.
        assertEquals(200, Helper.getBitmap(photo.getPath()).getWidth());
    }

    @Test
    public void requesterSendsTextAsUtf8AndNoRequestOnAnOldConnection() throws Exception {
        signInAsTechnician();
        // The file name carries a non-ASCII letter and the data a Slovak name, so both must
        // survive UTF-8. The test server takes the order from the digits before the first
        // underscore, here 102.
        File file = new File(activity.getCacheDir(), "102_podpis_č.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        RequestEmp request = new RequestEmp();
        request.setActionName("setSignature");
        request.setData("{\"name\":\"Mária Cestová\"}");
        request.setAttachmentName(file.getPath());
        Requester requester = new Requester();
        // An empty error string in the result means the server accepted the request.
        assertEquals("", requester.request(request).getJSONObject("result").getString("error"));
        // The stored signature row is read back to compare the exact characters of the name and
        // file.
        JSONObject signature = rows("signatures", "order_id", 102).get(0);
        assertEquals("Mária Cestová", signature.getString("name"));
        assertEquals("102_podpis_č.png", signature.getString("file"));

        // an upload of a missing file fails; a request with a bad URL is then not sent to the old one
        request.setAttachmentName(new File(activity.getCacheDir(), "none.png").getPath());
        assertNull(requester.request(request));
        assertNull(requester.request(new Request("no url")));
    }

    @Test
    public void devicerReadsTheImeiOnlyWithPermission() {
        TelephonyManager phone = (TelephonyManager) ApplicationFramework.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setImei("356938035643809");
        // Without READ_PHONE_STATE the IMEI reads as Unknown, even though the telephony shadow has
        // one set.
        assertEquals("Unknown", Devicer.getDeviceImei());
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        assertEquals("356938035643809", Devicer.getDeviceImei());
        // The device id begins with the IMEI followed by a dash.
        assertTrue(Devicer.getDeviceId().startsWith("356938035643809-"));
    }
}
