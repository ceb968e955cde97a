/*
 * Loads the items to be invoiced for one order on a background thread. It replaces the order's
 * invoiceItems map with the server's list, then posts ACTION_INVOICE_ITEMS_LOADED. Each item's
 * name and serial number default to empty strings when missing, and the serial number decides the
 * item's storeCardType. Once the items are in, a ConnectorCustomers thread is started if no
 * customers are loaded yet; any error ends as ACTION_ERROR.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.emp.entities.InvoiceItem;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorInvoiceItems extends Thread {

    private Order order;

    public ConnectorInvoiceItems(Order order) {
        this.order = order;
    }

    @Override
    public void run() {
        loadInvoiceItems();
    }

    private void loadInvoiceItems() {
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("getInvoiceItems");
        String data = "{\"id\":\"" + order.id + "\"}";
        requestEmp.setData(data);
        JSONObject result = requesterEmp.requestEmp(requestEmp);

        try {
            JSONObject JSONResult = result.getJSONObject("result");
            String errorValidation = JSONResult.getString("error");
            if (!errorValidation.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }

            JSONArray jsonInvoiceItems = JSONResult.getJSONArray("invoice_items");
            // Cleared only after the error check passes; a failure mid-loop leaves the map holding
            // just the items parsed so far.
            order.invoiceItems.clear();

            JSONObject jsonInvoiceItem;
            InvoiceItem invoiceItem;
            for (int i = 0; i < jsonInvoiceItems.length(); i++) {
                jsonInvoiceItem = jsonInvoiceItems.getJSONObject(i);
                invoiceItem = new InvoiceItem();

                invoiceItem.id = RequesterEmp.getJsonInt(jsonInvoiceItem, "id");
                invoiceItem.storeCardId = RequesterEmp.getJsonString(jsonInvoiceItem, "storecard_id");
                invoiceItem.storeCardName = RequesterEmp.getJsonString(jsonInvoiceItem, "storecard_name");
                // After this step storeCardName is never null, whatever the reply held.
                if (invoiceItem.storeCardName == null) {
                    invoiceItem.storeCardName = "";
                }
                invoiceItem.serialNumber = RequesterEmp.getJsonString(jsonInvoiceItem, "serial_number");
                // This empty-string default is what lets the equals check below run without a null
                // test.
                if (invoiceItem.serialNumber == null) {
                    invoiceItem.serialNumber = "";
                }
                // items with a serial number are tracked individually
                if (!invoiceItem.serialNumber.equals("")) {
                    // "SN123" gives type 1, while a missing or empty serial gives type 0.
                    invoiceItem.storeCardType = 1;
                } else {
                    invoiceItem.storeCardType = 0;
                }
                invoiceItem.amount = RequesterEmp.getJsonInt(jsonInvoiceItem, "amount");
                // Unlike the name and serial number, note gets no empty-string default.
                invoiceItem.note = RequesterEmp.getJsonString(jsonInvoiceItem, "note");

                // Keyed by item id as text, so a repeated id overwrites the earlier item and the
                // map can hold fewer entries than the array.
                order.invoiceItems.put(String.valueOf(invoiceItem.id), invoiceItem);
            }

            Logger.log("Posielam správu o načítaní faktúrovaných položiek...");
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_INVOICE_ITEMS_LOADED));

            // Reached only after a successful load, since any exception above jumps straight to
            // the catch.
            if (Customers.getCustomers().isEmpty()) {
                new ConnectorCustomers().start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (result != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
