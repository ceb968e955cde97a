/*
 * Checks that the app opens on the login screen. It also checks that once a login and password are
 * stored through the settings, a newly built activity fills both fields and ticks the remember
 * box.
 */
package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.screens.ScreenLogin;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheLoginScreenWithTheSavedLogin() {
        assertTrue(Screen.isCurrentScreen(ScreenLogin.class));
        assertNotNull(activity.getTabs());
        ((EditText) activity.findViewById(R.id.login)).setText("technik");
        ((EditText) activity.findViewById(R.id.password)).setText("heslo");
        ApplicationEmp.getSettings().setLogin("technik");
        ApplicationEmp.getSettings().setPassword("heslo");
        ApplicationEmp.getSettings().saveLoginSettings();

        // A second ActivityEmp is built from scratch and assigned to the inherited activity field,
        // so every later findViewById reads the new activity's views, not those typed into above.
        activity = org.robolectric.Robolectric.buildActivity(ActivityEmp.class).setup().get();
        idle();

        assertEquals("technik", ((EditText) activity.findViewById(R.id.login)).getText().toString());
        assertEquals("heslo", ((EditText) activity.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.remember)).isChecked());
    }
}
