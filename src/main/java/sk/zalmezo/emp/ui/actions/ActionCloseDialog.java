/*
 * Dismisses both the general dialog and the please-wait dialog if either is open, and clears each
 * static current-dialog reference so later checks find nothing open.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Dialogue;
import sk.zalmezo.emp.ui.DialoguePleaseWait;

public class ActionCloseDialog extends Action {

    @Override
    protected int execute() {
	if (Dialogue.getCurrentDialog() != null) {
	    Dialogue.getCurrentDialog().dismiss();
	    Dialogue.setCurrentDialog(null);
	}
	if (DialoguePleaseWait.getCurrentDialog() != null) {
	    DialoguePleaseWait.getCurrentDialog().dismiss();
	    DialoguePleaseWait.setCurrentDialog(null);
	}

	return 2;
    }
};
