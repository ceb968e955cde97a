/*
 * Sends a "logout" request from a background thread with no data set and reports only failures. A
 * non-empty server error, a null response or a malformed reply each post ACTION_ERROR.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorLogout extends Thread {

    @Override
    public void run() {
        logout();
    }

    private void logout() {
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("logout");

        // No setData call is made, so the request goes out with whatever data a new RequestEmp
        // holds.
        JSONObject result = requesterEmp.request(requestEmp);

        try {
            JSONObject JSONResult = result.getJSONObject("result");
            String errorValidation = JSONResult.getString("error");
            // A successful logout posts no message, so nothing on the UI side is notified of it.
            if (!errorValidation.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
