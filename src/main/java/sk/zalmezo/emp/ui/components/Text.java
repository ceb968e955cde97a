package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;

/**
 * Predstavuje jednoduchý textový element
 */

public class Text extends Component {
    /**
     * Text ktorý elment obsahuje
     */
    private String text;

    /**
     * Kontruktor text
     * @param text reprezentovaný text
     */
    public Text(String text) {
        // The root of component_text must be a TextView, because getView and setText cast the
        // whole view.
        super(R.layout.component_text);
        setText(text);
    }

    /**
     * Vráti text ktorý element obsahuje
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * Nastaví text ktorý element obsahuje
     * @param text text
     */
    public void setText(String text) {
        this.text = text;
        // Before rendering, the text is only stored and getView applies it.
        if(getView() != null) {
            TextView labelTxt = (TextView)getView();
            labelTxt.setText(text);
        }
    }

    /**
     * Vráti view získané nastavením textu
     * @param parent rodičovský element
     * @return view s textom
     */
    @Override
    public View getView(ViewGroup parent) {
        View view = super.getView(parent);

        TextView labelTxt = (TextView)view;
        labelTxt.setText(text);
        return view;
    }
}
