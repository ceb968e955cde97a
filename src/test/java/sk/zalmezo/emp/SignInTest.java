/*
 * Covers signing in and out. That includes the sorted order list a technician sees, the messages
 * for a wrong password or a non-technician user, the remember option kept in shared preferences,
 * refreshing an empty list, and exit. shownOrders reads the OrderBox components of the current
 * screen, so list checks compare what is displayed with the in-memory Orders map rather than with
 * view text.
 */
package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;

import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.OrderBox;
import sk.zalmezo.emp.ui.screens.ScreenLogin;
import sk.zalmezo.emp.ui.screens.ScreenOrderMenu;
import sk.zalmezo.emp.ui.screens.ScreenOrders;

public class SignInTest extends AppTest {

    private ArrayList<Order> shownOrders() {
        ArrayList<Order> orders = new ArrayList<Order>();
        // Components are visited in their screen order, so the returned list keeps the displayed
        // order.
        for (Component component : ((Screen) Screen.getCurrentScreen()).getComponents())
            if (component instanceof OrderBox)
                orders.add(((OrderBox) component).getOrder());
        return orders;
    }

    @Test
    public void technicianSeesTheSortedOrders() {
        signInAsTechnician();

        ArrayList<Order> shown = shownOrders();
        assertEquals(Orders.getOrders().size(), shown.size());
        assertTrue(shown.size() > 1);
        ArrayList<Order> sorted = new ArrayList<Order>(shown);
        // Sorting a copy by the Order natural order and comparing it proves that the list was
        // already shown sorted.
        Collections.sort(sorted);
        assertEquals(sorted, shown);
        assertNotNull(findText(shown.get(0).place));
        // The first drawer entry carries the signed-in user's name.
        assertEquals("Ján Novák", ((ActivityEmp.DrawerItem) activity.getDrawerList().getAdapter().getItem(0)).name);
    }

    @Test
    public void wrongPasswordReturnsToLoginWithItsMessage() {
        signIn("technik", "zle");
        waitForDialog(activity.getString(R.string.wrong_login_data));

        assertTrue(Screen.isCurrentScreen(ScreenLogin.class));
    }

    @Test
    public void loginWithAQuoteSignsIn() throws Exception {
        // The user's login is changed on the server to one containing a quote before signing in
        // with it, so the quote must survive the request.
        rows("users", "id", 1).get(0).put("login", "jan\"novak");
        signIn("jan\"novak", "heslo");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrders.class));
    }

    @Test
    public void userWhoIsNoTechnicianIsTurnedAway() {
        signIn("dispecer", "heslo");
        waitForDialog(activity.getString(R.string.not_technician));

        assertTrue(Screen.isCurrentScreen(ScreenLogin.class));
    }

    @Test
    public void withoutRememberTheNextLoginScreenIsEmpty() {
        // Unchecking remember before signing in must keep the password out of storage from the
        // start.
        activity.<android.widget.CheckBox>findViewById(R.id.remember).setChecked(false);
        signInAsTechnician();
        assertEquals("", storedPassword()); // not even until the login screen is drawn again

        activity.logout(null);
        idle();

        assertTrue(Screen.isCurrentScreen(ScreenLogin.class));
        // After logout both the login field and the password in settings are empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.login)).getText().toString());
        assertEquals("", ApplicationEmp.getSettings().getPassword());
    }

    @Test
    public void emptyListSaysSoAndRefreshReloadsIt() throws Exception {
        JSONArray orders = server.state().getJSONArray("orders");
        // The orders are swapped for an empty array and later restored, so the refresh has to
        // fetch them from the server again.
        server.state().put("orders", new JSONArray());
        signInAsTechnician();
        assertNotNull(findText("Žiadne zákazky"));

        server.state().put("orders", orders);
        // The action bar refresh item reloads the list.
        shadowOf(activity).clickMenuItem(R.id.action_bar_refresh);
        waitUntil(() -> !shownOrders().isEmpty());
        assertEquals(Orders.getOrders().size(), shownOrders().size());
    }

    @Test
    public void tappingAnOrderOpensItsMenu() {
        signInAsTechnician();
        Order order = shownOrders().get(0);
        clickText(order.place);

        assertTrue(Screen.isCurrentScreen(ScreenOrderMenu.class));
        assertEquals(order, Orders.getSelectedOrder());
        assertNotNull(findText("Detaily zákazky"));
        clickText("Zmeniť zákazku");
        assertTrue(Screen.isCurrentScreen(ScreenOrders.class));
    }

    @Test
    public void logoutAndExit() {
        signInAsTechnician();
        assertEquals("heslo", storedPassword()); // remembered
        activity.logout(null);
        waitUntil(() -> Screen.isCurrentScreen(ScreenLogin.class));
        // Logout empties the in-memory orders, and exit finishes the activity.
        assertTrue(Orders.getOrders().isEmpty());

        signInAsTechnician();
        activity.exit(null);
        assertTrue(activity.isFinishing());
    }

    private String storedPassword() {
        // Reads the preference file and key the password is stored under, and returns null when
        // nothing was stored.
        return activity.getSharedPreferences("stored_data", android.content.Context.MODE_PRIVATE).getString("password", null);
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(android.app.Activity activity) {
        // Local helper that delegates to Robolectric's Shadows.shadowOf for activities, since this
        // file has no static import of it.
        return org.robolectric.Shadows.shadowOf(activity);
    }
}
