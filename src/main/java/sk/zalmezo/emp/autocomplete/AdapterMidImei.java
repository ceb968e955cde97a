/*
 * Sends the typed text as the search of the getMidImeis action, with no extra key, through the
 * lookup of AdapterGeretId.
 */
package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.List;

import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests IMEIs of MIDs from the server.
 */
public class AdapterMidImei extends AdapterGeretId {

    public AdapterMidImei(Context context) {
        super(context);
    }

    @Override
    protected List<PickerItem> find(String text) {
        return lookup("getMidImeis", text, null, null);
    }
}
