/*
 * Lists the invoiced material items of the currently selected order and opens ScreenInvoiceItem
 * for them. Each entry of the order's invoiceItems map becomes an InvoiceItemBox that opens a
 * read-only item screen. The headline's add action opens an editable screen for a new, empty
 * InvoiceItem, and adding is offered only while the order is not handled.
 */
package sk.zalmezo.emp.ui.screens;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.InvoiceItem;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.Headline;
import sk.zalmezo.emp.ui.components.InvoiceItemBox;
import sk.zalmezo.emp.ui.components.Text;

public class ScreenInvoiceItems extends Screen
{
    @Override
    public void defineContent()
    {
        super.defineContent();

        Headline headline = new Headline();
        headline.setAddable(Orders.getSelectedOrder().status != Order.STATE_HANDLED);
        headline.setText("Použitý materiál");
        headline.setAction(new Action()
        {
            @Override
            protected int execute()
            {
                InvoiceItem invoiceItem = new InvoiceItem();

                ScreenInvoiceItem screenOrderItem = new ScreenInvoiceItem(invoiceItem);
                screenOrderItem.setEditable(true);
                screenOrderItem.show();

                return 2;
            }
        });

        addComponent(headline);

        // Counts the boxes added, so an order with no items shows placeholder text instead of an
        // empty list.
        int contentCount = 0;

        for (Map.Entry<String,InvoiceItem> itemEntry : Orders.getSelectedOrder().invoiceItems.entrySet())
        {
            final InvoiceItem item = itemEntry.getValue();

            contentCount++;

            final InvoiceItemBox itemBox = new InvoiceItemBox(item);

            itemBox.addAction(new Action()
            {
                @Override
                protected int execute()
                {
                    // The item opens read-only, and the user must press edit on that screen before
                    // changing it.
                    ScreenInvoiceItem screenOrderItem = new ScreenInvoiceItem(itemBox.getOrderItem());
                    screenOrderItem.setEditable(false);
                    screenOrderItem.show();

                    return 2;
                }
            });

            addComponent(itemBox);
        }

        if (contentCount == 0)
        {
            addComponent(new Text("Žiaden použitý materiál zákazky"));
        }
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        ActivityEmp.stopRefreshing();
    }
}
