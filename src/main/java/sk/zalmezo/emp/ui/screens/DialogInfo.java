package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ui.Dialogue;
import sk.zalmezo.emp.ui.components.Text;

/**
 * Zobrazenie dialógu s informáciou.
 */
public class DialogInfo extends Dialogue {

    private String message;

    /**
     * Konštruktor.
     *
     * @param message Správa pre užívateľa.
     */
    public DialogInfo(String message) {
        setTitle("Elektronický montážny protokol");
        this.message = message;
    }

    /**
     * Vrátiť obsah obrazovky.
     */
    @Override
    public void defineContent() {
        super.defineContent();

        // Only the text is added and no link, so this dialog, unlike DialogMessage, has no close
        // button of its own.
        addComponent(new Text(message));
    }
}
