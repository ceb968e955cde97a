/*
 * Matches customers locally rather than on the server. A customer is suggested when its name
 * contains the typed text, ignoring case, and it becomes a PickerItem with the name shown and the
 * id as alias.
 */
package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sk.zalmezo.emp.entities.Customer;
import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.emp.requester.ConnectorCustomers;
import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests the customers whose name contains the typed text; they are loaded from the server
 * when the app has none yet.
 */
public class AdapterClient extends AdapterGeretId {

    public AdapterClient(Context context) {
        super(context);
    }

    @Override
    protected List<PickerItem> find(String text) {
        if (Customers.getCustomers().isEmpty())
            new ConnectorCustomers().run();

        ArrayList<PickerItem> items = new ArrayList<PickerItem>();
        String search = text.toLowerCase(Locale.ROOT);
        // Iterates over a copy, so changes that other code makes to the shared list while this
        // loop runs do not disturb it.
        for (Customer customer : new ArrayList<Customer>(Customers.getCustomers())) {
            if (customer.name != null && customer.name.toLowerCase(Locale.ROOT).contains(search))
                items.add(new PickerItem(customer.name, String.valueOf(customer.id)));
        }
        return items;
    }
}
