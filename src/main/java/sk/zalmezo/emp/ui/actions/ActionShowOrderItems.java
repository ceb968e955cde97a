/*
 * Begins loading the invoiced items of the selected order: shows the please-wait dialog, marks the
 * application as downloading, then starts the invoice-items connector.
 */
package sk.zalmezo.emp.ui.actions;

import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorInvoiceItems;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.framework.helpers.Logger;

public class ActionShowOrderItems extends Action {

    @Override
    protected int execute() {
        Logger.log("Zobrazenie obrazovky faktúrované položky");

        // The wait dialog and the downloading flag are set before the connector starts, so both
        // are already in place when the request runs.
        new ActionDialogWaitingForServer().run();
        ApplicationEmp.setDownloading(true);
        new ConnectorInvoiceItems(Orders.getSelectedOrder()).start();

        return 2;
    }

}
