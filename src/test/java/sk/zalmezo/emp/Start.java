package sk.zalmezo.emp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host: Robolectric creates ApplicationEmp and launches ActivityEmp from
 * the manifest, as Android does, and this prints what the screen then shows.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ActivityEmp activity = Robolectric.buildActivity(ActivityEmp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + sk.zalmezo.emp.ui.Screen.getCurrentScreen().getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof CheckBox)
            System.out.println("[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
        else if (view instanceof TextView)
            System.out.println(((TextView) view).getText() + (((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
