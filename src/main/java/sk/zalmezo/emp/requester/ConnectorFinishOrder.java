/*
 * Closes one order on the server from a background thread. It sends the order id as "finishOrder"
 * and, when the server answers "ok", drops the order from the global Orders map and posts
 * ACTION_ORDER_FINISHED. Server errors and parsing failures both become ACTION_ERROR.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorFinishOrder extends Thread {

    private Order order;

    public ConnectorFinishOrder(Order order) {
        this.order = order;
    }

    @Override
    public void run() {
        finishOrder();
    }

    private void finishOrder() {
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("finishOrder");

        // The body is {"id":"<order id>"}, built from the order passed to the constructor rather
        // than from the selected order.
        String data = "{\"id\":\"" + order.id + "\"";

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

            String methodResult = JSONResult.getString("result");
            if (methodResult.equals("ok")) {
                // Removal is from the full order map, keyed by id as text (order 15 under "15"),
                // not from the selected order. Any reply other than "ok" leaves the map as it was
                // and sends nothing.
                Orders.getOrders().remove(String.valueOf(order.id));
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ORDER_FINISHED));
            }

        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
