package sk.zalmezo.emp.ui.components;

import sk.zalmezo.emp.R;

/**
 * Predstavuje nadpis
 */

public class Title extends Text {
    /**
     * Konštruktor nadpisu
     * @param text reprezentovaný text
     */
    public Title(String text) {
        super(text);
        // Replaces the component_text layout set by Text's constructor.
        setLayoutId(R.layout.component_title);
    }
}
