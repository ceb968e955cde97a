/*
 * Lists the calibration points of one fuel tank of the selected order and lets the user add a
 * point, open one, or delete all points of the tank. Points are picked by comparing each entry's
 * tank number with the number given to the constructor. A new point opens the item screen in edit
 * mode on a fresh object carrying that tank number, while an existing one opens in view mode.
 * Adding and deleting are offered only while the selected order is not handled.
 */
package sk.zalmezo.emp.ui.screens;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorDeleteAllFuelCalibrations;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.FuelCalibrationBox;
import sk.zalmezo.emp.ui.components.Headline;
import sk.zalmezo.emp.ui.components.Link;

@SuppressWarnings("WeakerAccess")
public class ScreenFuelCalibrationTank extends Screen {
    /**
     * Tank number, 1 or 2 when opened from the calibration screens; the initial 1 is replaced by
     * the constructor.
     */
    private int fuelTank = 1;

    public ScreenFuelCalibrationTank(int fuelTank) {
        this.fuelTank = fuelTank;
    }

    @Override
    public void defineContent() {
        super.defineContent();
        Headline headline = new Headline();
        // The add control is enabled only while the order is not handled; the click action is set
        // either way.
        headline.setAddable(Orders.getSelectedOrder().status != Order.STATE_HANDLED);
        headline.setText("Kalibrácia nádrže " + fuelTank);
        headline.setAction(new Action() {
            @Override
            protected int execute() {
                // The new point is not put into the order's map here; it exists only in the item
                // screen until saved there.
                FuelCalibration fuelCalibration = new FuelCalibration();
                fuelCalibration.fuelTank = fuelTank;
                ScreenFuelCalibrationItem screen = new ScreenFuelCalibrationItem(fuelCalibration);
                screen.setEditable(true);
                screen.show();
                return 2;
            }
        });
        addComponent(headline);
        // Every calibration of the order is scanned and only those with this tank number get a
        // box, in the map's iteration order; with none, only the headline and the delete button
        // remain.
        for (Map.Entry<String, FuelCalibration> entry : Orders.getSelectedOrder().fuelCalibrations.entrySet()) {
            FuelCalibration fuelCalibration = entry.getValue();
            if (fuelCalibration.fuelTank == fuelTank) {
                FuelCalibrationBox fuelCalibrationBox = new FuelCalibrationBox(fuelCalibration);
                fuelCalibrationBox.addAction(new Action() {
                    @Override
                    protected int execute() {
                        // Opens in view mode, so the item screen shows edit and delete buttons
                        // unless the order is handled.
                        ScreenFuelCalibrationItem screen = new ScreenFuelCalibrationItem(fuelCalibrationBox.getFuelCalibration());
                        screen.setEditable(false);
                        screen.show();
                        return 2;
                    }
                });
                addComponent(fuelCalibrationBox);
            }
        }
        // The delete-all button is set even when the tank has no points, as long as the order is
        // not handled.
        Link link = new Link();
        link.setTitle("Odstrániť");
        link.addAction(new Action() {
            @Override
            protected int execute() {
                DialogQuestion dialog = new DialogQuestion("Naozaj si prajete odstrániť všetky položky kalibračnej krivky?");
                dialog.show();
                dialog.getButtonLeft().addAction(new ActionHideKeyboard());
                dialog.getButtonLeft().addAction(actionDeleteItem);
                return 2;
            }
        });
        if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
            setButtonLeft(link);
        }
    }

    private Action actionDeleteItem = new Action() {
        @Override
        protected int execute() {
            new ActionDialogWaitingForServer().run();
            ApplicationEmp.setDownloading(true);
            // Only the tank number is passed, not the points listed, so the request covers the
            // tank as a whole.
            new ConnectorDeleteAllFuelCalibrations(fuelTank).start();
            return 2;
        }
    };

    @Override
    public void onRefresh() {
        // Nothing is reloaded for this screen; the refresh is stopped right after the base
        // handling.
        super.onRefresh();
        ActivityEmp.stopRefreshing();
    }
}
