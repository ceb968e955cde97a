package sk.zalmezo.emp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import empserver.EmpServer;
import sk.zalmezo.emp.autocomplete.DelayAutoCompleteTextView;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.screens.ScreenOrders;

/**
 * Starts the app as the host does, against the API server's replacement, and drives it as a
 * user would: typing, clicking texts, waiting for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static EmpServer server;
    protected ActivityEmp activity;

    @Before
    public void startApp() {
        if (server == null)
            server = EmpServer.start(0);
        // Each Robolectric sandbox (e.g. one with native graphics) has a server of its own.
        System.setProperty("emp.url", server.getUrl());
        server.reset();
        Orders.clearOrders();
        Screen.getScreenHistory().clear();
        Screen.setCurrentScreen(null);
        activity = Robolectric.buildActivity(ActivityEmp.class).setup().get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the requests run on their own threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void signIn(String login, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        idle();
    }

    protected void signInAsTechnician() {
        signIn("technik", "heslo");
        waitUntil(() -> Screen.isCurrentScreen(ScreenOrders.class));
    }

    /** The first TextView under root whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected TextView findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view, or its nearest ancestor, that listens to clicks. */
    protected static void click(View view) {
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        idle();
    }

    protected void clickText(String text) {
        TextView view = findText(text);
        assertTrue("no text " + text, view != null);
        click(view);
    }

    /** Types into a suggestion field and waits until typing has paused and the suggestions came. */
    protected static void typeForSuggestions(AutoCompleteTextView field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayAutoCompleteTextView.DELAY));
        waitUntil(() -> field.getAdapter().getCount() > 0);
    }

    /** Taps the suggestion that shows the text. */
    protected static void pick(AutoCompleteTextView field, String suggestion) {
        // Robolectric reports the window as gone, so the field does not open its list itself.
        field.showDropDown();
        idle();
        shadowOf(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).clickFirstItemContainingText(suggestion);
        idle();
    }

    /** The server's rows of a table whose key has the value. */
    protected static List<JSONObject> rows(String table, String key, int value) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray rows = server.state().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).optInt(key) == value)
                found.add(rows.getJSONObject(i));
        return found;
    }

    /** Waits for a dialog that shows the text. */
    protected static void waitForDialog(String text) {
        waitUntil(() -> latestDialog() != null && findText(latestDialog().getWindow().getDecorView(), text) != null);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickInDialog(String text) {
        click(findText(latestDialog().getWindow().getDecorView(), text));
    }
}
