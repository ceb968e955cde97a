package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Dialogue;
import sk.zalmezo.emp.ui.actions.ActionCloseDialog;
import sk.zalmezo.emp.ui.components.Description;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Title;

/**
 * Dialóg s informáciami o aplikácii.
 */
public class DialogAboutApplication extends Dialogue {

    /**
     * Konštruktor.
     */
    public DialogAboutApplication() {
        setTitle("O aplikácii");
    }

    /**
     * Vrátiť obsah obrazovky.
     */
    @Override
    public void defineContent() {
        super.defineContent();

        addComponent(new Title("Elektronický montážny protokol"));
        // Both description texts are read through the current activity, so that activity must
        // exist when the content is defined.
        addComponent(new Description(ActivityEmp.getActivity().getString(R.string.versionName)));
        addComponent(new Description(ActivityEmp.getActivity().getString(R.string.about_copyright)));

        Link link = new Link();
        link.setTitle("OK");
        link.addAction(new ActionCloseDialog());
        addComponent(link);
    }
}
