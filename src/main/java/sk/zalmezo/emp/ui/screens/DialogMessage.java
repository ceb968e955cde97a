/*
 * Shows a dialog with a fixed title, the message passed to the constructor and one OK link that
 * closes it. The message waits in a field and becomes a Text component only when defineContent
 * runs.
 */
package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ui.Dialogue;
import sk.zalmezo.emp.ui.actions.ActionCloseDialog;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Text;

/**
 * Zobrazenie dialógu so správou.
 */
public class DialogMessage extends Dialogue {

    private String message;

    /**
     * Konštruktor.
     *
     * @param message Správa pre užívateľa.
     */
    public DialogMessage(String message) {
        setTitle("Elektronický montážny protokol");
        this.message = message;
    }

    /**
     * Vrátiť obsah obrazovky.
     */
    @Override
    public void defineContent() {
        super.defineContent();

        addComponent(new Text(message));

        Link link = new Link();
        link.setTitle("OK");
        link.addAction(new ActionCloseDialog());
        addComponent(link);
    }
}
