/*
 * Builds an app dialog the way Screen builds a screen. show calls createDialog, which runs
 * defineContent to reset and refill the components and buttons. It then inflates the dialogue
 * layout, renders each component into the content area and each button into its slot, and shows
 * the dialog. The static currentDialog records the last one shown, for every subclass that does
 * not declare its own.
 */
package sk.zalmezo.emp.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.components.Button;
import sk.zalmezo.framework.ActivityFramework;

/**
 * A dialog built like a screen: a title, components and a left and right button.
 */
public class Dialogue {
    private static Dialog currentDialog;

    private final ArrayList<Component> components = new ArrayList<Component>();
    private String title;
    private Button buttonLeft;
    private Button buttonRight;

    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

    public static void setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
    }

    /** Closes the please-wait dialog and shows this one. */
    public void show() {
        DialoguePleaseWait.close();
        setCurrentDialog(createDialog());
    }

    protected Dialog createDialog() {
        // defineContent runs on every createDialog, so an override must call super first to start
        // from an empty list; otherwise showing twice would add the components again.
        defineContent();

        Dialog dialog = new Dialog(ActivityFramework.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A null parent is enough here, because setContentView below places the view in the
        // dialog's window.
        View view = LayoutInflater.from(ActivityFramework.getActivity()).inflate(R.layout.dialogue, null);
        ((TextView) view.findViewById(R.id.dialogue_title)).setText(title);

        LinearLayout content = (LinearLayout) view.findViewById(R.id.dialogue_content);
        for (Component component : components) {
            component.getView(content);
        }
        if (buttonLeft != null)
            buttonLeft.getView((ViewGroup) view.findViewById(R.id.dialogue_left));
        if (buttonRight != null)
            buttonRight.getView((ViewGroup) view.findViewById(R.id.dialogue_right));

        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public void defineContent() {
        components.clear();
        buttonLeft = null;
        buttonRight = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addComponent(Component component) {
        components.add(component);
    }

    public Button getButtonLeft() {
        return buttonLeft;
    }

    public void setButtonLeft(Button buttonLeft) {
        this.buttonLeft = buttonLeft;
    }

    public Button getButtonRight() {
        return buttonRight;
    }

    public void setButtonRight(Button buttonRight) {
        this.buttonRight = buttonRight;
    }
}
