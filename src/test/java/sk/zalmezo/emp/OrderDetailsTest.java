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

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.emp.entities.GeretType;
import sk.zalmezo.emp.entities.Module;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.SpeditionCompanies;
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
        return server.state().getJSONArray("orders").getJSONObject(index);
    }

    /** Signs in, waits for the lookup tables and opens the details of the order whose box shows the text. */
    private void openDetails(String boxText) {
        signInAsTechnician();
        waitUntil(() -> !Module.modules.isEmpty() && !GeretType.geretTypes.isEmpty() && !GeretType.modelTypes.isEmpty()
                && !SpeditionCompanies.getSpeditionCompanies().isEmpty());
        clickText(boxText);
        clickText("Detaily zákazky");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
    }

    private TextView field(String label) {
        return (TextView) ((View) findText(label).getParent()).findViewById(R.id.field);
    }

    private void save(Class<?> next) {
        clickText("Uložiť");
        waitUntil(() -> Screen.isCurrentScreen(next));
    }

    @Test
    public void detailsShowTheOrderAsTheServerHoldsIt() {
        openDetails("ZV123AB");

        for (String text : new String[] { "Doprava Horák s.r.o.", "Peter Horák", "+421905100200", "Zvolen, Lučenecká 12",
                "09:00", "Volvo FH", "Kamión", "ZV123AB", "FMB920", "+421905111222", "držiak, anténa", "Montáž s teplotnými" })
            assertNotNull(text, findText(text));
        assertTrue(((CheckBox) findText("Teplotné čidlá")).isChecked());
        assertTrue(((CheckBox) findText("Kuehne + Nagel")).isChecked());
        assertFalse(((CheckBox) findText("Raben")).isChecked());
        assertFalse(field("Miesto").isEnabled());
    }

    @Test
    public void editedOrderIsSavedAndReadBack() throws Exception {
        long lateEvening = order(1).getLong("arranged_date") + 37800; // 23:30 of the arranged day
        order(1).put("execution_date", 1700000000L).put("arranged_date", lateEvening);
        TimeZone zone = TimeZone.getDefault();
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
        assertEquals(350102, stored.getInt("geret_id"));
        assertEquals(1700000000L, stored.getLong("execution_date"));
        assertEquals(lateEvening, stored.getLong("arranged_date"));
        assertEquals("[2,20]", stored.getJSONArray("modules").toString());
        assertEquals("[2]", stored.getJSONArray("companies").toString());
        assertEquals(2, stored.getInt("client_id"));
        clickText("Detaily zákazky");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertNotNull(findText("Zvolen, Nová 1"));
        assertNotNull(findText("350103"));
    }

    @Test
    public void plusOnTheListCreatesANewOrder() throws Exception {
        signInAsTechnician();
        activity.findViewById(R.id.action).performClick();
        idle();
        field("Miesto").setText("Levice, Nová zákazka");
        save(ScreenOrders.class);

        assertNotNull(findText("Levice, Nová zákazka"));
        JSONArray orders = server.state().getJSONArray("orders");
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
        clickInDialog("Nie");
        assertFalse(latestDialog().isShowing());
        assertEquals(101, order(0).getInt("id"));

        clickText("Odstrániť");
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
        clickText("Rozpracovať");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));

        assertEquals(activity.getString(R.string.order_successfully_handled), ShadowToast.getTextOfLatestToast());
        assertEquals(4, order(0).getInt("status"));
        assertEquals(4, Orders.getSelectedOrder().status);
        waitUntil(() -> findText("+421905100200") != null); // the contact's phone, which the list does not carry
    }

    @Test
    public void pickedEcvSuggestionIsSaved() throws Exception {
        openDetails("ZV123AB");
        clickText("Upraviť");
        AutoCompleteTextView ecv = (AutoCompleteTextView) field("EČV");
        typeForSuggestions(ecv, "b");
        for (int i = 0; i < ecv.getAdapter().getCount(); i++)
            assertFalse("another client's plate", ecv.getAdapter().getItem(i).toString().startsWith("B"));
        typeForSuggestions(ecv, "ke3");
        assertEquals("KE321GH", ecv.getAdapter().getItem(0).toString());
        pick(ecv, "KE321GH");
        assertEquals("KE321GH", ecv.getText().toString());
        save(ScreenOrderMenu.class);

        assertEquals("KE321GH", order(0).getString("rn"));
    }

    @Test
    public void clientSuggestionsLoadTheCustomersFirst() {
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
        server.state().getJSONArray("orders").remove(0);
        clickText("Uložiť");
        waitUntil(() -> findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.cannot_load_data)) != null);

        assertTrue(Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertNotNull(findText("Uložiť"));
    }

    @Test
    public void builtFieldsShowAgainAndLock() {
        openDetails("ZV123AB");
        clickText("Upraviť");
        AutoComplete ecv = ReflectionHelpers.getField(Screen.getCurrentScreen(), "ecv");
        ecv.setLabel(null);
        ecv.setValue(null);
        ecv.setLabel("EČV vozidla");
        ecv.setValue(new PickerItem("KE321GH", "KE321GH"));
        assertNotNull(findText("EČV vozidla"));
        assertNotNull(findText("KE321GH"));
        ReflectionHelpers.<sk.zalmezo.emp.ui.components.SpeditionCompanies>getField(Screen.getCurrentScreen(), "speditionCompanies").setEditable(false);
        ReflectionHelpers.<Modules>getField(Screen.getCurrentScreen(), "modules").setEditable(false);
        assertFalse(findText("Raben").isEnabled());
        assertFalse(findText("Teplotné čidlá").isEnabled());
    }
}
