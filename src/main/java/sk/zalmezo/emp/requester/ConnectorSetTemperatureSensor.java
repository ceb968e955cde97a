/*
 * Saves one temperature sensor for the currently selected order with the setTemperatureSensor
 * action, running on its own thread. The body carries the sensor's id, number, crc, serial number
 * and label, plus the selected order's id. On "ok", an id in the reply is copied into the sensor,
 * and the sensor is put into the selected order's temperatureSensors under that id as text.
 * ACTION_TEMPERATURE_SENSOR_SET or ACTION_ERROR is then posted.
 */
package sk.zalmezo.emp.requester;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.TemperatureSensor;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetTemperatureSensor extends Thread
{
    private TemperatureSensor temperatureSensor;


    public ConnectorSetTemperatureSensor(TemperatureSensor temperatureSensor)
    {
        super();
        this.temperatureSensor = temperatureSensor;
    }
    @Override
    public void run()
    {
        setTemperatureSensor();
    }

    private void setTemperatureSensor()
    {
        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("setTemperatureSensor");
        String data = "{" +
                "\"id\":\""+temperatureSensor.id+"\"";
        data+= ", \"sensor_number\":\""+temperatureSensor.sensorNumber+"\"";
        data+= ", \"crc\":\""+temperatureSensor.crc+"\"";
        // Only the text fields get the "&" to "%26" replacement and JSON escaping; sensor number
        // and crc are inserted as they print.
        data+= ", \"serial_number\":\""+StringEscapeUtils.escapeJson(temperatureSensor.serialNumber.replace("&", "%26"))+"\"";
        data+= ", \"label\":\""+StringEscapeUtils.escapeJson(temperatureSensor.label.replace("&", "%26"))+"\"";
        // This is read at run time, so the sensor is attached to whatever order is selected when
        // the thread executes, not when it was created.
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
                // A reply without an id leaves the sensor's id and the map as they were, but still
                // reports success.
                if (result.has("id")) {
                    temperatureSensor.id = result.getInt("id");
                    Orders.getSelectedOrder().temperatureSensors.put(String.valueOf(temperatureSensor.id), temperatureSensor);
                }
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_TEMPERATURE_SENSOR_SET));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
