/*
 * Builds the tab frame and hides its top or bottom bar. getView inflates the frame, adds it to the
 * parent and keeps it, so the hide methods work only after getView has run.
 */
package sk.zalmezo.framework.ui.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

/**
 * The tab frame: top and bottom tab bars around R.id.tabs_content, where screens render.
 */
public class Tabs extends Component {
    /**
     * Set only by getView; until then it is null, and both hide methods would throw.
     */
    private View view;

    @Override
    public View getView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tabs, parent, false);
        // The frame is attached here as well as returned, so callers must not add the returned
        // view to the parent again.
        parent.addView(view);
        return view;
    }

    public void hideTopTabs() {
        view.findViewById(R.id.tabs_top).setVisibility(View.GONE);
    }

    public void hideBottomTabs() {
        view.findViewById(R.id.tabs_bottom).setVisibility(View.GONE);
    }
}
