package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.SignatureView;

/**
 * Comopnent na zadanie podpisu
 */

public class Signature extends Component {
    /**
     * Konštruktro podpisu
     */
    public Signature() {
        super(R.layout.component_signature);
    }

    /**
     * Vráti view získané připojením nového view na element
     * @param parent rodičovský element
     * @return view reprezentovane podpisom
     */
    @Override
    public View getView(ViewGroup parent) {
        LinearLayout view = (LinearLayout)super.getView(parent);
        // The SignatureView is added as a child of the root LinearLayout. save and clear take
        // child 0, so the layout root must have no other children.
        view.addView(new SignatureView(ActivityEmp.getActivity(), null));
        return view;
    }

    /**
     * Uloží podpis
     */
    public void save() {
        // Valid only after getView(parent) has run. Before that, getView() is null and this
        // throws.
        SignatureView signatureView = (SignatureView)((LinearLayout)getView()).getChildAt(0);
        signatureView.save(signatureView);
    }

    /**
     * Zmaže podpis
     */
    public void clear() {
        SignatureView signatureView = (SignatureView)((LinearLayout)getView()).getChildAt(0);
        signatureView.clear();
    }
}
