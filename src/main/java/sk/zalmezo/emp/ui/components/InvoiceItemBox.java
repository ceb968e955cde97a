/*
 * Clickable list box for one invoice item. It shows the item's store card name, its amount with
 * serial number, and its note, and tags the built view with the item so View.getTag returns it.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.InvoiceItem;

public class InvoiceItemBox extends Clickable
{
	private InvoiceItem orderItem;

	public InvoiceItemBox(InvoiceItem orderItem)
	{
		setLayoutId(R.layout.component_order_item_box);
		// The item is read only in getView and must be set before the view is built.
		setOrderItem(orderItem);
	}

	public InvoiceItem getOrderItem()
	{
		return orderItem;
	}

	public void setOrderItem(InvoiceItem orderItem)
	{
		this.orderItem = orderItem;
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		((TextView) view.findViewById(R.id.type)).setText(orderItem.storeCardName);
		((TextView) view.findViewById(R.id.amount)).setText("Počet / SN: " + String.valueOf(orderItem.amount) + " / " + orderItem.serialNumber);
		((TextView) view.findViewById(R.id.note)).setText("Poznámka: " + orderItem.note);

		view.setTag(orderItem);

		return view;
	}
}
