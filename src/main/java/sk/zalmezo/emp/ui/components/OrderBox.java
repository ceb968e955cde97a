/*
 * Clickable list box for one service order. It shows the order's date, client, rn field for device
 * type 1, place, note, contact and status.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.helpers.Helper;

public class OrderBox extends Clickable
{
	private Order order;

	public OrderBox(Order order)
	{
		setLayoutId(R.layout.component_order_box);
		setOrder(order);
	}

	public Order getOrder()
	{
		return order;
	}

	public void setOrder(Order order)
	{
		this.order = order;
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);

		// An arranged date of 0 means none is set, so the suggested dates and times are shown
		// instead, joined by a comma and a space. Otherwise the arranged date appears in the nice
		// text format.
		String date = (order.arrangedDate != 0) ? Helper.getDateAsText(order.arrangedDate, Helper.FORMAT_DATE_TEXT_NICE) : (order.suggestedDates + ", " + order.suggestedTimes);

		((TextView) view.findViewById(R.id.date)).setText(date);
		((TextView) view.findViewById(R.id.company)).setText("Klient: " + order.clientName);

		// Other device types hide this row rather than leaving it blank.
		if (order.deviceType == 1)
			((TextView) view.findViewById(R.id.ecv)).setText("EČV: " + order.rn);
		else
			((TextView) view.findViewById(R.id.ecv)).setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.location)).setText("Miesto: " + order.place);
		((TextView) view.findViewById(R.id.description)).setText("Poznámka: " + order.note);
		((TextView) view.findViewById(R.id.contact)).setText("Kontakt: " + order.contact);

		((TextView) view.findViewById(R.id.status)).setText("Stav: " + order.getStatusString());

		return view;
	}
}
