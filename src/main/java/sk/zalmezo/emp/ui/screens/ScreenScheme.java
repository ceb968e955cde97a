/*
 * Shows the selected order's scheme image under a title; refresh runs only the base refresh and
 * then stops the refresh indicator.
 */
package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.Image;
import sk.zalmezo.emp.ui.components.Title;

public class ScreenScheme extends Screen 
{
	@Override
	public void defineContent() 
	{
		super.defineContent();
		
		addComponent(new Title("Schéma zapojenia"));
		addComponent(new Image(Orders.getSelectedOrder().scheme));
	}

	@Override
	public void onRefresh() 
	{
		super.onRefresh();
		ActivityEmp.stopRefreshing();
	}
}
