package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.SignatureView;
import sk.zalmezo.emp.ui.components.AutoComplete;
import sk.zalmezo.emp.ui.components.Field;
import sk.zalmezo.emp.ui.components.Signature;
import sk.zalmezo.emp.ui.screens.ScreenInvoiceItem;
import sk.zalmezo.emp.ui.screens.ScreenInvoiceItems;
import sk.zalmezo.emp.ui.screens.ScreenOrderMenu;
import sk.zalmezo.emp.ui.screens.ScreenOrders;
import sk.zalmezo.emp.ui.screens.ScreenSignOrder;

public class MaterialSignCloseTest extends AppTest {

    private void openOrder(String place) {
        signInAsTechnician();
        clickText(place);
        // Asserted without waiting, since the menu appears immediately after the tap on the order.
        assertTrue(Screen.isCurrentScreen(ScreenOrderMenu.class));
    }

    private static <T extends Component> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Keeps the screen's component order, so index 0 is the first shown component of that
        // type.
        for (Component c : ((Screen) Screen.getCurrentScreen()).getComponents())
            if (type.isInstance(c))
                found.add(type.cast(c));
        return found;
    }

    private static void typeAndPick(AutoComplete picker, String typed, String suggestion) {
        AutoCompleteTextView field = (AutoCompleteTextView) picker.getView().findViewById(R.id.field);
        // The field takes focus first, as a user's tap would, before the text is typed and the
        // suggestion chosen.
        field.requestFocus();
        typeForSuggestions(field, typed);
        pick(field, suggestion);
    }

    @Test
    public void materialIsAddedWithSuggestionsAndDeleted() throws Exception {
        openOrder("Banská Bystrica");
        clickText("Použitý materiál");
        waitUntil(() -> Screen.isCurrentScreen(ScreenInvoiceItems.class));
        assertNotNull(findText("Poistka 5 A"));

        click(activity.findViewById(R.id.action));
        assertTrue(Screen.isCurrentScreen(ScreenInvoiceItem.class));
        List<AutoComplete> pickers = shown(AutoComplete.class);
        // The second picker stays hidden until a store card has been chosen in the first one.
        // After that it offers serial numbers.
        assertFalse(pickers.get(1).getView().isShown());
        typeAndPick(pickers.get(0), "gps", "GPS jednotka FMB920");
        assertTrue(pickers.get(1).getView().isShown());
        typeAndPick(pickers.get(1), "0002", "FMB920-0002");
        clickText("Uložiť");
        waitUntil(() -> Screen.isCurrentScreen(ScreenInvoiceItems.class));

        assertEquals(activity.getString(R.string.order_item_saved), ShadowToast.getTextOfLatestToast());
        assertNotNull(findText("GPS jednotka FMB920"));
        List<JSONObject> items = rows("invoice_items", "order_id", 102);
        assertEquals(2, items.size());
        // The saved row is the order's second item. Its storecard_id is kept as the string "1",
        // and the amount defaults to 1.
        assertEquals("1", items.get(1).getString("storecard_id"));
        assertEquals("FMB920-0002", items.get(1).getString("serial_number"));
        assertEquals(1, items.get(1).getInt("amount"));

        clickText("GPS jednotka FMB920");
        clickText("Odstrániť");
        clickInDialog("Áno");
        waitUntil(() -> Screen.isCurrentScreen(ScreenInvoiceItems.class));

        assertEquals(activity.getString(R.string.order_item_removed), ShadowToast.getTextOfLatestToast());
        assertNull(findText("GPS jednotka FMB920"));
        assertEquals(1, rows("invoice_items", "order_id", 102).size());

        clickText("Poistka 5 A");
        clickText("Upraviť");
        ((android.widget.EditText) shown(Field.class).get(0).getView().findViewById(R.id.field)).setText("30000000000");
        clickText("Uložiť");
        assertEquals("Počet položiek musí byť číslo...", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.isCurrentScreen(ScreenInvoiceItem.class));
        assertEquals(3, rows("invoice_items", "order_id", 102).get(0).getInt("amount"));
    }

    private void draw(SignatureView pad) {
        long now = SystemClock.uptimeMillis();
        // One stroke through three points: down at (10,10), a move to (100,80), and up at
        // (150,40). strokes later expects exactly these three points.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 150, 40, 0));
    }

    /** The points of the stroke the pad draws (Robolectric's legacy canvas keeps them). */
    private static List<ShadowPath.Point> strokes(SignatureView pad) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888));
        pad.draw(canvas);
        // Takes the first path drawn on the canvas. An emptied pad yields no points.
        return shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints();
    }

    @Test
    public void drawnSignatureIsUploadedAndSignsTheOrder() throws Exception {
        openOrder("Banská Bystrica");
        clickText("Podpísať protokol");
        waitUntil(() -> Screen.isCurrentScreen(ScreenSignOrder.class));
        assertNotNull(findText("Poistka 5 A"));

        SignatureView pad = (SignatureView) ((ViewGroup) shown(Signature.class).get(0).getView()).getChildAt(0);
        draw(pad);
        // Clearing the pad has to leave no stroke, so the signature is drawn again before saving.
        clickText("Vyčistiť");
        assertTrue(strokes(pad).isEmpty());
        draw(pad);
        assertEquals(3, strokes(pad).size());
        clickText("Uložiť");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrderMenu.class));

        assertEquals(activity.getString(R.string.signature_saved), ShadowToast.getTextOfLatestToast());
        // A signed order has status 5 both locally and on the server, and its menu then offers
        // closing.
        assertEquals(5, Orders.getSelectedOrder().status);
        assertNotNull(findText("Uzavrieť zákazku"));
        assertEquals(5, rows("orders", "id", 102).get(0).getInt("status"));
        JSONObject signature = rows("signatures", "order_id", 102).get(0);
        assertEquals("Mária Cestová", signature.getString("name"));
        // The signature is uploaded as text named after the order's id, and the local PNG in
        // ActivityEmp.ATTACHMENTS must be gone after the upload.
        assertEquals("102_signature.png", signature.getString("file"));
        assertTrue(signature.getString("image").startsWith("iVBORw0KGgo"));
        assertFalse(new File(ActivityEmp.ATTACHMENTS, "102_signature.png").exists());
    }

    @Test
    public void orderWithoutPhotosIsNotSigned() throws Exception {
        openOrder("Poprad");
        clickText("Podpísať protokol");
        waitUntil(() -> Screen.isCurrentScreen(ScreenSignOrder.class));
        clickText("Uložiť");
        waitUntil(() -> latestDialog() != null && findText(latestDialog().getWindow().getDecorView(),
                activity.getString(R.string.no_photo_documentation)) != null);

        // Order 104 has no photo documentation, so signing stops at a dialog and the status stays
        // 10 on both sides.
        assertEquals(10, rows("orders", "id", 104).get(0).getInt("status"));
        assertEquals(10, Orders.getSelectedOrder().status);
    }

    @Test
    public void signedOrderIsClosedOnlyWhenConfirmed() throws Exception {
        openOrder("Priemyselná");
        // Order 103 already has status 5, so its menu offers closing and no signing.
        assertNull(findText("Podpísať protokol"));
        clickText("Uzavrieť zákazku");
        // Answering "Nie" keeps the order open with status 5. Only "Áno" closes it.
        clickInDialog("Nie");
        assertTrue(Screen.isCurrentScreen(ScreenOrderMenu.class));
        assertEquals(5, rows("orders", "id", 103).get(0).getInt("status"));

        clickText("Uzavrieť zákazku");
        clickInDialog("Áno");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrders.class));

        assertEquals(activity.getString(R.string.order_successfully_closed), ShadowToast.getTextOfLatestToast());
        assertNull(findText("Priemyselná"));
        // A closed order gets status 7 and disappears both from the list and from Orders.
        assertNull(Orders.getOrderById(103));
        assertEquals(7, rows("orders", "id", 103).get(0).getInt("status"));
    }
}
