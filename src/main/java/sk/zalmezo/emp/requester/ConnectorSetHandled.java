/*
 * Runs one setHandled call on its own thread. It posts the order id, and on an "ok" answer it
 * moves the in-memory order to Order.STATE_IN_PROGRESS and posts ACTION_ORDER_HANDLED to the
 * framework handler. An error text, or any exception while reading the answer, posts ACTION_ERROR
 * instead.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetHandled extends Thread
{
    private Order order;


    public ConnectorSetHandled(Order order)
    {
        super();
        this.order = order;
    }
    @Override
    public void run()
    {
        setHandled();
    }

    private void setHandled()
    {
        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("setHandled");
        String data = "{" +
                "\"id\":\""+order.id+"\"";
        request.setData(data + "}");
        final JSONObject response = requester.request(request);
        try
        {
            JSONObject result = response.getJSONObject("result");
            String error = result.getString("error");
            // An empty error string means success; any other text stops here and leaves the order
            // untouched.
            if (!error.equals(""))
            {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            String resultId = result.getString("result");
            // When error is empty but result is not "ok", no message is posted at all, so
            // listeners hear nothing.
            if (resultId.equals("ok"))
            {
                order.status = Order.STATE_IN_PROGRESS;
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ORDER_HANDLED));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }

    }
}
