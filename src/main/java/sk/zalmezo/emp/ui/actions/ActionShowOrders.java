/*
 * Returns to the orders list as a fresh start: it clears the screen history, deselects any order
 * and shows a new orders screen.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.screens.ScreenOrders;
import sk.zalmezo.framework.helpers.Logger;

public class ActionShowOrders extends Action {

    @Override
    protected int execute() {
        Logger.log("Zobrazenie obrazovky zákazky");

        // With the history empty, going back from the orders list cannot reach the screens opened
        // earlier.
        Screen.getScreenHistory().clear();

        Orders.setSelectedOrder(null);
        new ScreenOrders().show();
        return 2;
    }
};
