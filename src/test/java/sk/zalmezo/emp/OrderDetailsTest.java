/*
 * Exercises the order details screen against the fake server that AppTest provides, whose JSON
 * state the tests both seed and read back. Each test signs in and opens an order by clicking its
 * list box and a menu entry. It then edits fields found through their labels, saves, and checks
 * what the server stored and what the screen shows. Several tests change server.state() before or
 * during a flow to provoke errors. One test points the emp.url system property at its own server
 * and restores it in finally, so later tests still reach the shared one. Loads finish
 * asynchronously, so waitUntil polls for a screen or text instead of asserting right after a
 * click.
 */
package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.emp.entities.GeretType;
import sk.zalmezo.emp.entities.Module;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.entities.SpeditionCompanies;
import sk.zalmezo.emp.requester.*;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.AutoComplete;
import sk.zalmezo.emp.ui.components.Modules;
import sk.zalmezo.emp.ui.components.PickerItem;
import sk.zalmezo.emp.ui.screens.ScreenOrderDetails;
import sk.zalmezo.emp.ui.screens.ScreenOrderMenu;
import sk.zalmezo.emp.ui.screens.ScreenOrders;

public class OrderDetailsTest extends AppTest {

    /** A seeded order as the server holds it: 0 is order 101, 1 is order 102. */
    private static JSONObject order(int index) throws Exception {
        // Returns the live object inside the server state, so calling put on it changes what the
        // server answers next.
        return server.state().getJSONArray("orders").getJSONObject(index);
    }

    /** Signs in, waits for the lookup tables and opens the details of the order whose box shows the text. */
    private void openDetails(String boxText) {
        signInAsTechnician();
        // Waits for all four static lookup lists to fill after sign-in, so the details form has
        // modules, types and companies to show.
        waitUntil(() -> !Module.modules.isEmpty() && !GeretType.geretTypes.isEmpty() && !GeretType.modelTypes.isEmpty()
                && !SpeditionCompanies.getSpeditionCompanies().isEmpty());
        clickText(boxText);
        clickText("Detaily zákazky");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
    }

    private TextView field(String label) {
        // Each form row keeps its label text and an input with id field under one parent, so the
        // label's parent finds the input. If the label is absent, findText yields null and this
        // line throws.
        return (TextView) ((View) findText(label).getParent()).findViewById(R.id.field);
    }

    private void save(Class<?> next) {
        // Saving completes asynchronously. The caller names the screen that should follow: the
        // menu for an existing order, the list for a new one.
        clickText("Uložiť");
        waitUntil(() -> Screen.isCurrentScreen(next));
    }

    @Test
    public void detailsShowTheOrderAsTheServerHoldsIt() {
        openDetails("ZV123AB");

        // Each expected text is also the assertion message, so a failure names the text that is
        // missing.
        for (String text : new String[] { "Doprava Horák s.r.o.", "Peter Horák", "+421905100200", "Zvolen, Lučenecká 12",
                "09:00", "Volvo FH", "Kamión", "ZV123AB", "FMB920", "+421905111222", "držiak, anténa", "Montáž s teplotnými" })
            assertNotNull(text, findText(text));
        assertTrue(((CheckBox) findText("Teplotné čidlá")).isChecked());
        assertTrue(((CheckBox) findText("Kuehne + Nagel")).isChecked());
        assertFalse(((CheckBox) findText("Raben")).isChecked());
        // Until Upraviť is pressed the form is read-only, which is checked here through the place
        // field.
        assertFalse(field("Miesto").isEnabled());
    }

    @Test
    public void editedOrderIsSavedAndReadBack() throws Exception {
        // The save must send this value back unchanged. That checks that the form's date and time
        // split and rejoin a late-evening moment without moving it to another day.
        long lateEvening = order(1).getLong("arranged_date") + 37800; // 23:30 of the arranged day
        order(1).put("execution_date", 1700000000L).put("arranged_date", lateEvening);
        TimeZone zone = TimeZone.getDefault();
        // The zone is fixed so the form splits the epoch seconds into the same local date and time
        // on every machine. The finally restores the JVM default for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bratislava"));
        try {
            openDetails("BB456CD");
            clickText("Upraviť");
            field("Miesto").setText("Zvolen, Nová 1");
            field("Id pôvodnej jednotky").setText("350103");
            save(ScreenOrderMenu.class);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(activity.getString(R.string.order_saved), ShadowToast.getTextOfLatestToast());
        JSONObject stored = order(1);
        assertEquals("Zvolen, Nová 1", stored.getString("place"));
        assertEquals(350103, stored.getInt("old_geret_id"));
        // Fields that were not edited are sent back as loaded: unit id, both dates, the module and
        // company lists, and the client id.
        assertEquals(350102, stored.getInt("geret_id"));
        assertEquals(1700000000L, stored.getLong("execution_date"));
        assertEquals(lateEvening, stored.getLong("arranged_date"));
        assertEquals("[2,20]", stored.getJSONArray("modules").toString());
        assertEquals("[2]", stored.getJSONArray("companies").toString());
        assertEquals(2, stored.getInt("client_id"));
        // Reopening the details proves the edited values were read back from the order, not just
        // left in the typed fields.
        clickText("Detaily zákazky");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertNotNull(findText("Zvolen, Nová 1"));
        assertNotNull(findText("350103"));
    }

    @Test
    public void plusOnTheListCreatesANewOrder() throws Exception {
        signInAsTechnician();
        // R.id.action is the list's add button. It opens an empty details form with no selected
        // order behind it, so saving returns to the list.
        activity.findViewById(R.id.action).performClick();
        idle();
        field("Miesto").setText("Levice, Nová zákazka");
        save(ScreenOrders.class);

        assertNotNull(findText("Levice, Nová zákazka"));
        JSONArray orders = server.state().getJSONArray("orders");
        // The server appends a created order, so the last row is the new one. Its number and
        // technician id are not typed in this test.
        JSONObject created = orders.getJSONObject(orders.length() - 1);
        assertEquals("Levice, Nová zákazka", created.getString("place"));
        assertEquals("ZK-107", created.getString("order_number"));
        assertEquals(1, created.getInt("technician_id"));
    }

    @Test
    public void deleteAsksAndOnlyYesRemovesTheOrder() throws Exception {
        order(0).put("user_id", 1);
        openDetails("ZV123AB");
        clickText("Odstrániť");
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "Naozaj si prajete odstrániť zákazku?"));
        // Nie only closes the dialog, and order 101 is still first on the server.
        clickInDialog("Nie");
        assertFalse(latestDialog().isShowing());
        assertEquals(101, order(0).getInt("id"));

        clickText("Odstrániť");
        // Áno deletes the order, returns to the list with a toast, and leaves order 102 at index
        // 0.
        clickInDialog("Áno");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrders.class));
        assertEquals(activity.getString(R.string.order_removed), ShadowToast.getTextOfLatestToast());
        assertNull(findText("ZV123AB"));
        assertEquals(102, order(0).getInt("id"));
    }

    @Test
    public void startWorkPutsTheOrderInProgress() throws Exception {
        signInAsTechnician();
        clickText("ZV123AB");
        // Rozpracovať on the order menu sets status 4 both on the server and in the selected
        // Order, then opens the details.
        clickText("Rozpracovať");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));

        assertEquals(activity.getString(R.string.order_successfully_handled), ShadowToast.getTextOfLatestToast());
        assertEquals(4, order(0).getInt("status"));
        assertEquals(4, Orders.getSelectedOrder().status);
        // The details finish loading after the screen has switched, so this waits for the
        // contact's phone to appear.
        waitUntil(() -> findText("+421905100200") != null); // the contact's phone, which the list does not carry
    }

    @Test
    public void pickedEcvSuggestionIsSaved() throws Exception {
        openDetails("ZV123AB");
        clickText("Upraviť");
        AutoCompleteTextView ecv = (AutoCompleteTextView) field("EČV");
        // typeForSuggestions fills the adapter. With "b", no suggestion may start with capital B,
        // because only plates of the order's client are offered.
        typeForSuggestions(ecv, "b");
        for (int i = 0; i < ecv.getAdapter().getCount(); i++)
            assertFalse("another client's plate", ecv.getAdapter().getItem(i).toString().startsWith("B"));
        // "ke3" narrows the list to one plate of this client. Picking it makes the field hold the
        // chosen item rather than typed text, and that plate is saved as rn.
        typeForSuggestions(ecv, "ke3");
        assertEquals("KE321GH", ecv.getAdapter().getItem(0).toString());
        pick(ecv, "KE321GH");
        assertEquals("KE321GH", ecv.getText().toString());
        save(ScreenOrderMenu.class);

        assertEquals("KE321GH", order(0).getString("rn"));
    }

    @Test
    public void typedCompanyIsRefusedAndALoneEndDateIsSaved() throws Exception {
        openDetails("ZV123AB"); // no suggested dates or times yet
        clickText("Upraviť");
        // Only the end of the suggested range is filled in, and the save must accept it without a
        // start date or time.
        field("Navrhovaný dátum zákazky do").setText("20.12.2026");
        field("Navrhovaný čas zákazky do").setText("10:00");
        AutoCompleteTextView client = (AutoCompleteTextView) field("Spoločnosť");
        // Free text that matches no suggestion is refused on save with a toast, and the form stays
        // open.
        client.setText("Nová firma");
        clickText("Uložiť");
        assertEquals("Spoločnosť a jednotku vyberte z ponuky...", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.isCurrentScreen(ScreenOrderDetails.class));

        typeForSuggestions(client, "mlie");
        // Picking from the suggestions sets client id 3, and the same save now goes through.
        pick(client, "Mliekareň Zvolen");
        save(ScreenOrderMenu.class);
        assertEquals(3, order(0).getInt("client_id"));
        // The date is stored as seconds at local midnight of the default zone. The time is stored
        // as seconds since midnight, so 10:00 gives 10 × 3600 = 36000.
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").parse("20.12.2026").getTime() / 1000, order(0).getLong("suggested_date_end"));
        assertEquals(36000, order(0).getLong("suggested_time_end"));
    }

    @Test
    public void clientSuggestionsLoadTheCustomersFirst() {
        // With the cached customers cleared, typing in the client field must load the customers
        // before any suggestion can match.
        Customers.clearCustomers();
        openDetails("ZV123AB");
        clickText("Upraviť");
        AutoCompleteTextView client = (AutoCompleteTextView) field("Spoločnosť");
        typeForSuggestions(client, "mlie");
        assertEquals("Mliekareň Zvolen", client.getAdapter().getItem(0).toString());
    }

    @Test
    public void saveRefusedByTheServerShowsCannotLoadData() throws Exception {
        openDetails("ZV123AB");
        clickText("Upraviť");
        // The order is removed on the server after the form has opened, so the save that follows
        // is answered with an error.
        server.state().getJSONArray("orders").remove(0);
        clickText("Uložiť");
        waitUntil(() -> findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.cannot_load_data)) != null);

        // After the error the form stays open with its save button, so the user can try again.
        assertTrue(Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertNotNull(findText("Uložiť"));
    }

    /** Each load that gets an answer without its data says that it cannot load them. */
    @Test
    public void loadsAnsweredWithoutTheirDataShowCannotLoadData() throws Exception {
        signInAsTechnician();
        Order order = Orders.getOrders().values().iterator().next();
        Orders.setSelectedOrder(order);
        Photo photo = new Photo();
        photo.name = "a.jpg";
        // A separate server on a free port answers every path with the same body: an empty error
        // and an orders array holding 0. None of the loaders below can use that as its data.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            byte[] answer = "{\"result\":{\"error\":\"\",\"orders\":[0]}}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        bare.start();
        // Pointing emp.url at this server sends every connector's request to it.
        System.setProperty("emp.url", "http://127.0.0.1:" + bare.getAddress().getPort() + "/");
        try {
            for (Thread load : new Thread[] { new ConnectorOrders(), new ConnectorOrder(order), new ConnectorDocumentation(order),
                    new ConnectorTemperatureSensors(order), new ConnectorFuelCalibrations(order), new ConnectorInvoiceItems(order),
                    new ConnectorInvoiceItemsForSignature(order), new ConnectorPhotos(), new ConnectorPhoto(photo), new ConnectorScheme(),
                    new ConnectorAllModules(), new ConnectorAllGeretTypes(), new ConnectorAllAttendanceDevicesTypes(),
                    new ConnectorSpeditionCompanies(), new ConnectorCustomers() }) {
                // Each connector's run is called directly rather than started, so it completes on
                // this thread. Exactly one new dialog with the cannot-load message must follow it.
                int shown = ShadowDialog.getShownDialogs().size();
                load.run();
                idle();
                assertEquals(load.getClass().getSimpleName(), shown + 1, ShadowDialog.getShownDialogs().size());
                assertNotNull(findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.cannot_load_data)));
            }
            assertTrue(Orders.getOrders().containsValue(order)); // kept by the list load that failed
        } finally {
            // Restoring the shared server's address and stopping this server keep the failing
            // answers out of other tests.
            System.setProperty("emp.url", server.getUrl());
            bare.stop(0);
        }
    }

    @Test
    public void builtFieldsShowAgainAndLock() {
        openDetails("ZV123AB");
        clickText("Upraviť");
        // Private components of the current screen are fetched by reflection so that their setters
        // can be called directly.
        AutoComplete ecv = ReflectionHelpers.getField(Screen.getCurrentScreen(), "ecv");
        // Null must be accepted for both label and value, and setting real ones afterwards must
        // show the new texts.
        ecv.setLabel(null);
        ecv.setValue(null);
        ecv.setLabel("EČV vozidla");
        ecv.setValue(new PickerItem("KE321GH", "KE321GH"));
        assertNotNull(findText("EČV vozidla"));
        assertNotNull(findText("KE321GH"));
        // After setEditable(false), the company and module check boxes are disabled, even though
        // the form is in edit mode.
        ReflectionHelpers.<sk.zalmezo.emp.ui.components.SpeditionCompanies>getField(Screen.getCurrentScreen(), "speditionCompanies").setEditable(false);
        ReflectionHelpers.<Modules>getField(Screen.getCurrentScreen(), "modules").setEditable(false);
        assertFalse(findText("Raben").isEnabled());
        assertFalse(findText("Teplotné čidlá").isEnabled());
    }
}
