/*
 * Creates and shows a new info dialog with a fixed wait message, then returns at once.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.screens.DialogInfo;

public class ActionDialogWaitingForDevice extends Action {

    @Override
    protected int execute() {
	new DialogInfo("Prosím čakajte, komunikujem so zariadením...").show();
	return 2;
    }
};
