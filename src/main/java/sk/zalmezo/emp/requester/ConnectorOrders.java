/*
 * Downloads the order list on a background thread and replaces the shared Orders collection with
 * it. Each entry carries only summary fields; the fields the list lacks are set to zero or empty
 * text, and ConnectorOrder fetches the full detail. After posting ACTION_ORDERS_LOADED, it starts
 * a loader on its own thread for each of the module, geret type, device model and spedition
 * company tables that is still empty. A non-empty error or a parse failure posts ACTION_ERROR.
 */
package sk.zalmezo.emp.requester;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.GeretType;
import sk.zalmezo.emp.entities.Module;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.SpeditionCompanies;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorOrders extends Thread {
    public void run() {
        loadOrders();
    }

    private void loadOrders() {
        RequesterEmp requester = new RequesterEmp();
        RequestEmp request = new RequestEmp();

        // No data is set, so the request carries only its action name.
        request.setActionName("getOrders");

        JSONObject response = requester.requestEmp(request);

        try {
            JSONObject result = response.getJSONObject("result");

            String error = result.getString("error");

            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));

                return;
            }

            JSONArray array = result.getJSONArray("orders");

            // Orders is emptied and refilled only after the loop. A parse failure part-way through
            // therefore keeps the orders loaded before, and message 3 is sent instead of 5.
            ArrayList<Order> orders = new ArrayList<Order>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);

                Order order = new Order();

                order.id = RequesterEmp.getJsonInt(json, "id");
                order.orderNumber = RequesterEmp.getJsonString(json, "order_number");

                order.orderType = RequesterEmp.getJsonInt(json, "type");

                // Summary rows carry no client id, service type or removal type, so these are
                // zeroed here; ConnectorOrder writes the real values when it loads an order's
                // detail.
                order.clientId = 0;
                // The client name is read from "meno" here, while the detail call reads it from
                // "company".
                order.clientName = RequesterEmp.getJsonString(json, "meno");
                order.serviceType = 0;
                order.removalType = 0;

                order.defectDescription = "";

                order.contact = RequesterEmp.getJsonString(json, "contact");
                order.place = RequesterEmp.getJsonString(json, "place");

                // The list gives suggested dates and times as single text values, kept in
                // suggestedDates and suggestedTimes, so the numeric start and end fields stay at
                // 0.
                order.suggestedDates = RequesterEmp.getJsonString(json, "suggested_date");

                order.suggestedDateStart = 0;
                order.suggestedDateEnd = 0;

                order.suggestedTimes = RequesterEmp.getJsonString(json, "suggested_time");

                order.suggestedTimeStart = 0;
                order.suggestedTimeEnd = 0;

                // Scaled by 1000 like the detail dates, e.g. 1600000000 becomes 1600000000000.
                order.arrangedDate = RequesterEmp.getJsonLong(json, "arranged_date") * 1000L;

                order.vehicleKind = RequesterEmp.getJsonString(json, "vehicle_kind");
                order.vehicleType = 0;

                order.rn = RequesterEmp.getJsonString(json, "rn");

                order.geretTypeId = RequesterEmp.getJsonInt(json, "geret_type_id");
                order.geretId = RequesterEmp.getJsonInt(json, "geret_id");
                order.oldGeretId = 0;

                order.simTelNum = RequesterEmp.getJsonString(json, "sim");
                order.simProgram = 0;

                order.note = RequesterEmp.getJsonString(json, "note");
                // Every listed order is stamped with the logged-in user's id, not with a value
                // from the response.
                order.technicianId = ActivityEmp.userId;

                order.executionDate = RequesterEmp.getJsonLong(json, "execution_date") * 1000L;

                order.status = RequesterEmp.getJsonInt(json, "status");

                order.deviceType = RequesterEmp.getJsonInt(json, "device_type_id");

                orders.add(order);
            }

            // The orders are sorted by Order's own ordering before being published, so Orders
            // receives them in that sequence.
            Collections.sort(orders);

            Orders.clearOrders();
            for (Order order : orders)
                Orders.addOrder(order);

            Logger.log("Posielam správu o načítaní zákazok...");

            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ORDERS_LOADED));

            // Each reference loader starts only when its table is empty, so later list refreshes
            // do not fetch it again. These loaders run at the same time as each other and as
            // whatever reacts to the message above.
            if (Module.modules.isEmpty())
                new ConnectorAllModules().start();

            if (GeretType.geretTypes.isEmpty())
                new ConnectorAllGeretTypes().start();

            if (GeretType.modelTypes.isEmpty())
                new ConnectorAllAttendanceDevicesTypes().start();

            if (SpeditionCompanies.getSpeditionCompanies().isEmpty())
                new ConnectorSpeditionCompanies().start();
        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (response != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
