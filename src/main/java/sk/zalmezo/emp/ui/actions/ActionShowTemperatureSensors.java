/*
 * Begins loading the temperature sensors of the selected order: shows the please-wait dialog,
 * marks the application as downloading, then starts the sensors connector.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorTemperatureSensors;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.framework.helpers.Logger;

public class ActionShowTemperatureSensors extends Action {

    @Override
    protected int execute() {
        Logger.log("Zobrazenie obrazovky teplotné čidlá");

        // The wait dialog is shown before the download flag is set and the connector is started,
        // so it is already up while the request runs.
        new ActionDialogWaitingForServer().run();
        ApplicationEmp.setDownloading(true);
        new ConnectorTemperatureSensors(Orders.getSelectedOrder()).start();

        return 2;
    }

}
