/*
 * Shows one photo of the selected order with a delete link that asks for confirmation and then
 * starts ConnectorDeletePhoto for that photo.
 */
package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.requester.ConnectorDeletePhoto;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.Image;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Title;

public class ScreenPhoto extends Screen {
	private Photo photo;
	
	/**
	 * This action is created with the instance but reads photo only when it runs, so it deletes
	 * the photo the constructor stored.
	 */
	private Action actionRemovePhoto = new Action() {
		@Override
		protected int execute() {
			new ActionDialogWaitingForServer().run();
			ApplicationEmp.setDownloading(true);
			new ConnectorDeletePhoto(photo).start();
			return 2;
		}
	};
	
	public ScreenPhoto(Photo photo) {
		this.photo = photo;
	}
	
	@Override
	public void defineContent() {
		super.defineContent();
		
		addComponent(new Title("Fotka"));
		addComponent(new Image(photo.bitmap));
		
		Link link = new Link();
		link.setTitle("Odstrániť");
		link.addAction(new Action() {
			@Override
			protected int execute() {
				DialogQuestion dialog = new DialogQuestion("Naozaj si prajete odstrániť fotografiu?");
				dialog.show();
				// Both actions go on the dialog's left button, hiding the keyboard first, so the
				// delete request starts only when that button is pressed.
				dialog.getButtonLeft().addAction(new ActionHideKeyboard());
				dialog.getButtonLeft().addAction(actionRemovePhoto);
				return 2;
			}
		});
		// For an order in STATE_HANDLED no left button is set, so its photos cannot be deleted
		// from this screen.
		if(Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
			setButtonLeft(link);
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		ActivityEmp.stopRefreshing();
	}
}
