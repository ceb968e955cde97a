package sk.zalmezo.emp.autocomplete;

import android.content.Context;

import java.util.List;

import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests attendance devices (name = serial number, alias = device id) from the server.
 */
public class AdapterAttendanceDeviceId extends AdapterGeretId {

    public AdapterAttendanceDeviceId(Context context) {
        super(context);
    }

    @Override
    protected List<PickerItem> find(String text) {
        return lookup("getAttendanceDeviceIds", text, null, null);
    }
}
