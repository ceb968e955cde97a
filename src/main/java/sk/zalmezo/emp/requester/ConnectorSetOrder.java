/*
 * Writes a whole order to the server with the setOrder action on a background thread. The JSON
 * body is built by hand from the order's fields: optional device and geret ids are left out when
 * empty or zero, and the modules and spedition company maps are spliced in as arrays. On "ok", an
 * id in the answer becomes the order's id and the order is stored in Orders.getOrders().
 * ACTION_ORDER_SET or ACTION_ERROR is then posted to the framework handler.
 */
package sk.zalmezo.emp.requester;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetOrder extends Thread
{
    private Order order;
    /**
     * Being static, this one flag serves every instance: run sets it to true before setOrder and
     * back to false after it, and being public it can be read without an instance.
     */
    public static boolean running;


    public ConnectorSetOrder(Order order)
    {
        super();
        this.order = order;
    }
    @Override
    public void run()
    {
        running=true;
        setOrder();
        running=false;
    }

    private void setOrder()
    {
        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("setOrder");
        String data = "{" +
                "\"id\":\""+order.id+"\"";
        data+= ", \"type\":\""+order.orderType+"\"";
        data+= ", \"client_id\":\""+order.clientId+"\"";
        data+= ", \"service_type\":\""+order.serviceType+"\"";
        data+= ", \"removal_type\":\""+order.removalType+"\"";
        data+= ", \"device_type_id\":\""+order.deviceType+"\"";
        // Device ids and serials are sent only when non-empty; an empty string leaves the key out
        // instead of sending "".
        if (!order.attendanceDeviceId.equals(""))
            data+= ", \"device_id\":\""+ order.attendanceDeviceId +"\"";
        if (!order.attendanceDeviceSn.equals(""))
            data+= ", \"device_serial_number\":\""+ order.attendanceDeviceSn +"\"";
        if (!order.attendanceOldDeviceId.equals(""))
            data+= ", \"old_device_id\":\""+order.attendanceOldDeviceId+"\"";
        if (!order.attendanceOldDeviceSn.equals(""))
            data+= ", \"old_device_serial_number\":\""+order.attendanceOldDeviceSn+"\"";
        data+= ", \"model_id\":\""+order.attendanceDeviceModel+"\"";
        data+= ", \"defect_description\":\""+StringEscapeUtils.escapeJson(order.defectDescription.replace("&", "%26"))+"\"";
        data+= ", \"contact\":\""+StringEscapeUtils.escapeJson(order.contact.replace("&", "%26"))+"\"";
        data+= ", \"phone_number\":\""+StringEscapeUtils.escapeJson(order.phoneNumber.replace("&", "%26"))+"\"";
        data+= ", \"contact2\":\""+StringEscapeUtils.escapeJson(order.contact2.replace("&", "%26"))+"\"";
        data+= ", \"phone_number2\":\""+StringEscapeUtils.escapeJson(order.phoneNumber2.replace("&", "%26"))+"\"";
        data+= ", \"place\":\""+StringEscapeUtils.escapeJson(order.place.replace("&", "%26"))+"\"";
        data+= ", \"vehicle_kind\":\""+StringEscapeUtils.escapeJson(order.vehicleKind.replace("&", "%26"))+"\"";
        data+= ", \"vehicle_type\":\""+order.vehicleType+"\"";
        data+= ", \"rn\":\""+StringEscapeUtils.escapeJson(order.rn.replace("&", "%26"))+"\"";
        data+= ", \"geret_type_id\":\""+order.geretTypeId+"\"";
        // Geret ids use 0 for none: with geretId 0 the key is omitted, and with 12 it is sent as
        // "12".
        data+= order.geretId == 0 ? "" : ", \"geret_id\":\""+order.geretId+"\"";
        data+= order.oldGeretId == 0 ? "" : ", \"old_geret_id\":\""+order.oldGeretId+"\"";
        data+= ", \"sim_telnum\":\""+StringEscapeUtils.escapeJson(order.simTelNum.replace("&", "%26"))+"\"";
        data+= ", \"sim_program\":\""+order.simProgram+"\"";
        data+= ", \"accessories\":\""+StringEscapeUtils.escapeJson(order.accessories.replace("&", "%26"))+"\"";
        // The technician is the logged-in user from ActivityEmp.userId, not a field of the order.
        data+= ", \"technician_id\":\""+ ActivityEmp.userId+"\"";
        data+= ", \"note\":\""+StringEscapeUtils.escapeJson(order.note.replace("&", "%26"))+"\"";
        data+= ", \"technician_order_state_id\":\""+order.status+"\"";
        // Times are held in milliseconds and sent in whole seconds; integer division drops the
        // remainder, so 1999 ms is sent as 1.
        data+= ", \"execution_date\":\""+order.executionDate/1000L+"\"";
        data+= ", \"suggested_date_start\":\""+order.suggestedDateStart/1000L+"\"";
        data+= ", \"suggested_date_end\":\""+order.suggestedDateEnd/1000L+"\"";
        data+= ", \"suggested_time_start\":\""+order.suggestedTimeStart/1000L+"\"";
        data+= ", \"suggested_time_end\":\""+order.suggestedTimeEnd/1000L+"\"";
        data+= ", \"arranged_date\":\""+order.arrangedDate/1000L+"\"";
        data+= ", \"accessories\":\""+StringEscapeUtils.escapeJson(order.accessories.replace("&", "%26"))+"\"";
        // Each map value is appended raw between commas, so it must already be valid JSON text:
        // values 5 and 7 yield [5,7], and an empty map yields [].
        data += ", \"modules\":[";
        String modules = "";
        Iterator it = order.modules.entrySet().iterator();
        while (it.hasNext())
        {
            // The comma goes before every entry but the first, detected by whether anything has
            // been appended yet.
            if (!modules.equals(""))
                modules+=",";
            Map.Entry pair = (Map.Entry)it.next();
            modules+= (String) pair.getValue();
        }
        data += modules+ "]";
        data += ", \"companies\":[";
        String companies = "";
        Iterator itT = order.speditionCompanies.entrySet().iterator();
        while (itT.hasNext())
        {
            if (!companies.equals(""))
                companies+=",";
            Map.Entry pair = (Map.Entry)itT.next();
            companies+= (String) pair.getValue();
        }
        data+= companies+"]";
        // a new order also carries the id of the user creating it
        if (order.id==0)
            data+= ", \"user_id\":\""+ ActivityEmp.userId+"\"";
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
                // When the reply carries an id, it overwrites order.id and the order is put into
                // the shared store keyed by that id as text, e.g. 57 under "57".
                if (result.has("id")) {
                    order.id = result.getInt("id");
                    Orders.getOrders().put(String.valueOf(order.id), order);
                }
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ORDER_SET));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
