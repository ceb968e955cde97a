package sk.zalmezo.framework.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * A part of the user interface that renders itself into a parent view.
 */
public abstract class Component {
    /** Renders the component, adds it to the parent and returns its root view. */
    public abstract View getView(ViewGroup parent);
}
