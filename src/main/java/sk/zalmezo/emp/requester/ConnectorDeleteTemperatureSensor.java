/*
 * Runs on its own thread to delete one temperature sensor on the server by its id. Once the server
 * confirms, it removes the sensor from the selected order's local sensor map and posts
 * ACTION_TEMPERATURE_SENSOR_REMOVED. A server-reported error, a missing key or a null response
 * each become a single ACTION_ERROR message.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.TemperatureSensor;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorDeleteTemperatureSensor extends Thread {

    TemperatureSensor temperatureSensor;

    public ConnectorDeleteTemperatureSensor(TemperatureSensor temperatureSensor) {
        this.temperatureSensor = temperatureSensor;
    }

    public void run() {
        deleteTemperatureSensor();
    }

    private void deleteTemperatureSensor() {
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("deleteTemperatureSensor");

        // The body is {"id":"<sensor id>"}; unlike the photo delete, it sends the sensor's own id
        // rather than the order's.
        String data = "{\"id\":\"" + temperatureSensor.id + "\"";

        data += "}";

        requestEmp.setData(data);
        JSONObject result = requesterEmp.request(requestEmp);


        try {
            JSONObject JSONResult = result.getJSONObject("result");
            // A non-empty error string means the server refused the request; getString also throws
            // if the key is absent, which lands in the catch below.
            String errorValidation = JSONResult.getString("error");
            if (!errorValidation.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            String methodResult = JSONResult.getString("result");
            if (methodResult.equals("ok")) {
                // The sensor is removed from whichever order is selected when the reply arrives,
                // under its id as text (id 3 becomes "3"); a reply other than "ok" changes nothing
                // and posts nothing.
                Orders.getSelectedOrder().temperatureSensors.remove(String.valueOf(temperatureSensor.id));
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_TEMPERATURE_SENSOR_REMOVED));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
