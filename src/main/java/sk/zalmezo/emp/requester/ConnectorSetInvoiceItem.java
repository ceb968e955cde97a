/*
 * Sends one invoice item to the server with the setInvoiceItem action on a background thread and
 * ties it to whichever order Orders.getSelectedOrder() returns when the thread runs. On "ok", an
 * id in the answer is copied into the item, the item is filed under the selected order's
 * invoiceItems, and then ACTION_INVOICE_ITEM_SET is posted. Error text or an exception posts
 * ACTION_ERROR.
 */
package sk.zalmezo.emp.requester;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.InvoiceItem;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetInvoiceItem extends Thread
{
    private InvoiceItem invoiceItem;


    public ConnectorSetInvoiceItem(InvoiceItem invoiceItem)
    {
        super();
        this.invoiceItem = invoiceItem;
    }
    @Override
    public void run()
    {
        setInvoiceItem();
    }

    private void setInvoiceItem()
    {
        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("setInvoiceItem");
        String data = "{" +
                "\"id\":\""+invoiceItem.id+"\"";
        // In free text, "&" becomes "%26" before JSON escaping, so a note of A&B is sent as A%26B;
        // amount and serial number go in as they print.
        data+= ", \"storecard_id\":\""+ StringEscapeUtils.escapeJson(invoiceItem.storeCardId.replace("&", "%26"))+"\"";
        data+= ", \"amount\":\""+invoiceItem.amount+"\"";
        data+= ", \"serial_number\":\""+invoiceItem.serialNumber+"\"";
        data+= ", \"note\":\""+StringEscapeUtils.escapeJson(invoiceItem.note.replace("&", "%26"))+"\"";
        // The selected order is read here and again after the answer, so the selection must stay
        // the same while the request is in flight.
        data+= ", \"order_id\":\""+ Orders.getSelectedOrder().id+"\"";
        request.setData(data + "}");
        final JSONObject response = requester.request(request);
        try {
            JSONObject result = response.getJSONObject("result");
            String error = result.getString("error");
            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            String resultId = result.getString("result");
            if (resultId.equals("ok")) {
                if (result.has("id")) {
                    // When the reply carries an id, it replaces the item's id, and the item is
                    // stored under that id as text, e.g. 42 under "42"; a reply without an id
                    // still reports success.
                    invoiceItem.id = result.getInt("id");
                    Orders.getSelectedOrder().invoiceItems.put(String.valueOf(invoiceItem.id), invoiceItem);
                }
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_INVOICE_ITEM_SET));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
