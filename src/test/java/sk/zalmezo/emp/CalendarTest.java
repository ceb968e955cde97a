package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.Config;

import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.DialoguePleaseWait;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.screens.ScreenCalendar;
import sk.zalmezo.emp.ui.screens.ScreenCalendarDay;
import sk.zalmezo.emp.ui.screens.ScreenOrderDetails;

/** A Slovak device: its weeks start on Monday, as the calendar draws them. */
@Config(qualifiers = "sk-rSK")
public class CalendarTest extends AppTest {

    /** Runs a second of the host's frames: drawing (the calendars hit-test what they drew), animations. */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Puts a finger half an hour into the order's block (the week's column of its weekday, the
     * day view's first column; the row of its GMT time), moves it by dx and lets go.
     */
    private void drag(Order order, boolean week, float dx) {
        frames(activity);
        View body = ((ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.content2)).getChildAt(0)).getChildAt(1)).getChildAt(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(order.arrangedDate);
        float x = body.getWidth() / 8 * (week ? (at.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 : 1) + 5;
        at.setTimeZone(TimeZone.getTimeZone("GMT"));
        float y = (at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) / 60f + 0.5f) / 24 * body.getHeight();
        long t = SystemClock.uptimeMillis();
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y, 0));
        frames(activity);
    }

    @Test
    public void weekPlacesTheOrderByItsDateAndATapOpensIt() throws Exception {
        Calendar nextMonday = Calendar.getInstance();
        nextMonday.add(Calendar.DAY_OF_MONTH, 7);
        nextMonday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        nextMonday.set(Calendar.HOUR_OF_DAY, 16);
        rows("orders", "id", 105).get(0).put("arranged_date", nextMonday.getTimeInMillis() / 1000);
        signInAsTechnician();
        clickText("Kalendár");
        clickText("Dnes");
        Order order = Orders.getOrderById(101);
        Order monday = Orders.getOrderById(105);

        drag(monday, true, 0);
        assertNull("next Monday's order drawn in this week", Orders.getSelectedOrder());

        drag(order, true, -200);
        drag(order, true, 0);
        assertTrue(Screen.isCurrentScreen(ScreenCalendar.class));
        assertNull(Orders.getSelectedOrder());
        drag(monday, true, 0);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertEquals(monday, Orders.getSelectedOrder());
        activity.onBackPressed();

        drag(order, true, 200);
        drag(order, true, 0);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertEquals(order, Orders.getSelectedOrder());
        assertNotNull(findText(order.place));
    }

    @Test
    public void dayViewOpensTheOrderAndRefreshStaysInTheCalendar() throws Exception {
        signInAsTechnician();
        clickText("Kalendár");
        clickText("Deň");
        assertTrue(Screen.isCurrentScreen(ScreenCalendarDay.class));

        server.state().getJSONArray("orders").getJSONObject(0).put("place", "Nové miesto");
        shadowOf(activity).clickMenuItem(R.id.action_bar_refresh);
        waitUntil(() -> DialoguePleaseWait.getCurrentDialog() == null);
        assertTrue(Screen.isCurrentScreen(ScreenCalendarDay.class));
        assertEquals("Nové miesto", Orders.getOrderById(101).place);

        drag(Orders.getOrderById(101), false, 0);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertEquals(101, Orders.getSelectedOrder().id);
        activity.onBackPressed();
        assertTrue(Screen.isCurrentScreen(ScreenCalendarDay.class));
    }
}
