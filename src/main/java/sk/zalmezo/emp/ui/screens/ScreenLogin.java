/*
 * Shows the login form and stores the entered credentials through the application's settings. draw
 * clears the screen history, puts a LoginBox in the content view and fills it from saved settings.
 * If remember password is off, it empties both fields and the stored login and password. The login
 * button saves the current values and moves on to ScreenLoggingIn.
 */
package sk.zalmezo.emp.ui.screens;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.LoginBox;
import sk.zalmezo.framework.ActivityFramework;

public class ScreenLogin extends Screen
{
    private LoginBox loginBox;
    
    @Override
    public void show()
    {
        // The action bar is hidden before the base show, so the form is drawn without it.
        ActivityEmp.getActivity().getSupportActionBar().hide();
        super.show();
    }

    @Override
    public void draw()
    {
        // Clearing the history leaves no earlier screen to go back to from the login form.
        getScreenHistory().clear();

        ActivityFramework.getContentView().removeAllViews();
        
        loginBox = new LoginBox();
        ActivityFramework.setContent(loginBox.getView(ActivityFramework.getContentView()));

        // Must follow setContent, because the fields are looked up by id in the activity's current
        // content. It also loads the remember flag that is checked next.
        loadSettings();

        if (!ApplicationEmp.getSettings().getRememberPassword())
            clearSettings();

        ActivityEmp.getActivity().findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With remember unchecked the password is kept for this session only and is not
                // stored. The next draw of this screen clears the fields and the settings.
                saveSettings();

                ScreenLoggingIn screenLoggingIn = new ScreenLoggingIn();
                screenLoggingIn.show();
            }
        });
    }

    public void loadSettings()
    {
        // Any failure while loading or filling the fields is only printed, and the form stays as
        // it was.
        try {
            ApplicationEmp.getSettings().loadLoginSettings();

            ((EditText)ActivityEmp.getActivity().findViewById(R.id.login)).setText(ApplicationEmp.getSettings().getLogin());
            ((EditText)ActivityEmp.getActivity().findViewById(R.id.password)).setText(ApplicationEmp.getSettings().getPassword());
            ((CheckBox)ActivityEmp.getActivity().findViewById(R.id.remember)).setChecked(ApplicationEmp.getSettings().getRememberPassword());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void saveSettings()
    {
        ApplicationEmp.getSettings().setLogin(((EditText)ActivityEmp.getActivity().findViewById(R.id.login)).getText().toString());
        ApplicationEmp.getSettings().setPassword(((EditText)ActivityEmp.getActivity().findViewById(R.id.password)).getText().toString());
        ApplicationEmp.getSettings().setRememberPassword(((CheckBox)ActivityEmp.getActivity().findViewById(R.id.remember)).isChecked());

        ApplicationEmp.getSettings().saveLoginSettings();
    }

    /**
     * The remember flag is left as it is. Only login and password are emptied, both on screen and
     * in the saved settings.
     */
    public void clearSettings()
    {
        ((EditText)ActivityEmp.getActivity().findViewById(R.id.login)).setText("");
        ((EditText)ActivityEmp.getActivity().findViewById(R.id.password)).setText("");

        ApplicationEmp.getSettings().setLogin("");
        ApplicationEmp.getSettings().setPassword("");

        ApplicationEmp.getSettings().saveLoginSettings();
    }
}
