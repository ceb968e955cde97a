/*
 * Fetches one order's full detail from the server on a background thread and writes it into the
 * Order object passed in, which the caller keeps and shares. The thread sends a getOrder request
 * with the order's id and checks the result's error string. It then copies the detail fields and
 * rebuilds the order's module and company lists. Finally it posts ACTION_ORDER_LOADED with the
 * order id. A non-empty error, or any exception while reading the reply, posts ACTION_ERROR
 * instead.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Module;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorOrder extends Thread {
    /**
     * The caller keeps this same object, and every field below is written into it on this thread.
     */
    private Order order;

    public ConnectorOrder(Order order) {
        this.order = order;
    }

    public void run() {
        loadOrder();
    }

    private void loadOrder() {
        RequesterEmp requester = new RequesterEmp();
        RequestEmp request = new RequestEmp();

        request.setActionName("getOrder");
        // The id is sent as a JSON string, e.g. order 42 gives {"id":"42"}.
        request.setData("{\"id\":\"" +
                order.id + "\"}");

        JSONObject response = requester.requestEmp(request);

        // A missing key or a response of the wrong shape throws into the catch below, which sends
        // message 3.
        try {
            JSONObject result = response.getJSONObject("result");

            String error = result.getString("error");

            // This check comes before any field is written, so a non-empty error leaves the order
            // untouched.
            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));

                return;
            }

            JSONObject json = result.getJSONObject("order");

            // Fields go one by one into the shared order, so an exception part-way through leaves
            // the earlier fields updated and the later ones as they were.
            order.orderNumber = RequesterEmp.getJsonString(json, "order_number");

            order.orderType = RequesterEmp.getJsonInt(json, "type");
            order.clientId = RequesterEmp.getJsonInt(json, "client_id");
            order.clientName = RequesterEmp.getJsonString(json, "company");
            order.serviceType = RequesterEmp.getJsonInt(json, "service_type");
            order.removalType = RequesterEmp.getJsonInt(json, "removal_type");

            order.deviceType = RequesterEmp.getJsonInt(json, "device_type_id");

            order.attendanceDeviceId = RequesterEmp.getJsonString(json, "device_id");
            order.attendanceDeviceSn = RequesterEmp.getJsonString(json, "device_serial_number");
            order.attendanceOldDeviceId = RequesterEmp.getJsonString(json, "old_device_id");
            order.attendanceOldDeviceSn = RequesterEmp.getJsonString(json, "old_device_serial_number");
            order.attendanceDeviceModel = RequesterEmp.getJsonInt(json, "model_id");

            order.defectDescription = RequesterEmp.getJsonString(json, "defect_description");
            order.contact = RequesterEmp.getJsonString(json, "contact");
            order.phoneNumber = RequesterEmp.getJsonString(json, "phone_number");

            order.contact2 = RequesterEmp.getJsonString(json, "contact2");
            order.phoneNumber2 = RequesterEmp.getJsonString(json, "phone_number2");

            order.place = RequesterEmp.getJsonString(json, "place");

            // The server value is multiplied by 1000, e.g. 1600000000 becomes 1600000000000;
            // ConnectorSetDocumentation divides its times by 1000 before sending them.
            order.suggestedDateStart = RequesterEmp.getJsonLong(json, "suggested_date_start") * 1000L;
            order.suggestedDateEnd = RequesterEmp.getJsonLong(json, "suggested_date_end") * 1000L;
            order.suggestedTimeStart = RequesterEmp.getJsonLong(json, "suggested_time_start") * 1000L;
            order.suggestedTimeEnd = RequesterEmp.getJsonLong(json, "suggested_time_end") * 1000L;

            order.arrangedDate = RequesterEmp.getJsonLong(json, "arranged_date") * 1000L;

            order.vehicleKind = RequesterEmp.getJsonString(json, "vehicle_kind");
            order.vehicleType = RequesterEmp.getJsonInt(json, "vehicle_type");

            order.rn = RequesterEmp.getJsonString(json, "rn");
            order.geretTypeId = RequesterEmp.getJsonInt(json, "geret_type_id");
            order.geretId = RequesterEmp.getJsonInt(json, "geret_id");
            order.oldGeretId = RequesterEmp.getJsonInt(json, "old_geret_id");

            order.simTelNum = RequesterEmp.getJsonString(json, "sim_telnum");
            order.simProgram = RequesterEmp.getJsonInt(json, "sim_program");

            order.note = RequesterEmp.getJsonString(json, "note");
            order.technicianId = RequesterEmp.getJsonInt(json, "technician_id");

            order.executionDate = RequesterEmp.getJsonLong(json, "execution_date") * 1000L;

            order.status = RequesterEmp.getJsonInt(json, "status");

            order.userId = RequesterEmp.getJsonInt(json, "user_id");

            order.accessories = RequesterEmp.getJsonString(json, "accessories");

            // getJSONArray throws when "modules" is absent, and it runs before the clear below, so
            // in that case the order keeps its old modules.
            JSONArray array = result.getJSONArray("modules");

            order.modules.clear();

            for (int i = 0; i < array.length(); i++) {
                // Looks the id up in the shared module catalogue. While that catalogue is still
                // empty, no lookup succeeds and no parents are added; ConnectorOrders starts the
                // catalogue loader only in that case.
                Module module = Module.modules.get(String.valueOf(array.getInt(i)));

                if (module != null) {
                    Logger.log("Has " + module.id);

                    // a sub-module also brings in its parent module
                    if (module.parent != null) {
                        Logger.log("Putting " + module.parent.id);

                        order.modules.put(String.valueOf(module.parent.id), String.valueOf(module.parent.id));
                    }
                }

                // The response id is stored whether or not the catalogue knows it, with key and
                // value both the id as text. E.g. id 7 whose parent is 2 yields the entries "2"
                // and "7".
                order.modules.put(String.valueOf(array.getInt(i)), String.valueOf(array.getInt(i)));
            }

            array = result.getJSONArray("companies");

            // Companies are replaced the same way, as id-to-id text entries, without any catalogue
            // lookup.
            order.speditionCompanies.clear();

            for (int i = 0; i < array.length(); i++)
                order.speditionCompanies.put(String.valueOf(array.getInt(i)), String.valueOf(array.getInt(i)));

            Logger.log("Posielam správu o načítaní zákazky...");

            HandlerMessage message = new HandlerMessage(ActivityEmp.ACTION_ORDER_LOADED);
            // Carries the order id so the receiver knows which order was refreshed.
            message.setProperty(new PropertyInt("orderId", order.id));

            ActivityFramework.sendHandlerMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (response != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
