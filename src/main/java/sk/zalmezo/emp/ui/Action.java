package sk.zalmezo.emp.ui;

/**
 * A step run by a button, a link or the activity. execute returns the state; 2 means done, go on
 * with the next action.
 */
public abstract class Action {
    private int state;

    protected abstract int execute();

    public void run() {
        state = execute();
    }

    public int getState() {
        return state;
    }
}
