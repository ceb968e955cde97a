package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.List;

import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests the serial numbers of one store card from the server.
 */
public class AdapterStoreCardSns extends AdapterGeretId {
    private final String storeCardId;

    public AdapterStoreCardSns(Context context, String storeCardId) {
        super(context);
        this.storeCardId = storeCardId;
    }

    @Override
    protected List<PickerItem> find(String text) {
        return lookup("getStoreCardSns", text, "store_card_id", storeCardId);
    }
}
