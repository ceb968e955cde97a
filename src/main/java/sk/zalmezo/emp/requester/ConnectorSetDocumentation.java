/*
 * Sends the selected order's service documentation to the server on a background thread and
 * reports the outcome as a handler message. The JSON body is built by hand: every value goes as a
 * JSON string, free-text fields are escaped, and the two times are divided by 1000. The error
 * codes wrong_mid_imei and wrong_terminal_imei each get their own message, and any other non-empty
 * code becomes ACTION_ERROR. A result of "ok" becomes ACTION_DOCUMENTATION_SET.
 */
package sk.zalmezo.emp.requester;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Documentation;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetDocumentation extends Thread {
    private Documentation documentation;

    public ConnectorSetDocumentation(Documentation documentation) {
        this.documentation = documentation;
    }

    public void run() {
        setDocumentation();
    }

    private void setDocumentation() {
        RequesterEmp requester = new RequesterEmp();
        RequestEmp request = new RequestEmp();

        request.setActionName("setDocumentation");

        // Every text field must be non-null. replace is called on each one while the body is
        // built, outside the try, so a null would end the thread before any request is made or
        // message sent.
        String data = "{\"id\":\"" + Orders.getSelectedOrder().id + "\"";

        // Integer division truncates, e.g. 1600000000999 becomes 1600000000.
        data += ", \"execution_date\":\"" + (documentation.executionDate / 1000L) + "\"";

        // Each text field has & rewritten to %26 and is then JSON-escaped, so A&B "x" is sent as
        // A%26B \"x\".
        data += ", \"gps_antenna\":\"" + StringEscapeUtils.escapeJson(documentation.gpsAntenna.replace("&", "%26")) + "\"";
        data += ", \"gsm_antenna\":\"" + StringEscapeUtils.escapeJson(documentation.gsmAntenna.replace("&", "%26")) + "\"";

        // Counts, lengths, voltages and flags go in as their string form inside quotes, without
        // escaping.
        data += ", \"probe_count\":\"" + documentation.probeCount + "\"";
        data += ", \"probe_1_length\":\"" + documentation.probe1Length + "\"";
        data += ", \"probe_2_length\":\"" + documentation.probe2Length + "\"";

        data += ", \"additional_device_name\":\"" + StringEscapeUtils.escapeJson(documentation.additionalDeviceName.replace("&", "%26")) + "\"";
        data += ", \"additional_device_voltage_off\":\"" + documentation.additionalDeviceVoltageOff + "\"";
        data += ", \"additional_device_voltage_on\":\"" + documentation.additionalDeviceVoltageOn + "\"";

        data += ", \"impulses\":\"" + documentation.impulses + "\"";
        data += ", \"external_opto\":\"" + documentation.externalOpto + "\"";
        data += ", \"can_bus\":\"" + documentation.canBus + "\"";

        data += ", \"driver_registration\":\"" + documentation.driverRegistration + "\"";
        data += ", \"driver_registration_buzzer\":\"" + documentation.driverRegistrationBuzzer + "\"";
        data += ", \"d8\":\"" + documentation.d8 + "\"";
        data += ", \"ids\":\"" + documentation.ids + "\"";

        data += ", \"terminal\":\"" + documentation.terminal + "\"";
        data += ", \"terminal_imei\":\"" + StringEscapeUtils.escapeJson(documentation.terminalImei.replace("&", "%26")) + "\"";

        data += ", \"mid\":\"" + documentation.mid + "\"";
        data += ", \"mid_imei\":\"" + StringEscapeUtils.escapeJson(documentation.midImei.replace("&", "%26")) + "\"";

        data += ", \"vin\":\"" + StringEscapeUtils.escapeJson(documentation.vin.replace("&", "%26")) + "\"";

        data += ", \"odometer\":\"" + documentation.odometer + "\"";

        data += ", \"drive_distance\":\"" + documentation.driveDistance + "\"";

        // Truncated the same way as execution_date, e.g. 90500 becomes 90.
        data += ", \"duration\":\"" + (documentation.duration / 1000L) + "\"";

        data += ", \"defect_description\":\"" + StringEscapeUtils.escapeJson(documentation.defectDescription.replace("&", "%26")) + "\"";
        data += ", \"service_description\":\"" + StringEscapeUtils.escapeJson(documentation.serviceDescription.replace("&", "%26")) + "\"";

        data += "}";

        request.setData(data);

        // Uses request rather than requestEmp. A null response makes getJSONObject throw, and the
        // catch below then sends ACTION_ERROR.
        JSONObject response = requester.request(request);

        try {
            JSONObject result = response.getJSONObject("result");

            String error = result.getString("error");

            // The two IMEI codes are tested first so they get their own messages; any other
            // non-empty code falls through to ACTION_ERROR.
            if (error.equals("wrong_mid_imei")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_WRONG_MID_IMEI));

                return;
            } else if (error.equals("wrong_terminal_imei")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_WRONG_TERMINAL_IMEI));

                return;
            } else if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));

                return;
            }

            String responseResult = result.getString("result");

            // Only "ok" is reported; any other result ends the thread with no message.
            if (responseResult.equals("ok"))
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_DOCUMENTATION_SET));
        } catch (Exception e) {
            e.printStackTrace();

            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
