/*
 * A fixed wait dialog with a title and one text line. Its own static currentDialog, separate from
 * Dialogue's, lets close dismiss it without touching other dialogs. show closes any earlier wait
 * dialog first, so repeated calls do not stack them.
 */
package sk.zalmezo.emp.ui;

import android.app.Dialog;

import sk.zalmezo.emp.ui.components.Text;

/**
 * Shown while a request runs; the next screen or dialog closes it.
 */
public class DialoguePleaseWait extends Dialogue {
    private static Dialog currentDialog;

    public DialoguePleaseWait() {
        setTitle("Elektronický montážny protokol");
    }

    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

    public static void setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
    }

    public static void close() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    public void show() {
        close();
        setCurrentDialog(createDialog());
    }

    @Override
    public void defineContent() {
        super.defineContent();

        addComponent(new Text("Prosím čakajte, komunikujem so serverom..."));
    }
}
