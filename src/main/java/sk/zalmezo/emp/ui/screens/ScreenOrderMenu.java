/*
 * Builds the action menu for the order that Orders currently marks as selected: a title, that
 * order's box, then one LinkHolder whose links appear in the order they are added. Most links show
 * the waiting dialog, set the application's downloading flag and start a connector for the order.
 * Which links appear is decided once, while the menu is built, from the selected order's status,
 * modules map and deviceType. Each action reads the selected order again when it is clicked.
 */
package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorDocumentation;
import sk.zalmezo.emp.requester.ConnectorFinishOrder;
import sk.zalmezo.emp.requester.ConnectorFuelCalibrations;
import sk.zalmezo.emp.requester.ConnectorInvoiceItems;
import sk.zalmezo.emp.requester.ConnectorInvoiceItemsForSignature;
import sk.zalmezo.emp.requester.ConnectorOrder;
import sk.zalmezo.emp.requester.ConnectorPhotos;
import sk.zalmezo.emp.requester.ConnectorScheme;
import sk.zalmezo.emp.requester.ConnectorSetHandled;
import sk.zalmezo.emp.requester.ConnectorTemperatureSensors;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionShowOrders;
import sk.zalmezo.emp.ui.components.LinkHolder;
import sk.zalmezo.emp.ui.components.LinkHolderLink;
import sk.zalmezo.emp.ui.components.OrderBox;
import sk.zalmezo.emp.ui.components.Title;

public class ScreenOrderMenu extends Screen {
	@Override
	public void defineContent() {
		super.defineContent();
		
		addComponent(new Title("Možnosti zákazky"));
		addComponent(new OrderBox(Orders.getSelectedOrder()));
		
		LinkHolder holder = new LinkHolder();
		addComponent(holder);
		
		// One variable is reused for every link, so each link must be added to holder.links before
		// the variable is reassigned.
		LinkHolderLink link = new LinkHolderLink();
		link.setTitle("Detaily zákazky");
		link.addAction(new Action() {
			@Override
			protected int execute() {
				// The waiting dialog and the downloading flag are set up before the request
				// starts. Every connector-based link below repeats these three steps in this
				// order.
				new ActionDialogWaitingForServer().run();
				ApplicationEmp.setDownloading(true);
				// The order is fetched again at click time rather than captured here, so the
				// request targets whichever order is selected when the link is pressed.
				new ConnectorOrder(Orders.getSelectedOrder()).start();
				return 2;
			}
		});
		holder.links.add(link);
		
		link = new LinkHolderLink();
		link.setTitle("Dokumentácia");
		link.addAction(new Action() {
			@Override
			protected int execute() {
				new ActionDialogWaitingForServer().run();
				ApplicationEmp.setDownloading(true);
				new ConnectorDocumentation(Orders.getSelectedOrder()).start();
				return 2;
			}
		});
		holder.links.add(link);
		
		// This link is offered only while the status differs from STATE_IN_PROGRESS, so an order
		// that is already in progress hides it.
		if(Orders.getSelectedOrder().status != Order.STATE_IN_PROGRESS) {
			link = new LinkHolderLink();
			link.setTitle("Rozpracovať");
			link.addAction(new Action() {
				@Override
				protected int execute() {
					new ActionDialogWaitingForServer().run();
					ApplicationEmp.setDownloading(true);
					new ConnectorSetHandled(Orders.getSelectedOrder()).start();
					return 2;
				}
			});
			holder.links.add(link);
		}
		
		// This link is shown only when the modules map holds a non-null value under the key "15"
		// and deviceType equals 1. A missing key and a key mapped to null both hide it.
		if(Orders.getSelectedOrder().modules.get("15") != null && Orders.getSelectedOrder().deviceType == 1) {
			link = new LinkHolderLink();
			link.setTitle("Teplotné čidlá");
			link.addAction(new Action() {
				@Override
				protected int execute() {
					new ActionDialogWaitingForServer().run();
					ApplicationEmp.setDownloading(true);
					new ConnectorTemperatureSensors(Orders.getSelectedOrder()).start();
					return 2;
				}
			});
			holder.links.add(link);
		}
		
		// A non-null value under either "20" or "21" is enough, but deviceType must still be 1.
		// For example, with both keys present and deviceType 2, the link is hidden.
		if((Orders.getSelectedOrder().modules.get("20") != null || Orders.getSelectedOrder().modules.get("21") != null) && Orders.getSelectedOrder().deviceType == 1) {
			link = new LinkHolderLink();
			link.setTitle("Kalibrácia nádrží");
			link.addAction(new Action() {
				@Override
				protected int execute() {
					new ActionDialogWaitingForServer().run();
					ApplicationEmp.setDownloading(true);
					new ConnectorFuelCalibrations(Orders.getSelectedOrder()).start();
					return 2;
				}
			});
			holder.links.add(link);
		}
		
		link = new LinkHolderLink();
		link.setTitle("Použitý materiál");
		link.addAction(new Action() {
			@Override
			protected int execute() {
				new ActionDialogWaitingForServer().run();
				ApplicationEmp.setDownloading(true);
				new ConnectorInvoiceItems(Orders.getSelectedOrder()).start();
				return 2;
			}
		});
		holder.links.add(link);
		
		link = new LinkHolderLink();
		link.setTitle("Fotodokumentácia montáže");
		link.addAction(new Action() {
			@Override
			protected int execute() {
				new ActionDialogWaitingForServer().run();
				ApplicationEmp.setDownloading(true);
				new ConnectorPhotos().start();
				return 2;
			}
		});
		holder.links.add(link);

		link = new LinkHolderLink();
		link.setTitle("Schéma zapojenia");
		link.addAction(new Action() {
			@Override
			protected int execute() {
				new ActionDialogWaitingForServer().run();
				ApplicationEmp.setDownloading(true);
				new ConnectorScheme().start();
				return 2;
			}
		});
		holder.links.add(link);
		
		// Exactly one of these two links is added. The signing link appears while the status is
		// not STATE_HANDLED, and the closing link appears once it is.
		if(Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
			link = new LinkHolderLink();
			link.setTitle("Podpísať protokol");
			link.addAction(new Action() {
				@Override
				protected int execute() {
					new ActionDialogWaitingForServer().run();
					ApplicationEmp.setDownloading(true);
					new ConnectorInvoiceItemsForSignature(Orders.getSelectedOrder()).start();
					return 2;
				}
			});
			holder.links.add(link);
		}
		else {
			link = new LinkHolderLink();
			link.setTitle("Uzavrieť zákazku");
			link.addAction(new Action() {
				@Override
				protected int execute() {
					DialogQuestion dialog = new DialogQuestion("Naozaj si prajete uzavrieť zákazku?\n\nUzavretú zákazku už nebude možné meniť a bude odstránená zo zoznamu zákaziek.");
					// ConnectorFinishOrder is started only from the left button's action, so the
					// close request goes out only after that button is pressed.
					dialog.show();
					dialog.getButtonLeft().addAction(new Action() {
						@Override
						protected int execute() {
							new ActionDialogWaitingForServer().run();
							ApplicationEmp.setDownloading(true);
							new ConnectorFinishOrder(Orders.getSelectedOrder()).start();
							return 2;
						}
					});
					return 2;
				}
			});
			holder.links.add(link);
		}
		
		link = new LinkHolderLink();
		link.setTitle("Zmeniť zákazku");
		link.addAction(new ActionShowOrders());
		holder.links.add(link);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// This override reloads nothing, so the refresh is ended right after the base class has
		// handled it.
		ActivityEmp.stopRefreshing();
	}
}
