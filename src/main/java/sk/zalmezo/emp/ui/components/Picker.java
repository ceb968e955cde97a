/*
 * Shows a labelled drop-down list for choosing one PickerItem. The options list and the wanted
 * alias are kept in fields, and getView builds the spinner from them. Setters called before the
 * view exists only store their values, and getView applies them afterwards. Once the view exists,
 * the same setters update it directly. Each selection refreshes the current Screen, and the
 * editable flag controls both the spinner's enabled state and its white or light-yellow
 * background.
 */
package sk.zalmezo.emp.ui.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.Screen;

/**
 * Picker predstavuje bunku na zadanie hodnoty priekom rozbaľovacieho menu
 */

public class Picker extends Component {
    /**
     * Definuje či pole je editovateľné
     */
    private boolean editable = true;

    /**
     * Popisok poľa
     */
    private String label = null;

    /**
     * Nastavená hodnota, pri rendrovaní pickeru
     */
    private String value = null;

    /**
     * Možnosti, medzi ktorými sa používateľ môže rozhodnúť
     */
    private ArrayList<PickerItem> options;

    /**
     * Konštruktor pickeru
     */
    public Picker() {
        // The layout is chosen once, at construction, from the screen size, and both layouts must
        // contain the label and value ids used below.
        super(ActivityEmp.hasDeviceLargeScreen() ? R.layout.component_picker : R.layout.component_picker_small);
        // Starts with an empty list, so the adapter and the alias search in setValue never iterate
        // a null list unless setOptions passes null.
        setOptions(new ArrayList<PickerItem>());
    }

    /**
     * Vráti true, ak je pole editovateľné
     * @return true, ak je pole upravovateľné
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Setter editovateľnosti poľa
     */
    public void setEditable(boolean editable) {
        this.editable = editable;

        // Before rendering only the flag is stored, and getView applies it to the spinner later.
        if(getView() != null) {
            getView().findViewById(R.id.value).setEnabled(editable);
        }
    }

    /**
     * Vráti popisok poľa
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Setter popisku poľa
     * @param label popisok
     */
    public void setLabel(String label) {
        this.label = label;
        // This unbraced if governs the whole if/else below: with no view the label is only stored,
        // and a non-null label sets the text without changing visibility.
        if(getView() != null)
        if(label != null) {
            TextView txt = (TextView) getView().findViewById(R.id.label);
            txt.setText(label);
        } else {
            getView().findViewById(R.id.label).setVisibility(View.GONE);
        }

    }

    /**
     * Vráti view reprezentujúce picker
     * @param parent rodičovský element
     * @return view reprezentujúce picker
     */
    @Override
    public View getView(ViewGroup parent) {
        // Stores the inflated view in the inherited view field, which the other methods then reach
        // through getView().
        view = super.getView(parent);

        TextView label = (TextView) view.findViewById(R.id.label);
        label.setText(getLabel());

        Spinner spinner = (Spinner)view.findViewById(R.id.value);
        // The adapter is backed by the options list, and both row methods inflate a new row on
        // every call instead of reusing convertView.
        final ArrayAdapter adapter = new ArrayAdapter<PickerItem>(parent.getContext(),R.layout.component_picker_layout,options) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // Each drop-down row shows the option's name at that position, on a white
                // background when editable and light yellow otherwise.
                LayoutInflater inflater = (LayoutInflater)ActivityEmp.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View row=inflater.inflate(R.layout.component_picker_layout, parent, false);

                TextView tv=(TextView)row.findViewById(R.id.text);
                tv.setText(options.get(position).getName());
                if(isEditable()) {
                    row.setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(),R.color.white));
                }else{
                    row.setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(),R.color.lightyellow));
                }

                return row;
            }



            // The lint warning is suppressed because the row is always inflated anew rather than
            // recycled through convertView.
            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                LayoutInflater inflater = (LayoutInflater)ActivityEmp.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View row=inflater.inflate(R.layout.component_picker_layout, parent, false);

                TextView tv=(TextView)row.findViewById(R.id.text);
                tv.setText(options.get(position).getName());
                if(isEditable()) {
                    row.setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(),R.color.white));
                }else{
                    row.setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(),R.color.lightyellow));
                }
                return row;
            }
        };

        adapter.setDropDownViewResource(R.layout.component_picker_layout);
        spinner.setAdapter(adapter);

        // Re-applies the stored alias now that the spinner has an adapter, so a value set before
        // rendering becomes the selection.
        setValue(value);

        // Each selection calls onRefresh on the current screen, which getCurrentScreen returns and
        // the code casts to Screen.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Screen screen = (Screen)Screen.getCurrentScreen();
                screen.onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Enabled state and background follow the editable flag at render time; a later
        // setEditable changes only the enabled state.
        view.findViewById(R.id.value).setEnabled(isEditable());
        if(isEditable()) {
            view.findViewById(R.id.value).setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(),R.color.white));
        }else{
            view.findViewById(R.id.value).setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(),R.color.lightyellow));
        }

        return view;
    }

    /**
     * Vráti rozbaľovacie možnosti
     * @return rozbaľovacie možnosti
     */
    public ArrayList<PickerItem> getOptions() {
        return options;
    }

    /**
     * Nastaví rozbaľovacie možnosti
     * @param options rozbaľovacie možnosti
     */
    public void setOptions(ArrayList<PickerItem> options) {
        this.options = options;
    }

    /**
     * Vráti hodnotu pickeru
     * @return hodnotu pickeru
     */
    public PickerItem getValue() {
        // Returns the selected PickerItem, or null before the view has been built.
        if(getView() != null) {
            Spinner spinner = (Spinner) getView().findViewById(R.id.value);

            return (PickerItem)spinner.getSelectedItem();
        } else {
            return null;
        }
    }

    /**
     * Nastaví hodnotu pickeru
     * @param value ElementId ktorý má byť vybratý
     */
    public void setValue(String value) {
        // Stored first so that a later getView can apply it even when no view exists yet.
        this.value = value;

        if(getView() != null) {
            Spinner spinner = (Spinner) getView().findViewById(R.id.value);

            PickerItem option = null;
            // Linear search by alias, where the first matching item wins if several share an
            // alias.
            for (
                    Iterator<PickerItem> iter = options.iterator();
                    iter.hasNext(); ) {
                PickerItem pickerItem = iter.next();

                if (pickerItem.getAlias().equals(value)) {
                    option = pickerItem;
                    break;
                }
            }

            if(spinner != null) {
                // A null value leaves the current selection unchanged, while an unknown alias
                // selects position 0. For example, with aliases "A" and "B", setValue("B") selects
                // position 1 and setValue("X") selects position 0.
                if(value == null) {
                    return;
                }else if(option == null) {
                    spinner.setSelection(0);
                } else {
                    // The adapter looks up the position of the matching item in the same options
                    // list.
                    spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(option));
                }
            }
        }
    }
}
