/*
 * Adds the EMP session to the framework Requester. requestEmp signs in lazily through login,
 * retries once when the server answers not_logged_in, and reports failures to the UI as handler
 * messages. The loggedIn flag is static, so one sign-in serves every instance. The getJson helpers
 * turn absent or null fields into defaults.
 */
package sk.zalmezo.emp.requester;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.helpers.Helper;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.requester.Request;
import sk.zalmezo.framework.requester.Requester;

/**
 * Requests to the EMP server. request is one round trip; requestEmp first signs in with the
 * saved login while no user is signed in. The server's session travels in a cookie.
 */
public class RequesterEmp extends Requester {
    private static boolean loggedIn;

    static {
        // Installs a process-wide cookie store once, unless one already exists, so the session
        // cookie set at login is kept for later requests.
        if (CookieHandler.getDefault() == null)
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @Override
    public JSONObject request(Request request) {
        JSONObject response = super.request(request);
        // Any logout request, whatever its answer, clears the flag, so the next requestEmp signs
        // in first.
        if ("logout".equals(request.getProperties().get("action")))
            loggedIn = false;
        return response;
    }

    /**
     * Signs in when needed (again when the server has lost the session) and makes the request.
     * A refused sign-in sends ACTION_BAD_LOGIN or ACTION_NOT_TECHNICIAN, a failed request
     * ACTION_ERROR; each returns null.
     */
    public JSONObject requestEmp(Request request) {
        if (!loggedIn && !login())
            return null;

        JSONObject response = request(request);
        JSONObject result = response == null ? null : response.optJSONObject("result");
        // There is only one retry: if the second answer again says not_logged_in, it is returned
        // as it is.
        if (result != null && "not_logged_in".equals(result.optString("error"))) {
            loggedIn = false;
            if (!login())
                return null;
            response = request(request);
        }
        if (response == null)
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        return response;
    }

    private boolean login() {
        RequestEmp request = new RequestEmp();
        request.setActionName("login");

        // escapeJson keeps quotes or backslashes in the login from breaking this hand-built JSON,
        // and the password is passed through Helper.getSha1 before it is sent.
        String data = "{\"login\":\"" + StringEscapeUtils.escapeJson(ApplicationEmp.getSettings().getLogin()) + "\"";
        data += ", \"password\":\"" + Helper.getSha1(ApplicationEmp.getSettings().getPassword()) + "\"";
        data += "}";
        request.setData(data);

        JSONObject response = request(request);
        try {
            JSONObject result = response.getJSONObject("result");
            // An empty error means success, and not_technician gets its own message. Any other
            // error text counts as a bad login, and a missing result or error key falls to the
            // catch as ACTION_ERROR.
            String error = result.getString("error");
            if (error.equals("not_technician")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_NOT_TECHNICIAN));
                return false;
            }
            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_BAD_LOGIN));
                return false;
            }
            // The user object sits in a result nested inside result; its id and name are stored in
            // ActivityEmp for the rest of the app.
            JSONObject user = result.getJSONObject("result");
            ActivityEmp.userId = getJsonInt(user, "id");
            ActivityEmp.user = getJsonString(user, "name");
            loggedIn = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
            return false;
        }
    }

    // A missing key or JSON null gives 0, 0.0, false or "".

    public static int getJsonInt(JSONObject json, String key) {
        return json.isNull(key) ? 0 : json.optInt(key);
    }

    public static long getJsonLong(JSONObject json, String key) {
        return json.isNull(key) ? 0L : json.optLong(key);
    }

    public static double getJsonDouble(JSONObject json, String key) {
        return json.isNull(key) ? 0.0 : json.optDouble(key, 0.0);
    }

    public static boolean getJsonBoolean(JSONObject json, String key) {
        String value = getJsonString(json, key);
        // Reads the value as text, so true, "true", 1 and "1" count as true, while "yes" or 2 give
        // false.
        return value.equals("true") || value.equals("1");
    }

    public static String getJsonString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }
}
