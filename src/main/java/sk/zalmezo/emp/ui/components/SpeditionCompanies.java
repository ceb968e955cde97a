package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.SpeditionCompany;
import sk.zalmezo.emp.ui.Component;

/**
 * Komponent na výber špedičných spoločností
 */

public class SpeditionCompanies extends Component {
    /**
     * Vybrané hodnoty, nastavené pri rendrovaní
     */
    private LinkedHashMap<String,String> values;

    /**
     * Definuje či pole je editovateľné
     */
    private boolean editable = true;

    /**
     * Popisok poľa
     */
    private String label = null;

    /**
     * Filled while rendering, one entry per company. getValue and setValue work only on these
     * checkboxes.
     */
    ArrayList<CheckBox> checkboxes = new ArrayList<>();

    /**
     * Konštruktor
     */
    public SpeditionCompanies() {
        // Both layouts must contain R.id.label and R.id.modules.
        super(ActivityEmp.hasDeviceLargeScreen() ? R.layout.component_modules : R.layout.component_modules_small);
    }

    /**
     * Vráti true, ak je pole editovateľné
     *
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

        if (getView() != null) {
            getView().findViewById(R.id.modules).setEnabled(editable);
            for (CheckBox checkbox : checkboxes) checkbox.setEditable(editable);
        }
    }

    /**
     * Vráti popisok poľa
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Setter popisku poľa
     *
     * @param label popisok
     */
    public void setLabel(String label) {
        this.label = label;
        if (getView() != null)
            if (label != null) {
                TextView txt = (TextView) getView().findViewById(R.id.label);
                txt.setText(label);
            } else {
                getView().findViewById(R.id.label).setVisibility(View.GONE);
            }
    }

    /**
     * Vráti identifikátory vybraných spoločností
     *
     * @return vybrané spoločnosti, alebo null ak pole nie je rendrované
     */
    public LinkedHashMap<String, String> getValue() {
        if (getView() != null) {
            // Each checked company maps its id to itself, in checkbox order. With nothing checked
            // the map is empty; before rendering the result is null.
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            for (CheckBox checkbox : checkboxes) {
                if (checkbox.getValue()) {
                    String id = checkbox.getId();
                    map.put(id, id);
                }
            }
            return map;
        } else {
            return null;
        }
    }

    /**
     * Nastavenie vybraných spoločností
     *
     * @param value vybrané spoločnosti podľa identifikátora
     */
    public void setValue(LinkedHashMap<String, String> value) {
        // Kept for getView. A null map leaves every checkbox unchanged.
        this.values = value;

        if (getView() != null) {
            if (value != null) {
                for (CheckBox checkbox : checkboxes) {
                    String id = checkbox.getId();
                    // A checkbox is checked exactly when the map has a non-null value for its id.
                    // Every other checkbox is unchecked.
                    checkbox.setValue(values.get(id) != null);
                }
            }
        }
    }

    /**
     * Vráti view získané připojením nového view na element
     *
     * @param parent rodičovský element
     * @return view so zoznamom spoločností
     */
    @Override
    public View getView(ViewGroup parent) {
        View view = super.getView(parent);

        if(label != null) {
            TextView txt = (TextView) view.findViewById(R.id.label);
            txt.setText(label);
        } else {
            view.findViewById(R.id.label).setVisibility(View.GONE);
        }
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.modules);

        // One checkbox is built for each company in the entities list and attached to the modules
        // layout.
        for (SpeditionCompany speditionCompany : sk.zalmezo.emp.entities.SpeditionCompanies.getSpeditionCompanies()){
            CheckBox checkbox = new CheckBox(speditionCompany.name);
            checkboxes.add(checkbox);
            checkbox.setEditable(editable);

            // The id is the company id as a string, for example id 7 becomes key "7". It must
            // match the keys passed to setValue. Id and value are set before the view is built:
            // a change after it would fire the box's listener and refresh the screen still current.
            checkbox.setId(String.valueOf(speditionCompany.id));
            if (values != null) checkbox.setValue(values.get(checkbox.getId()) != null);
            checkbox.getView(linearLayout);
        }

        // Applies a selection set before rendering, now that the checkboxes exist.
        setValue(values);

        return view;
    }
}
