/*
 * Entry screen for the selected order's tank calibrations: counts the points of tanks 1 and 2,
 * offers a link to each tank that has any, and offers a link to start a calibration on a tank that
 * has none yet. Points with other tank numbers are not counted. The start link leads to the tank
 * choice, which lists only empty tanks, so it is hidden once both tanks have points.
 */
package sk.zalmezo.emp.ui.screens;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Text;
import sk.zalmezo.emp.ui.components.Title;

@SuppressWarnings("WeakerAccess")
public class ScreenFuelCalibrations extends Screen {
    private int fuelCalibrationCounter1 = 0;
    private int fuelCalibrationCounter2 = 0;

    @Override
    public void defineContent() {
        super.defineContent();
        // Counted anew each time, also when the screen is shown again from the history.
        fuelCalibrationCounter1 = 0;
        fuelCalibrationCounter2 = 0;
        addComponent(new Title("Kalibrácia nádrží"));
        Link link = new Link();
        link.setTitle("Nová kalibrácia nádrže");
        link.addAction(new Action() {
            @Override
            protected int execute() {
                ScreenFuelCalibrationsSelect screen = new ScreenFuelCalibrationsSelect();
                screen.show();
                return 2;
            }
        });
        // For a handled order the start link is never added, so hiding it below has no visible
        // effect.
        if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
            addComponent(link);
        }
        for (Map.Entry<String, FuelCalibration> entry : Orders.getSelectedOrder().fuelCalibrations.entrySet()) {
            FuelCalibration fuelCalibration = entry.getValue();
            if (fuelCalibration.fuelTank == 1) {
                fuelCalibrationCounter1++;
            } else if (fuelCalibration.fuelTank == 2) {
                fuelCalibrationCounter2++;
            }
        }
        // Example: 4 points on tank 1 and none on tank 2 give no text, a visible start link and
        // only the tank 1 link; 4 and 2 hide the start link and show both tank links.
        if (fuelCalibrationCounter1 == 0 && fuelCalibrationCounter2 == 0) {
            addComponent(new Text("Žiadne kalibrácie nádrží"));
        } else if (fuelCalibrationCounter1 != 0 && fuelCalibrationCounter2 != 0) {
            link.setVisible(false);
        }
        if (fuelCalibrationCounter1 > 0) {
            Link link2 = new Link();
            link2.setTitle("Kalibrácia nádrže 1");
            link2.addAction(new Action() {
                @Override
                protected int execute() {
                    ScreenFuelCalibrationTank screen = new ScreenFuelCalibrationTank(1);
                    screen.show();
                    return 2;
                }
            });
            addComponent(link2);
        }
        // Each tank link opens the tank screen, where points of that tank are listed, added and
        // deleted.
        if (fuelCalibrationCounter2 > 0) {
            Link link2 = new Link();
            link2.setTitle("Kalibrácia nádrže 2");
            link2.addAction(new Action() {
                @Override
                protected int execute() {
                    ScreenFuelCalibrationTank screen = new ScreenFuelCalibrationTank(2);
                    screen.show();
                    return 2;
                }
            });
            addComponent(link2);
        }

    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded for this screen; the refresh is stopped right after the base
        // handling.
        super.onRefresh();
        ActivityEmp.stopRefreshing();
    }
}
