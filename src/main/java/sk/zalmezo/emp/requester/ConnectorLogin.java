/*
 * Logs the user in from a background thread with the login and password held in ApplicationEmp
 * settings. It posts ACTION_LOGGED_IN or ACTION_ERROR with the outcome. The static running flag is
 * raised for the span of the attempt, so other code can tell a login is in progress.
 */
package sk.zalmezo.emp.requester;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.helpers.Helper;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorLogin extends Thread {

    /**
     * Shared by all instances; true from the start of run until registration returns.
     */
    public static boolean running;


    @Override
    public void run() {
        running = true;
        registration();
        running = false;
    }


    private void registration() {
        try {
            // Waits one second before building the request; an interruption is only printed and
            // the login still goes ahead.
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("login");

        // The login is JSON-escaped, so a quote or backslash in it stays inside the string. The
        // password is not sent as typed but as the output of Helper.getSha1.
        String data = "{\"login\":\"" + StringEscapeUtils.escapeJson(ApplicationEmp.getSettings().getLogin()) + "\"";
        data += ", \"password\":\"" + Helper.getSha1(ApplicationEmp.getSettings().getPassword()) + "\"";
        data += "}";

        requestEmp.setData(data);
        JSONObject result = requesterEmp.request(requestEmp);
        try {
            JSONObject JSONResult = result.getJSONObject("result");
            String errorValidation = JSONResult.getString("error");
            if (!errorValidation.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }

            // fails into the error path when the response carries no result object
            JSONResult.getJSONObject("result");
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_LOGGED_IN));
        } catch (Exception e) {
            // A null response or a missing key reaches this catch just like a malformed reply
            // does.
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
