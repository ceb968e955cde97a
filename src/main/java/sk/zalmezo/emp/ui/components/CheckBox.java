/*
 * Wraps the check box from R.layout.component_checkbox, keeping its text, enabled state and value
 * in fields until a view exists and pushing them to the view afterwards. Checking shows the
 * layout's content section and unchecking hides it. Unchecking also clears every box in
 * checkboxes, and each of those clears its own dependents in turn. Every user change asks the
 * current screen to refresh.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.Screen;

public class CheckBox extends Component {

    private String text;
    private boolean editable = true;
    private boolean value = false;
    /**
     * Dependent check boxes: unchecking this one, by code or by the user, sets all of them to
     * false, while checking leaves them as they are.
     */
    public ArrayList<CheckBox> checkboxes = new ArrayList<>();

    public CheckBox(String text) {
        super(R.layout.component_checkbox);

        setText(text);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (getView() != null) {
            ((android.widget.CheckBox) getView().findViewById(R.id.checkbox)).setEnabled(editable);
        }
    }

    /**
     * Reads the widget once a view exists, so user changes are seen; before that it returns the
     * stored field, which user clicks never update.
     */
    public boolean getValue() {
        if (getView() != null) {
            return ((android.widget.CheckBox) getView().findViewById(R.id.checkbox)).isChecked();
        }
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
        if (getView() != null) {
            ((android.widget.CheckBox) getView().findViewById(R.id.checkbox)).setChecked(value);
            if (value) {
                getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.content).setVisibility(View.GONE);
            }

            // Propagation happens only when a view exists; before that the dependents keep their
            // own values.
            if (!value) {
                for (CheckBox checkBox : checkboxes) {
                    checkBox.setValue(value);
                }
            }
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (getView() != null) {
            ((android.widget.CheckBox) getView().findViewById(R.id.checkbox)).setText(text);
        }
    }

    @Override
    public View getView(final ViewGroup viewGroup) {
        final View v = super.getView(viewGroup);

        final android.widget.CheckBox checkbox = (android.widget.CheckBox) v.findViewById(R.id.checkbox);
        checkbox.setText(text);
        checkbox.setEnabled(editable);
        // setChecked runs before the listener is attached, so restoring the stored value triggers
        // neither propagation nor a refresh.
        checkbox.setChecked(value);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    v.findViewById(R.id.content).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.content).setVisibility(View.GONE);

                    for (CheckBox checkBox : checkboxes) {
                        checkBox.setValue(b);
                    }
                }
                ((Screen) Screen.getCurrentScreen()).onRefresh();
            }
        });

        // Sets the content's first visibility by hand, because the listener was not attached when
        // the box was checked.
        if (checkbox.isChecked()) {
            v.findViewById(R.id.content).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.content).setVisibility(View.GONE);
        }

        return v;
    }
}
