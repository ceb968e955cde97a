/*
 * Drives the app's navigation through the side drawer, hardware keys and the back history, and
 * checks which screen is current after each step. Each test first signs in with the inherited
 * AppTest helpers. drawerItem and key simulate input on the shared activity and then call idle, so
 * queued work settles before the assertions run. Drawer entries are addressed by fixed positions,
 * so these tests also fix the order of the entries in the drawer adapter.
 */
package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.screens.ScreenCalendar;
import sk.zalmezo.emp.ui.screens.ScreenLogin;
import sk.zalmezo.emp.ui.screens.ScreenOrderDetails;
import sk.zalmezo.emp.ui.screens.ScreenOrderMenu;
import sk.zalmezo.emp.ui.screens.ScreenOrders;
import sk.zalmezo.emp.ui.screens.ScreenPhotoTake;

public class NavigationTest extends AppTest {

    /**
     * Clicks a drawer entry by asking the adapter for that row's view and passing the index as
     * both position and id. It then lets the main looper run, so the chosen screen, dialog or
     * intent is in place before the caller checks it.
     */
    private void drawerItem(int position) {
        ListView list = activity.getDrawerList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Sends a full press, down and then up, so handling attached to either half runs. The idle
     * afterwards lets the navigation that follows finish.
     */
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    @Test
    public void drawerEntriesDoWhatTheySay() {
        signInAsTechnician();
        // The menu key opens the drawer, and CalendarTest.frames is run before checking that it is
        // open.
        key(KeyEvent.KEYCODE_MENU);
        CalendarTest.frames(activity);
        assertTrue(activity.getDrawerLayout().isDrawerOpen(activity.getDrawerList()));
        assertNotNull(findText("Ján Novák"));

        // Entry 2 leads to the calendar and entry 1 back to the order list.
        drawerItem(2);
        assertTrue(Screen.isCurrentScreen(ScreenCalendar.class));
        drawerItem(1);
        assertTrue(Screen.isCurrentScreen(ScreenOrders.class));

        drawerItem(4);
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.versionName)));
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.about_copyright)));
        clickInDialog("OK");
        assertFalse(latestDialog().isShowing());

        // Entry 3 changes no screen. Instead it starts an external ACTION_VIEW intent for a fixed
        // web address.
        drawerItem(3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.fleet-service.example", intent.getDataString());

        // Entry 5 logs out: the login screen returns and the in-memory order map is emptied.
        drawerItem(5);
        assertTrue(Screen.isCurrentScreen(ScreenLogin.class));
        assertTrue(Orders.getOrders().isEmpty());
    }

    @Test
    public void orderDrawerTakesAPhotoUnlessTheOrderIsClosed() {
        signInAsTechnician();
        clickText("ZV123AB");
        drawerItem(2);
        assertTrue(Screen.isCurrentScreen(ScreenPhotoTake.class));

        // Back returns from the photo screen to the order menu, where another order is chosen.
        // That order has status 5, which the drawer treats as closed.
        key(KeyEvent.KEYCODE_BACK);
        clickText("Zmeniť zákazku");
        clickText("Jozef Mlieko");
        assertEquals(5, Orders.getSelectedOrder().status);
        // For a closed order the same entry is refused with a toast, and the menu stays current.
        drawerItem(2);
        assertTrue(Screen.isCurrentScreen(ScreenOrderMenu.class));
        assertEquals("Zákazka už bola uzatvorená...", ShadowToast.getTextOfLatestToast());

        // Entry 6 finishes the activity.
        drawerItem(6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWalksTheHistoryToTheList() {
        signInAsTechnician();
        clickText("ZV123AB");
        clickText("Detaily zákazky");
        // The details screen appears only after an asynchronous load, so the test waits instead of
        // asserting at once.
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));

        // Each back press pops one screen in reverse opening order: details, then menu, then list.
        // Once the history is empty, back finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(Screen.isCurrentScreen(ScreenOrderMenu.class));
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(Screen.isCurrentScreen(ScreenOrders.class));
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
