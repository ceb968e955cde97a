/*
 * Adds a title to Clickable. setTitle stores it and updates the shown text once a view exists, and
 * getView writes the stored title into each newly rendered view.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;

/**
 * A clickable component with a title.
 */
public class Button extends Clickable {
    private String title;

    public void setTitle(String title) {
        this.title = title;
        if (getView() != null)
            ((TextView) getView().findViewById(R.id.title)).setText(title);
    }

    @Override
    public View getView(ViewGroup viewGroup) {
        View view = super.getView(viewGroup);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        return view;
    }
}
