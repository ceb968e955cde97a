/*
 * Feeds an auto-complete field with server suggestions. The Filter's performFiltering calls find
 * on a worker thread, and find picks an action and an optional extra key. lookup posts them
 * through RequesterEmp and reads result.items into PickerItems. publishResults then replaces the
 * adapter's contents on the UI thread. Subclasses change only find, and any failure gives an empty
 * or partial list rather than an error.
 */
package sk.zalmezo.emp.autocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.RequestEmp;
import sk.zalmezo.emp.requester.RequesterEmp;
import sk.zalmezo.emp.ui.components.PickerItem;

/**
 * Suggests unit ids for the typed text, of the selected geret type. It is also the base of the
 * other suggestion adapters, which override find.
 */
public class AdapterGeretId extends ArrayAdapter<PickerItem> {

    public AdapterGeretId(Context context) {
        super(context, R.layout.component_picker_layout, R.id.text);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // A null text leaves values null and count 0, so publishResults only empties the
                // list.
                if (text != null) {
                    List<PickerItem> items = find(text.toString());
                    results.values = items;
                    results.count = items.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // With notify-on-change off, clear and addAll do not each refresh the dropdown;
                // the single notifyDataSetChanged below does it once.
                setNotifyOnChange(false);
                clear();
                if (results.values != null)
                    addAll((List<PickerItem>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    /** The suggestions for the typed text; runs on the filter's worker thread. */
    protected List<PickerItem> find(String text) {
        return lookup("getGeretIds", text, "geret_type_id", Orders.getSelectedGeretTypeId());
    }

    /** Asks the server for the items of an action that match the text. */
    protected List<PickerItem> lookup(String action, String text, String key, String value) {
        ArrayList<PickerItem> items = new ArrayList<PickerItem>();
        try {
            JSONObject data = new JSONObject().put("search", text);
            // The extra key is sent only when a subclass names one, and a null value goes as an
            // empty string. For example, with no selected geret type the data is
            // {"search":"ab","geret_type_id":""}.
            if (key != null)
                data.put(key, value == null ? "" : value);

            RequestEmp request = new RequestEmp();
            request.setActionName(action);
            request.setData(data.toString());
            // A null from requestEmp, a missing result or items key, or a malformed entry all end
            // in the catch below, which returns the items gathered up to that point.
            JSONObject result = new RequesterEmp().requestEmp(request).getJSONObject("result");

            JSONArray array = result.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new PickerItem(RequesterEmp.getJsonString(item, "name"), RequesterEmp.getJsonString(item, "alias"), RequesterEmp.getJsonInt(item, "type")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
