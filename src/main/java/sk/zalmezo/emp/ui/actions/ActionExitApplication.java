/*
 * Drops the cached orders and the screen history, finishes the activity, then starts the logout
 * connector before returning.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorLogout;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;

public class ActionExitApplication extends Action {

    @Override
    protected int execute() {
	Orders.clearOrders();
	Screen.getScreenHistory().clear();

	ActivityEmp.getActivity().finish();

	new ConnectorLogout().start();
	return 2;
    }
};
