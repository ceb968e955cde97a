/*
 * Creates and shows a new please-wait dialog, then returns without waiting on it.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.DialoguePleaseWait;

public class ActionDialogWaitingForServer extends Action {

    @Override
    protected int execute() {
	new DialoguePleaseWait().show();
	return 2;
    }
};
