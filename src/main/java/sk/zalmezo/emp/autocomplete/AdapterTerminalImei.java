/*
 * Sends the typed text as the search of the getTerminalImeis action, with no extra key, through
 * the lookup of AdapterGeretId, which builds the items.
 */
package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.List;

import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests IMEIs of mobile terminals from the server.
 */
public class AdapterTerminalImei extends AdapterGeretId {

    public AdapterTerminalImei(Context context) {
        super(context);
    }

    @Override
    protected List<PickerItem> find(String text) {
        return lookup("getTerminalImeis", text, null, null);
    }
}
