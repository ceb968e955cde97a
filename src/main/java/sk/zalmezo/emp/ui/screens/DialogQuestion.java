/*
 * Shows a question dialog. The constructor stores the text, and defineContent places it as a Text
 * component, with an Áno link as the left button and a Nie link as the right one.
 */
package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ui.Dialogue;
import sk.zalmezo.emp.ui.actions.ActionCloseDialog;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Text;

/**
 * Zobrazenie dialógu s otázkou.
 */
public class DialogQuestion extends Dialogue {

    private String question;

    /**
     * Konštruktor.
     *
     * @param question Otázka pre užívateľa.
     */
    public DialogQuestion(String question) {
        setTitle("Elektronický montážny protokol");
        this.question = question;
    }

    /**
     * Vrátiť obsah obrazovky.
     */
    @Override
    public void defineContent() {
        super.defineContent();

        addComponent(new Text(question));

        Link link = new Link();
        link.setTitle("Áno");
        link.addAction(new ActionCloseDialog());
        setButtonLeft(link);

        // The variable is reused for a second, separate Link; each of the two links carries its
        // own close action and nothing else.
        link = new Link();
        link.setTitle("Nie");
        link.addAction(new ActionCloseDialog());
        setButtonRight(link);
    }
}
