/*
 * Builds the order list: the action bar and navigator, a headline whose action starts a new order,
 * one OrderBox per stored order that opens its menu, and a calendar link as the right button.
 * After building, it scrolls back to the stored offset. A refresh downloads the orders again
 * through ConnectorOrders.
 */
package sk.zalmezo.emp.ui.screens;

import android.os.Handler;
import android.widget.ScrollView;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorOrders;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionShowOrderMenu;
import sk.zalmezo.emp.ui.components.Headline;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.OrderBox;
import sk.zalmezo.emp.ui.components.Text;
import sk.zalmezo.framework.ActivityFramework;

public class ScreenOrders extends Screen {
	/**
	 * The field is static, so the offset outlives each ScreenOrders instance and is applied again
	 * whenever the list is rebuilt.
	 */
	public static int scrollPosition;
	
	@Override
	public void defineContent() {
		ActivityEmp.getActivity().getSupportActionBar().show();
		ActivityEmp.getActivity().getSupportActionBar().setTitle(ActivityEmp.getActivity().getString(R.string.app_name));
		
		((ActivityEmp)ActivityFramework.getActivity()).createNavigator();
		
		super.defineContent();

		Headline headline = new Headline();
		headline.setText("Zákazky");
		headline.setAction(new Action() {
			@Override
			protected int execute() {				
				// An empty Order becomes the selected order, so the editable details screen does
				// not work on the previously selected one.
				Orders.setSelectedOrder(new Order());

				ScreenOrderDetails screen = new ScreenOrderDetails();
				screen.setEditable(true);
				screen.show();
				
				return 2;
			}
		});
		addComponent(headline);

		int numberOfOrders = 0;
		for(Map.Entry<String,Order> entry : Orders.getOrders().entrySet()) {
			Order order = entry.getValue();
			numberOfOrders++;
			
			OrderBox orderBox = new OrderBox(order);
			orderBox.addAction(new ActionShowOrderMenu(order));
			addComponent(orderBox);
		}
		// The counter only detects an empty map, in which case a placeholder text stands in for
		// the list.
		if(numberOfOrders == 0) {
			addComponent(new Text("Žiadne zákazky"));
		}
		
		Link link = new Link();
		link.setTitle("Kalendár");
		link.addAction(new Action() {
			@Override
			protected int execute() {
				ScreenCalendar screenCalendar = new ScreenCalendar();
				screenCalendar.show();
				return 2;
			}
		});
		setButtonRight(link);
		
		
		Handler handler = new Handler();
		// The scroll is posted to the current thread's Handler, so it runs after this build has
		// finished. The ScrollView is taken as the parent of the content view.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ScrollView contentScrollView = (ScrollView)ActivityEmp.getContentView().findViewById(R.id.content).getParent();
				contentScrollView.scrollTo(0, scrollPosition);
			}
		});	
		
		ActivityEmp.getActivity().getDrawerList().setItemChecked(1, true);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		new ActionDialogWaitingForServer().run();
		ApplicationEmp.setDownloading(true);
		new ConnectorOrders().start();
	}
}
