package sk.zalmezo.emp.requester;

import sk.zalmezo.framework.requester.Request;

/**
 * Every request carries app "EMP" and api "1". setData stores the JSON text under the "data"
 * property.
 */
public class RequestEmp extends Request
{
    public static final String URL = "https://api.service-desk.example/emp/get/";
    public static final String PROPERTY_APP = "EMP";
    public static final String PROPERTY_API = "1";

    /** The JVM property emp.url, when set, points the app at another server. */
    public RequestEmp() {
        super(System.getProperty("emp.url", URL));
        setProperty("app", PROPERTY_APP);
        setProperty("api", PROPERTY_API);
    }

    public void setData(String data)
    {
        setProperty("data", data);
    }
}
