/*
 * Shows one calibration point, a count N and a liter value, and either lets the user change and
 * save it or offers to edit or delete it. The mode comes from the editable flag, which
 * defineContent reads while building the fields and buttons, so setEditable has to be called
 * before the screen is shown. The save and delete actions both put up the waiting dialog, mark the
 * application as downloading and start a connector for the item passed to the constructor. The
 * save first writes the parsed field values into that same object.
 */
package sk.zalmezo.emp.ui.screens;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorDeleteFuelCalibration;
import sk.zalmezo.emp.requester.ConnectorSetFuelCalibration;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.Field;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Title;

@SuppressWarnings("WeakerAccess")
public class ScreenFuelCalibrationItem extends Screen {
    private Field litersField;
    private Field countField;
    /**
     * The object passed in, not a copy; saving writes the new N and liters into it before the
     * request starts, so it keeps them even if the request later fails.
     */
    private FuelCalibration fuelCalibration;

    private Action actionSaveItem = new Action() {
        @Override
        protected int execute() {
            // An empty field is refused. The toast appears and nothing is sent.
            if (countField.getValue().equals("")) {
                ActivityEmp.showToast("Počet N musí byť zadaný...");
                return 2;
            }
            if (litersField.getValue().equals("")) {
                ActivityEmp.showToast("Počet l musí byť zadaný...");
                return 2;
            }
            // The new values go into the item passed to the constructor before the request, so the
            // connector receives the updated object. A value that is no number is refused like an
            // empty one and leaves the item unchanged; liters may be typed with a decimal comma.
            try {
                // Parsing is strict: "3" works, while "3.0" or " 3" throws and is refused.
                int n = Integer.valueOf(countField.getValue());
                // "12,5" becomes "12.5" and parses to 12.5.
                fuelCalibration.l = Double.valueOf(litersField.getValue().replace(',', '.'));
                fuelCalibration.n = n;
            } catch (NumberFormatException e) {
                ActivityEmp.showToast("Počet N a počet l musia byť čísla...");
                return 2;
            }
            // Only reached when both values parsed; the connector is started with start(), so
            // execute does not wait for the reply while the waiting dialog stays up.
            new ActionDialogWaitingForServer().run();
            ApplicationEmp.setDownloading(true);
            new ConnectorSetFuelCalibration(fuelCalibration).start();
            return 2;
        }
    };

    private Action actionDeleteItem = new Action() {
        @Override
        protected int execute() {
            // Runs only from the confirmation dialog's left button; it is the same waiting
            // sequence as saving, but the item is sent as it is, without reading the fields.
            new ActionDialogWaitingForServer().run();
            ApplicationEmp.setDownloading(true);
            new ConnectorDeleteFuelCalibration(fuelCalibration).start();
            return 2;
        }
    };
    private boolean editable;

    public ScreenFuelCalibrationItem(FuelCalibration item) {
        fuelCalibration = item;
    }

    @Override
    public void defineContent() {
        super.defineContent();
        addComponent(new Title("Položka kalibračnej krivky"));
        countField = new Field();
        countField.setLabel("Počet N");
        countField.setHint("Zadajte počet N");
        countField.setType(Field.TYPE_NUMERIC);
        countField.setEditable(isEditable());
        // A stored 0 is shown as an empty field with the hint, so for n = 0 and l = 12.5 the N
        // field is empty and saving is refused until a count is typed.
        countField.setValue(fuelCalibration.n == 0 ? "" : String.valueOf(fuelCalibration.n));
        addComponent(countField);
        litersField = new Field();
        litersField.setLabel("Počet litrov");
        litersField.setHint("Zadajte počet litrov");
        litersField.setType(Field.TYPE_DOUBLE);
        litersField.setEditable(isEditable());
        litersField.setValue(fuelCalibration.l == 0 ? "" : String.valueOf(fuelCalibration.l));
        addComponent(litersField);
        // In edit mode the save button is set whatever the order's status, while the edit and
        // delete buttons below are left out for a handled order, which then has no buttons in view
        // mode.
        if (isEditable()) {
            Link link = new Link();
            link.setTitle("Uložiť");
            link.addAction(new ActionHideKeyboard());
            link.addAction(actionSaveItem);
            setButtonRight(link);
        } else {
            Link link = new Link();
            link.setTitle("Upraviť");
            link.addAction(new Action() {
                @Override
                protected int execute() {
                    // Switches this same screen to edit mode and shows it again, so the content is
                    // built anew with editable fields and the save button in place of edit and
                    // delete.
                    setEditable(true);
                    show();
                    return 2;
                }
            });
            if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
                setButtonRight(link);
            }
        }
        // Delete is offered only in view mode, so a new item opened in edit mode from the tank
        // screen gets no delete button.
        if (!isEditable()) {
            Link link = new Link();
            link.setTitle("Odstrániť");
            link.addAction(new Action() {
                @Override
                protected int execute() {
                    DialogQuestion dialog = new DialogQuestion("Naozaj si prajete odstrániť položku kalibračnej krivky?");
                    dialog.show();
                    // The dialog is shown first, and its left button then gets hiding the keyboard
                    // followed by the delete; the other button gets no action here.
                    dialog.getButtonLeft().addAction(new ActionHideKeyboard());
                    dialog.getButtonLeft().addAction(actionDeleteItem);
                    return 2;
                }
            });
            if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
                setButtonLeft(link);
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded for this screen; the refresh is stopped right after the base
        // handling.
        super.onRefresh();
        ActivityEmp.stopRefreshing();
    }
}
