package sk.zalmezo.emp.ui.components;

import sk.zalmezo.emp.R;

/**
 * Predstavuje podnadpis
 */

public class SubTitle extends Text {
    /**
     * Konštruktor podnadpisu
     * @param text reprezentovaný text
     */
    public SubTitle(String text) {
        super(text);
        // Replaces the component_text layout set by Text's constructor.
        setLayoutId(R.layout.component_title);
    }
}
