package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.List;

import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests store cards (alias = card id, type = how the card is tracked) from the server.
 */
public class AdapterStoreCards extends AdapterGeretId {

    public AdapterStoreCards(Context context) {
        super(context);
    }

    @Override
    protected List<PickerItem> find(String text) {
        return lookup("getStoreCards", text, null, null);
    }
}
