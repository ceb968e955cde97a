/*
 * Turns a framework screen into drawn Android views. show closes the wait dialog, lets
 * defineContent rebuild the components and buttons, draws them, and only then records the screen
 * in the framework history. draw inflates a fresh screen layout each time and makes it the
 * activity's whole content.
 */
package sk.zalmezo.emp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.components.Button;
import sk.zalmezo.framework.ActivityFramework;

/**
 * A screen built from components: defineContent lists them, draw renders them into the screen
 * layout with the left and right buttons below.
 */
public class Screen extends sk.zalmezo.framework.ui.Screen {
    private final ArrayList<Component> components = new ArrayList<Component>();
    private Button buttonLeft;
    private Button buttonRight;

    @Override
    public void show(boolean back) {
        DialoguePleaseWait.close();
        // Content is rebuilt on every show, so a screen shown again, forward or back, builds its
        // components from scratch.
        defineContent();
        draw();
        super.show(back);
    }

    /** Starts the content anew; subclasses add their components after calling it. */
    public void defineContent() {
        components.clear();
        buttonLeft = null;
        buttonRight = null;
    }

    public void draw() {
        View view = LayoutInflater.from(ActivityFramework.getActivity()).inflate(R.layout.screen, ActivityFramework.getContentView(), false);
        ActivityFramework.setContent(view);

        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        for (Component component : components) {
            component.getView(content);
        }

        // With neither button set, the whole action bar is hidden; with only one set, the other
        // slot stays empty.
        if (buttonLeft == null && buttonRight == null) {
            view.findViewById(R.id.action_bar).setVisibility(View.GONE);
        } else {
            if (buttonLeft != null)
                buttonLeft.getView((ViewGroup) view.findViewById(R.id.action_left));
            if (buttonRight != null)
                buttonRight.getView((ViewGroup) view.findViewById(R.id.action_right));
        }
    }

    public void addComponent(Component component) {
        components.add(component);
    }

    /**
     * Returns the live list, so changes made by callers affect the next draw.
     */
    public ArrayList<Component> getComponents() {
        return components;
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
