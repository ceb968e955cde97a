/*
 * Turns the component_button layout into a clickable view that runs a list of actions in order on
 * each click.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Component;

public class Clickable extends Component {

    /**
     * The list is held as passed, not copied. The click listener reads this field on every click,
     * so setActions and addAction also affect a view that already exists.
     */
    private ArrayList<Action> actions;

    public Clickable() {
        super(R.layout.component_button);

        setActions(new ArrayList<Action>());
    }

    @Override
    public View getView(final ViewGroup viewGroup) {
        View v = super.getView(viewGroup);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // run actions in order, stop at the first one that does not end in state 2
                for (Action action : actions) {
                    action.run();
                    if (action.getState() != 2) {
                        break;
                    }
                }
            }
        });

        return v;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void addAction(Action action) {
        this.actions.add(action);
    }


    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }
}
