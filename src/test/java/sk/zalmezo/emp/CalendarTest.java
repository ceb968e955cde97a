package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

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
        // The bitmap matches the decor's size, so each draw pass covers the whole window at its
        // laid-out dimensions.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty passes of 50 ms add up to one second of main-looper time, drawing before each
        // idle so that a view can hit-test what it last drew.
        for (int i = 0; i < 20; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private View body() {
        // Walks from R.id.content2 down to the calendar's drawing surface: its first child, that
        // child's second child, then that one's first child. The test relies on this view tree.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.content2)).getChildAt(0)).getChildAt(1)).getChildAt(0);
    }

    /**
     * Puts a finger half an hour into the order's block (the week's column of its weekday, the
     * day view's first column; the row of its time; both as GMT holds them, as the details show
     * them), moves it by dx and lets go.
     */
    private void drag(Order order, boolean week, float dx) {
        frames(activity);
        View body = body();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        at.setTimeInMillis(order.arrangedDate);
        // The body is split into eight columns, and the int division drops any remainder. With
        // Sunday=1 … Saturday=7, (d+5)%7+1 maps Monday (2) to column 1 and Sunday (1) to column 7,
        // leaving column 0 unused. The day view always uses column 1, and the +5 puts the finger
        // just inside the column.
        float x = body.getWidth() / 8 * (week ? (at.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 : 1) + 5;
        // Each hour is 1/24 of the body's height, plus half an hour so the finger lands inside the
        // block. For 09:00 that is 9.5/24 of the height, and for midnight 0.5/24.
        float y = (at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) / 60f + 0.5f) / 24 * body.getHeight();
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, so the only difference between a tap and a drag is
        // dx.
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
        // The server keeps arranged_date in seconds. Adding seven days and then setting Monday at
        // 16:00 on this Monday-first locale lands on next week's Monday.
        rows("orders", "id", 105).get(0).put("arranged_date", nextMonday.getTimeInMillis() / 1000);
        signInAsTechnician();
        clickText("Kalendár");
        clickText("Dnes");
        Order order = Orders.getOrderById(101);
        Order monday = Orders.getOrderById(105);

        // The first drag checks that next Monday's order has no block in the current week. The
        // 30-pixel drag checks that a short move counts neither as a tap nor as a swipe.
        drag(monday, true, 0);
        assertNull("next Monday's order drawn in this week", Orders.getSelectedOrder());
        drag(order, true, 30);
        assertNull("a short drag opened the order", Orders.getSelectedOrder());

        // The test expects a 200-pixel drag to the left to bring up the following week: there
        // order 101's slot is empty and next Monday's order opens.
        drag(order, true, -200);
        drag(order, true, 0);
        assertTrue(Screen.isCurrentScreen(ScreenCalendar.class));
        assertNull(Orders.getSelectedOrder());
        drag(monday, true, 0);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertEquals(monday, Orders.getSelectedOrder());
        activity.onBackPressed();

        // The rightward drag returns to the current week, where a tap on order 101 opens its
        // details.
        drag(order, true, 200);
        drag(order, true, 0);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertEquals(order, Orders.getSelectedOrder());
        assertNotNull(findText(order.place));
    }

    @Test
    public void dayViewOpensTheOrderAndRefreshStaysInTheCalendar() throws Exception {
        // Order 101 starts at 09:00 today on the server, so subtracting 9 × 3600 seconds puts
        // order 105 at today's midnight.
        long nine = rows("orders", "id", 101).get(0).getLong("arranged_date"); // 09:00 today
        rows("orders", "id", 105).get(0).put("arranged_date", nine - 9 * 3600);
        signInAsTechnician();
        clickText("Kalendár");
        clickText("Deň");
        assertTrue(Screen.isCurrentScreen(ScreenCalendarDay.class));
        // Counted before the refresh so the rebuilt day view can be checked for not piling up
        // extra scroll listeners on the window.
        int listeners = scrollListeners();

        // The server's first order row is changed, and the refreshed day must show the new place
        // while staying on ScreenCalendarDay.
        server.state().getJSONArray("orders").getJSONObject(0).put("place", "Nové miesto");
        shadowOf(activity).clickMenuItem(R.id.action_bar_refresh);
        waitUntil(() -> DialoguePleaseWait.getCurrentDialog() == null);
        assertTrue(Screen.isCurrentScreen(ScreenCalendarDay.class));
        assertEquals("Nové miesto", Orders.getOrderById(101).place);
        assertEquals("the rebuilt day's scroll listeners", listeners, scrollListeners());

        drag(Orders.getOrderById(101), false, 30);
        assertNull("a short drag opened the order", Orders.getSelectedOrder());
        drag(Orders.getOrderById(101), false, 0);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
        assertEquals(101, Orders.getSelectedOrder().id);
        activity.onBackPressed();
        assertTrue(Screen.isCurrentScreen(ScreenCalendarDay.class));
        drag(Orders.getOrderById(105), false, 0);
        // Midnight falls in the top half-hour band at 0.5/24 of the height, which checks that a
        // block at the very top of the day can still be hit.
        assertEquals("the order at midnight", 105, Orders.getSelectedOrder().id);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
    }

    /** The scroll listeners on the window's observer. */
    private int scrollListeners() {
        // Reads the observer's private listener list through reflection. The field stays null
        // until a listener is added, and that case counts as zero.
        Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnScrollChangedListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    /** The texts the calendar's body draws, as a real device measures them. */
    private List<String> texts() {
        frames(activity);
        List<String> texts = new ArrayList<String>();
        // A Canvas subclass records the text passed to both drawText overloads instead of drawing
        // it. The range overload keeps only start to end, so the list holds exactly what the body
        // painted.
        body().draw(new Canvas(Bitmap.createBitmap(body().getWidth(), body().getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.substring(start, end));
            }
        });
        return texts;
    }

    /** An order at 22:45 in Bratislava: its block, name cut with "...", in the week and the day. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lateOrderOutsideGmtIsDrawnAtItsTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to one that is not GMT, while the order's time is still set
        // in GMT fields. The finally block restores the previous zone even when an assertion
        // fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bratislava"));
        try {
            Calendar today = Calendar.getInstance();
            Calendar lateEvening = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            lateEvening.clear();
            // Today's date at 22:45 GMT. drag reads the same GMT fields, so the finger lands at
            // (22 + 0.75 + 0.5)/24 of the height, near the bottom of the body.
            lateEvening.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 22, 45);
            rows("orders", "id", 101).get(0).put("arranged_date", lateEvening.getTimeInMillis() / 1000)
                    .put("place", "Zvolen, Lučenecká 12, areál mliekarne, brána číslo 3 pri vrátnici a parkovisku");
            signInAsTechnician();
            clickText("Kalendár");
            clickText("Dnes");
            Order order = Orders.getOrderById(101);

            drag(order, true, 0);
            waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
            activity.onBackPressed();
            assertTrue(texts().stream().anyMatch(text -> text.endsWith("...")));
            clickText("Deň");
            clickText("Dnes");
            // Clears the selection left over from the week-view tap, so the day-view tap is what
            // opens the details.
            Orders.setSelectedOrder(null);
            drag(order, false, 0);
            waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
            activity.onBackPressed();
            assertTrue(texts().stream().anyMatch(text -> text.endsWith("...")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** An English device, its weeks from Sunday, on a Sunday: the week shown holds it and its late order. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void sundayIsShownInItsWeekAndItsLateOrderStaysThere() throws Exception {
        Calendar sunday = Calendar.getInstance();
        // With Monday as the first day, setting Sunday picks the Sunday that ends today's
        // Monday-started week, even on this Sunday-first locale.
        sunday.setFirstDayOfWeek(Calendar.MONDAY);
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        Calendar night = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        night.clear();
        night.set(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH), sunday.get(Calendar.DAY_OF_MONTH), 23, 0);
        rows("orders", "id", 101).get(0).put("arranged_date", night.getTimeInMillis() / 1000);
        // Makes the calendar open on that Sunday instead of today.
        ScreenCalendar.calendar = sunday;
        signInAsTechnician();
        clickText("Kalendár");
        Order monday = new Order();
        // Subtracting six days and 23 hours from Sunday 23:00 GMT gives Monday 00:00 GMT of the
        // same week. This unsaved Order exists only to aim the drag at Monday's first half-hour.
        monday.arrangedDate = night.getTimeInMillis() - (6 * 24 + 23) * 3600 * 1000L;

        drag(monday, true, 0);
        assertNull("the Sunday night's order drawn on this Monday", Orders.getSelectedOrder());
        drag(Orders.getOrderById(101), true, 0);
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderDetails.class));
    }
}
