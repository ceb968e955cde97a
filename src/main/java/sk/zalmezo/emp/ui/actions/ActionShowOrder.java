/*
 * Logs a fixed message, then shows a new order-details screen without changing the history or the
 * selected order.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.screens.ScreenOrderDetails;
import sk.zalmezo.framework.helpers.Logger;

public class ActionShowOrder extends Action {

    @Override
    protected int execute() {
        Logger.log("Zobrazenie obrazovky zákazka");
        new ScreenOrderDetails().show();
        return 2;
    }
};
