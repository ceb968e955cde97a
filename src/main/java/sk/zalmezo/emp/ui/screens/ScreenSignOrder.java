/*
 * Builds a sign-off form for the selected order: its invoice items (or a placeholder text when
 * there are none), a declaration text, a name field prefilled with the order contact, and a
 * signature pad. The right button validates the name, saves the pad and starts the signature
 * connector. The left button clears the pad. The name field and pad are kept in fields because the
 * actions read them after defineContent has run.
 */
package sk.zalmezo.emp.ui.screens;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.InvoiceItem;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorSetSignature;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.Field;
import sk.zalmezo.emp.ui.components.InvoiceItemBox;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Signature;
import sk.zalmezo.emp.ui.components.SubTitle;
import sk.zalmezo.emp.ui.components.Text;
import sk.zalmezo.emp.ui.components.Title;

public class ScreenSignOrder extends Screen 
{
	private Signature signature;
	private Field fieldName;

	@Override
	public void defineContent() 
	{
		super.defineContent();
		
		addComponent(new Title("Podpísanie protokolu"));
		
		addComponent(new SubTitle("Použitý materiál: "));
		
		// The loop counts entries as it adds boxes, so an empty item map gets the placeholder text
		// instead.
		int count = 0;
		for(Map.Entry<String, InvoiceItem> invoiceItemEntry:Orders.getSelectedOrder().invoiceItems.entrySet())
		{
			InvoiceItem invoiceItem = invoiceItemEntry.getValue();
			addComponent(new InvoiceItemBox(invoiceItem));
			count++;
		}
		
		if(count == 0)
			addComponent(new Text("Žiaden použitý materiál zákazky"));
		
		addComponent(new Text("Dolepodpísaný preberateľ týmto prehlasujem, že som prevzal vozidlo s namontovaným a funkčným monitorovacím zariadením ALC. Zároveň potvrdzujem, že som prevzal vozidlo s výbavou a vecami, ktoré som v ňom zanechal pred montážou a že na vozidle, výbave a veciach nie sú žiadne známky poškodenia."));
		
		fieldName = new Field();
		fieldName.setLabel("Meno a priezvisko preberateľa");
		fieldName.setValue(Orders.getSelectedOrder().contact);
		
		addComponent(fieldName);
		
		signature = new Signature();
		addComponent(signature);
		
		Link link = new Link();
		link.setTitle("Uložiť");
		link.addAction(new ActionHideKeyboard());
		link.addAction(actionSaveSignature);
		setButtonRight(link);
		
		link = new Link();
		link.setTitle("Vyčistiť");
		link.addAction(actionClearSignature);
		setButtonLeft(link);
	}

	@Override
	public void onRefresh() 
	{
		super.onRefresh();
		
		ActivityEmp.stopRefreshing();
	}
	
	private Action actionSaveSignature = new Action()
	{
		@Override
		protected int execute() 
		{
			// Only an exactly empty name is refused; the form stays open and nothing is sent.
			if(fieldName.getValue().equals(""))
			{
				ActivityEmp.showToast("Meno a priezivsko preberateľa musí byť zadané...");
				return 2;
			}
			
			new ActionDialogWaitingForServer().run();
			ApplicationEmp.setDownloading(true);
			// The pad is saved before the connector starts. The connector gets the typed name and
			// a file name built from the order id, so order 42 gives "42_signature.png".
			signature.save();
			new ConnectorSetSignature(fieldName.getValue(), Orders.getSelectedOrder().id+"_signature.png").start();
			return 2;
		}
	};
	
	private Action actionClearSignature = new Action()
	{
		@Override
		protected int execute() 
		{
			// Only the pad is cleared; the name field keeps its value.
			signature.clear();
			return 2;
		}
	};
}
