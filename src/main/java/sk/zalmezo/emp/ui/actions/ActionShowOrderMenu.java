/*
 * Opens the menu screen for one order. It stores the orders list's current scroll offset in
 * ScreenOrders.scrollPosition, marks the order as selected, shows the menu screen and has the
 * activity build its order navigator.
 */
package sk.zalmezo.emp.ui.actions;

import android.widget.ScrollView;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.screens.ScreenOrderMenu;
import sk.zalmezo.emp.ui.screens.ScreenOrders;
import sk.zalmezo.framework.ActivityFramework;

public class ActionShowOrderMenu extends Action {

	private Order order;

	public ActionShowOrderMenu(Order order) {
		this.order = order;
	}

	@Override
	protected int execute() {
		// The parent of the content view is cast to ScrollView, and its vertical offset has to be
		// read before the new screen is shown.
		ScreenOrders.scrollPosition = ((ScrollView)
				ActivityEmp.getContentView().findViewById(R.id.content).getParent()).getScrollY();
		Orders.setSelectedOrder(order);

		new ScreenOrderMenu().show();
		((ActivityEmp) ActivityFramework.getActivity()).createOrderNavigator();
		return 2;
	}

}
