/*
 * Steps back one screen through Screen's own history handling.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;

public class ActionPreviousScreen extends Action {

    @Override
    protected int execute() {
	Screen.goBack();
	return 2;
    }
};
