/*
 * Loads the temperature sensors of one order with getTemperatureSensors on a background thread and
 * replaces the contents of order.temperatureSensors with them, keyed by each sensor id as text.
 * After a successful load it posts ACTION_TEMPERATURE_SENSORS_LOADED and, if the customer store is
 * still empty, starts ConnectorCustomers. An error reply posts ACTION_ERROR; exceptions post it
 * only when a response object exists.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.TemperatureSensor;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorTemperatureSensors extends Thread
{
    private Order order;


    public ConnectorTemperatureSensors(Order order)
    {
        super();
        this.order = order;
    }
    @Override
    public void run()
    {
        loadTemperatureSensors();
    }

    private void loadTemperatureSensors()
    {
        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("getTemperatureSensors");
        request.setData("{" +
                "\"id\":\""+order.id+"\"" +
                "}");
        // This calls requestEmp rather than request, which the set connectors use; the null check
        // in the catch block relies on that difference.
        final JSONObject response = requester.requestEmp(request);
        try
        {
            JSONObject result = response.getJSONObject("result");
            String error = result.getString("error");
            if (!error.equals(""))
            {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            JSONArray temperatureSensors = result.getJSONArray("temperature_sensors");
            // Cleared only after the error check, so an error response keeps the old sensors. An
            // exception while parsing leaves a partial map and sends message 3.
            order.temperatureSensors.clear();
            for (int i=0;i<temperatureSensors.length();i++)
            {
                JSONObject temperatureSensor = temperatureSensors.getJSONObject(i);
                TemperatureSensor sensor = new TemperatureSensor();
                sensor.id = RequesterEmp.getJsonInt(temperatureSensor,"id");
                sensor.sensorNumber = RequesterEmp.getJsonInt(temperatureSensor,"sensor_number");
                sensor.crc = RequesterEmp.getJsonInt(temperatureSensor,"crc");
                sensor.serialNumber = RequesterEmp.getJsonString(temperatureSensor,"serial_number");
                sensor.label = RequesterEmp.getJsonString(temperatureSensor,"label");
                // Each sensor is keyed by String.valueOf(id), e.g. id 8 under "8", the same key
                // form ConnectorSetTemperatureSensor uses.
                order.temperatureSensors.put(String.valueOf(sensor.id), sensor);
            }
            Logger.log("Posielam správu o načítaní teplotných čidiel...");
            // The loaded message is posted before the customer check, so listeners may run while
            // customers are still being fetched.
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_TEMPERATURE_SENSORS_LOADED));
            // Customers are fetched only when the shared store is empty; a non-empty store is
            // reused as it is.
            if (Customers.getCustomers().isEmpty())
                new ConnectorCustomers().start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (response != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
