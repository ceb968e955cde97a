/*
 * Hides the soft keyboard by asking the input method manager to close it for the window that holds
 * the currently focused view.
 */
package sk.zalmezo.emp.ui.actions;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ui.Action;

public class ActionHideKeyboard extends Action {

    @Override
    protected int execute() {
        View view = ActivityEmp.getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) ActivityEmp.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return 2;
    }
};
