package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.List;

import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests vehicle plates (EČV) of the selected client from the server.
 */
public class AdapterEcv extends AdapterGeretId {

    public AdapterEcv(Context context) {
        super(context);
    }

    @Override
    protected List<PickerItem> find(String text) {
        return lookup("getEcvs", text, "client_id", Orders.getSelectedClientId());
    }
}
