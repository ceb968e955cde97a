/*
 * Loads the documentation record of one order on a background thread. It sends the order id as
 * "getDocumentation", builds a fresh Documentation from the returned object, attaches it to the
 * order, then posts ACTION_DOCUMENTATION_LOADED. Field values are read through RequesterEmp's
 * static getJson* helpers, and the execution date and duration are multiplied by 1000 on the way
 * in. A server-reported error, or any exception while parsing, ends as ACTION_ERROR, except when
 * no response came back at all.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Documentation;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorDocumentation extends Thread {

    /**
     * Order whose documentation is fetched; its id goes into the request and its documentation
     * field is replaced on success.
     */
    private Order order;

    public ConnectorDocumentation(Order order) {
        this.order = order;
    }

    @Override
    public void run() {
        loadDocumentation();
    }

    private void loadDocumentation() {
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("getDocumentation");

        String data = "{\"id\":\"" + order.id + "\"}";
        requestEmp.setData(data);
        // Goes through requestEmp rather than request, which the delete and finish connectors use;
        // the null check in the catch block relies on that choice.
        JSONObject result = requesterEmp.requestEmp(requestEmp);
        try {
            JSONObject JSONResult = result.getJSONObject("result");
            String errorValidation = JSONResult.getString("error");
            if (!errorValidation.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            JSONObject JSONDocumentation = JSONResult.getJSONObject("documentation");
            Documentation documentation = new Documentation();
            // The new object is attached before any field is read, so an exception partway through
            // leaves the order holding a partly filled Documentation.
            order.documentation = documentation;

            // alreadyExist is set only when execution_date is present and not JSON null; otherwise
            // it keeps whatever default Documentation gives it.
            if (!JSONDocumentation.isNull("execution_date")) {
                documentation.alreadyExist = true;
            }

            //dokumentacia
            documentation.executionDate = RequesterEmp.getJsonLong(JSONDocumentation, "execution_date") * 1000L;
            // Each helper is called with the key as the server names it; how a missing or null key
            // is turned into a value is decided inside RequesterEmp.
            documentation.gpsAntenna = RequesterEmp.getJsonString(JSONDocumentation, "gps_antenna");
            documentation.gsmAntenna = RequesterEmp.getJsonString(JSONDocumentation, "gsm_antenna");
            documentation.probeCount = RequesterEmp.getJsonInt(JSONDocumentation, "probe_count");
            documentation.probe1Length = RequesterEmp.getJsonInt(JSONDocumentation, "probe_1_length");
            documentation.probe2Length = RequesterEmp.getJsonInt(JSONDocumentation, "probe_2_length");
            documentation.additionalDeviceName = RequesterEmp.getJsonString(JSONDocumentation, "additional_device_name");
            documentation.additionalDeviceVoltageOff = RequesterEmp.getJsonDouble(JSONDocumentation, "additional_device_voltage_off");
            documentation.additionalDeviceVoltageOn = RequesterEmp.getJsonDouble(JSONDocumentation, "additional_device_voltage_on");
            documentation.impulses = RequesterEmp.getJsonBoolean(JSONDocumentation, "impulses");
            documentation.externalOpto = RequesterEmp.getJsonBoolean(JSONDocumentation, "external_opto");
            documentation.canBus = RequesterEmp.getJsonBoolean(JSONDocumentation, "can_bus");
            documentation.driverRegistration = RequesterEmp.getJsonBoolean(JSONDocumentation, "driver_registration");
            documentation.driverRegistrationBuzzer = RequesterEmp.getJsonBoolean(JSONDocumentation, "driver_registration_buzzer");
            documentation.d8 = RequesterEmp.getJsonBoolean(JSONDocumentation, "d8");
            documentation.ids = RequesterEmp.getJsonBoolean(JSONDocumentation, "ids");
            documentation.terminal = RequesterEmp.getJsonBoolean(JSONDocumentation, "terminal");
            documentation.terminalImei = RequesterEmp.getJsonString(JSONDocumentation, "terminal_imei");
            documentation.vin = RequesterEmp.getJsonString(JSONDocumentation, "vin");
            documentation.mid = RequesterEmp.getJsonBoolean(JSONDocumentation, "mid");
            documentation.midImei = RequesterEmp.getJsonString(JSONDocumentation, "mid_imei");
            documentation.odometer = RequesterEmp.getJsonInt(JSONDocumentation, "odometer");
            documentation.driveDistance = RequesterEmp.getJsonDouble(JSONDocumentation, "drive_distance");
            // As with execution_date above, the long read from the reply is multiplied by 1000L,
            // so a duration of 90 is stored as 90000.
            documentation.duration = RequesterEmp.getJsonLong(JSONDocumentation, "duration") * 1000L;
            documentation.serviceDescription = RequesterEmp.getJsonString(JSONDocumentation, "service_description");
            documentation.defectDescription = RequesterEmp.getJsonString(JSONDocumentation, "defect_description");

            Logger.log("Posielam správu o načítaní dokumentácie zákazky...");
            // Posted only after every field has been read, so a listener that reacts to it finds
            // order.documentation fully filled.
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_DOCUMENTATION_LOADED));
        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (result != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
