/*
 * Lets the user choose which tank to start calibrating, offering only those of tanks 1 and 2 that
 * have no points in the selected order yet. Either choice opens the tank screen for that number,
 * where points are added. With both tanks already calibrated only the title and the prompt are
 * shown.
 */
package sk.zalmezo.emp.ui.screens;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Text;
import sk.zalmezo.emp.ui.components.Title;

@SuppressWarnings("WeakerAccess")
public class ScreenFuelCalibrationsSelect extends Screen {
    private int fuelCalibrationCounter1 = 0;
    private int fuelCalibrationCounter2 = 0;

    @Override
    public void defineContent() {
        super.defineContent();
        // Counted anew each time, also when the screen is shown again from the history.
        fuelCalibrationCounter1 = 0;
        fuelCalibrationCounter2 = 0;
        addComponent(new Title("Kalibrácia nádrží - výber nádrže"));
        addComponent(new Text("Vyberte, ktorú nádrž chcete kalibrovať..."));
        // Same count as on the calibrations overview, so the two screens agree on which tanks are
        // empty.
        for (Map.Entry<String, FuelCalibration> entry : Orders.getSelectedOrder().fuelCalibrations.entrySet()) {
            FuelCalibration fuelCalibration = entry.getValue();
            if (fuelCalibration.fuelTank == 1) {
                fuelCalibrationCounter1++;
            } else if (fuelCalibration.fuelTank == 2) {
                fuelCalibrationCounter2++;
            }
        }
        // Example: 3 points on tank 1 and none on tank 2 leave only the Nádrž 2 link.
        if (fuelCalibrationCounter1 == 0) {
            Link link = new Link();
            link.setTitle("Nádrž 1");
            link.addAction(new Action() {
                @Override
                protected int execute() {
                    ScreenFuelCalibrationTank screen = new ScreenFuelCalibrationTank(1);
                    screen.show();
                    return 2;
                }
            });
            addComponent(link);
        }
        if (fuelCalibrationCounter2 == 0) {
            Link link = new Link();
            link.setTitle("Nádrž 2");
            link.addAction(new Action() {
                @Override
                protected int execute() {
                    ScreenFuelCalibrationTank screen = new ScreenFuelCalibrationTank(2);
                    screen.show();
                    return 2;
                }
            });
            addComponent(link);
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
