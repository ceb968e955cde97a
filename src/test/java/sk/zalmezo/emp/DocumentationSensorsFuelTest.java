package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.screens.ScreenFuelCalibrationTank;
import sk.zalmezo.emp.ui.screens.ScreenFuelCalibrations;
import sk.zalmezo.emp.ui.screens.ScreenOrderDetails;
import sk.zalmezo.emp.ui.screens.ScreenOrderDocumentation;
import sk.zalmezo.emp.ui.screens.ScreenOrderMenu;
import sk.zalmezo.emp.ui.screens.ScreenTemperatureSensors;

/** Documentation, temperature sensors and fuel-tank calibration of an order. */
public class DocumentationSensorsFuelTest extends AppTest {

    /**
     * Signs in, opens the order shown with the plate and follows the menu link. The menu knows the
     * order's modules once its details have been loaded, so they are viewed first.
     */
    private void open(String plate, String link, Class<?> screen) {
        signInAsTechnician();
        // Orders in the list are matched by the "EČV: " line that shows the plate.
        clickText("EČV: " + plate);
        clickText("Detaily zákazky");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        activity.onBackPressed();
        idle();
        clickText(link);
        waitUntil(() -> Screen.isCurrentScreen(screen));
    }

    /** The input of the shown component with the label. */
    private EditText field(String label) {
        // Only components of the current screen whose view is built are checked. The first one
        // that shows text containing the label and has an R.id.field input wins. Because matching
        // uses contains, a label that appears inside an earlier component's text resolves to that
        // component.
        for (Component c : ((Screen) Screen.getCurrentScreen()).getComponents())
            if (c.getView() != null && findText(c.getView(), label) != null && c.getView().findViewById(R.id.field) != null)
                return c.getView().findViewById(R.id.field);
        throw new AssertionError("no field " + label);
    }

    private void waitForToast(int text) {
        // Waits until the latest toast shows the string resource, since successful saves toast
        // only after the server answers.
        waitUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void check(String text) {
        // Clicks the found view itself instead of climbing to a listening ancestor the way click
        // does. Calling it twice on the same text toggles the view back.
        findText(text).performClick();
        idle();
    }

    @Test
    public void newDocumentationIsSavedAndComesBackReadOnly() throws Exception {
        open("ZV123AB", "Dokumentácia", ScreenOrderDocumentation.class);
        assertNull(findText("Upraviť"));
        field("GPS anténa").setText("strecha");
        field("Popis realizácie").setText("Montáž jednotky");
        // An empty odometer reading is rejected before anything is sent, which is why the toast
        // can be asserted without waiting.
        field("Stav tachometra (v km)").setText("");
        clickText("Uložiť");
        assertEquals("Číselné údaje musia byť zadané číslom...", ShadowToast.getTextOfLatestToast());
        field("Stav tachometra (v km)").setText("120500");
        // The comma decimal "12,5" is accepted and stored as 12.5 in drive_distance.
        field("Prejdená vzdialenosť k zákazke (v km)").setText("12,5");
        clickText("Uložiť");
        waitForToast(R.string.documentation_saved);
        assertEquals(12.5, rows("documentation", "order_id", 101).get(0).getDouble("drive_distance"), 0);
        assertTrue(Screen.isCurrentScreen(ScreenOrderMenu.class));
        assertEquals("strecha", rows("documentation", "order_id", 101).get(0).getString("gps_antenna"));

        // Reopened documentation shows an edit button and starts with its inputs disabled until
        // the user chooses to edit.
        clickText("Dokumentácia");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDocumentation.class));
        assertNotNull(findText("Upraviť"));
        assertFalse(field("GPS anténa").isEnabled());
        assertEquals("Montáž jednotky", field("Popis realizácie").getText().toString());
    }

    @Test
    public void storedDocumentationIsEditedAndKeepsItsValues() throws Exception {
        open("BB456CD", "Dokumentácia", ScreenOrderDocumentation.class);
        // The stored duration of 5400 seconds is shown as 01:30 (5400 / 3600 = 1.5 h), and the
        // test expects it unchanged after saving a VIN edit.
        assertEquals("01:30", field("Trvanie realizácie").getText().toString());
        clickText("Upraviť");
        field("VIN").setText("WMAN18ZZ3JY654321");
        clickText("Uložiť");
        waitForToast(R.string.documentation_saved);
        JSONObject stored = rows("documentation", "order_id", 102).get(0);
        assertEquals("WMAN18ZZ3JY654321", stored.getString("vin"));
        assertEquals(5400, stored.getLong("duration"));
    }

    @Test
    public void imeisAreSuggestedAndUnknownOnesGetTheirDialogs() throws Exception {
        open("ZV123AB", "Dokumentácia", ScreenOrderDocumentation.class);
        check("Mobilný terminál");
        AutoCompleteTextView imei = (AutoCompleteTextView) field("Mobilný terminál - IMEI");
        // The 14-digit prefix matches one known IMEI. After that the field is set to an unknown
        // value, and saving has to stop at a dialog.
        typeForSuggestions(imei, "35693803564380");
        assertEquals(1, imei.getAdapter().getCount());
        imei.setText("111");
        clickText("Uložiť");
        waitForDialog("IMEI mobilného terminálu neexistuje");
        clickInDialog("OK");

        // The second check turns the terminal off again, so the next save validates only the MID
        // IMEI and reports it in a dialog of its own.
        check("Mobilný terminál");
        check("MID");
        field("MID - IMEI").setText("222");
        clickText("Uložiť");
        waitForDialog("IMEI MID neexistuje");
        // Both rejected saves left no documentation row for order 101.
        assertTrue(rows("documentation", "order_id", 101).isEmpty());
    }

    @Test
    public void sensorIsAddedAndDeleted() throws Exception {
        open("ZV123AB", "Teplotné čidlá", ScreenTemperatureSensors.class);
        assertNotNull(findText("Box predný"));
        // R.id.action is the screen's add button, and click walks up to whichever ancestor holds
        // its listener.
        click(activity.findViewById(R.id.action));
        field("Číslo senzoru").setText("3");
        field("CRC").setText("55");
        field("Názov").setText("Kabína");
        clickText("Uložiť");
        waitForToast(R.string.temperature_sensor_saved);
        assertTrue(Screen.isCurrentScreen(ScreenTemperatureSensors.class));
        assertEquals(3, rows("temperature_sensors", "order_id", 101).size());

        clickText("Názov: Kabína");
        clickText("Odstrániť");
        clickInDialog("Áno");
        waitForToast(R.string.temperature_sensor_removed);
        assertNull(findText("Kabína"));
        assertEquals(2, rows("temperature_sensors", "order_id", 101).size());
    }

    @Test
    public void sensorIsEditedButNoNumberTwice() throws Exception {
        open("ZV123AB", "Teplotné čidlá", ScreenTemperatureSensors.class);
        clickText("Box predný");
        clickText("Upraviť");
        // Number 2 already belongs to the order's other sensor, so the save is refused with a
        // toast.
        field("Číslo senzoru").setText("2");
        clickText("Uložiť");
        assertEquals("Teplotné čidlo s uvedeným číslom už bolo zadané...", ShadowToast.getTextOfLatestToast());
        // 10000000000 is larger than the int range, and the test expects the not-a-number message
        // for it.
        field("Číslo senzoru").setText("10000000000");
        clickText("Uložiť");
        assertEquals("Číslo senzoru a CRC musia byť čísla...", ShadowToast.getTextOfLatestToast());
        field("Číslo senzoru").setText("1");
        field("Názov").setText("Box stredný");
        // An empty CRC is saved as 0 while the sensor's number stays 1, and the order still has
        // two sensors.
        field("CRC").setText(""); // the serial number stays
        clickText("Uložiť");
        waitForToast(R.string.temperature_sensor_saved);
        assertNotNull(findText("Názov: Box stredný"));
        assertEquals("Box stredný", rows("temperature_sensors", "id", 1).get(0).getString("label"));
        assertEquals(0, rows("temperature_sensors", "id", 1).get(0).getInt("crc"));
        assertEquals(2, rows("temperature_sensors", "order_id", 101).size());
    }

    @Test
    public void calibrationItemIsEditedAndDeleted() throws Exception {
        open("BB456CD", "Kalibrácia nádrží", ScreenFuelCalibrations.class);
        clickText("Kalibrácia nádrže 1");
        clickText("N: 2048");
        clickText("Upraviť");
        // The edited N: 2048 item keeps its N, and the item's new litre count reaches the server's
        // l column.
        field("Počet litrov").setText("410.0");
        clickText("Uložiť");
        waitForToast(R.string.fuel_calibration_item_saved);
        assertEquals(410.0, rows("fuel_calibrations", "order_id", 102).get(0).getDouble("l"), 0);

        clickText("N: 2048");
        clickText("Odstrániť");
        clickInDialog("Áno");
        waitForToast(R.string.fuel_calibration_item_removed);
        assertNull(findText("N: 2048"));
        assertTrue(rows("fuel_calibrations", "order_id", 102).isEmpty());
        activity.onBackPressed();
        // With the only item deleted the tank disappears, and the list shows its empty-state text.
        assertNotNull(findText("Žiadne kalibrácie nádrží"));
    }

    @Test
    public void calibrationItemIsAddedAndTheTankCleared() throws Exception {
        open("ZV123AB", "Kalibrácia nádrží", ScreenFuelCalibrations.class);
        // The "new calibration" entry is absent while tank 1 exists, and the test expects it to
        // appear once that tank is emptied.
        assertNull(findText("Nová kalibrácia nádrže"));
        clickText("Kalibrácia nádrže 1");
        click(activity.findViewById(R.id.action));
        // An N above the int range is refused with a toast. The retry uses "400,5" to show that a
        // comma decimal is accepted for litres.
        field("Počet N").setText("20000000000");
        field("Počet litrov").setText("400.5");
        clickText("Uložiť");
        assertEquals("Počet N a počet l musia byť čísla...", ShadowToast.getTextOfLatestToast());
        field("Počet N").setText("2000");
        field("Počet litrov").setText("400,5");
        clickText("Uložiť");
        waitForToast(R.string.fuel_calibration_item_saved);
        assertEquals(400.5, rows("fuel_calibrations", "n", 2000).get(0).getDouble("l"), 0);
        assertTrue(Screen.isCurrentScreen(ScreenFuelCalibrationTank.class));
        assertNotNull(findText("N: 2000"));
        // After the new item, order 101 has six calibration rows on the server.
        assertEquals(6, rows("fuel_calibrations", "order_id", 101).size());

        // On the tank screen, Odstrániť removes all the tank's items and returns to the tank list.
        // Two rows of order 101 remain, which the test attributes to other tanks.
        clickText("Odstrániť");
        clickInDialog("Áno");
        waitForToast(R.string.all_fuel_calibration_items_removed);
        assertTrue(Screen.isCurrentScreen(ScreenFuelCalibrations.class));
        assertNull(findText("Kalibrácia nádrže 1"));
        assertNotNull(findText("Nová kalibrácia nádrže"));
        assertEquals(2, rows("fuel_calibrations", "order_id", 101).size());
    }
}
