/*
 * Sends the typed text as the search of the getTelNums action, with no extra key, through the
 * lookup of AdapterGeretId.
 */
package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.List;

import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests SIM card numbers from the server.
 */
public class AdapterTelNum extends AdapterGeretId {

    public AdapterTelNum(Context context) {
        super(context);
    }

    @Override
    protected List<PickerItem> find(String text) {
        return lookup("getTelNums", text, null, null);
    }
}
