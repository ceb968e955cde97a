package sk.zalmezo.emp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.zalmezo.framework.ActivityFramework;

/**
 * A component inflated from a layout (-1 when a subclass builds its view itself). getView(parent)
 * inflates the layout, adds it to the parent, keeps it and returns it.
 */
public class Component extends sk.zalmezo.framework.ui.Component {
    private int layoutId;
    private String id;
    private boolean visible = true;
    protected View view;

    public Component(int layoutId) {
        this.layoutId = layoutId;
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View getView(ViewGroup parent) {
        view = LayoutInflater.from(ActivityFramework.getActivity()).inflate(layoutId, parent, false);
        parent.addView(view);
        setVisible(visible);
        return view;
    }

    public View getView() {
        return view;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
