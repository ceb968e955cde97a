/*
 * Background thread that asks the server to delete one order by id. If the result is "ok", it
 * removes the order from the shared Orders map, keyed by the id as a string, and posts
 * ACTION_ORDER_REMOVED. An error field, a missing response or a parse failure posts ACTION_ERROR,
 * and any other result posts nothing.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorDeleteOrder extends Thread
{
  Order order;
  
  public ConnectorDeleteOrder(Order order)
  {
    this.order = order;
  }
  
  @Override
  public void run()
  {
    deleteOrder();
  }

  private void deleteOrder()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();    
    request.setActionName("deleteOrder");
    // The id goes out as a JSON string; id 3 gives {"id":"3"}.
    String jsonData = "{\"id\":\""+order.id+ "\"";
    jsonData+="}";
    request.setData(jsonData);
    
    JSONObject jsonResult = requester.request(request);

    try
    {
      jsonResult = jsonResult.getJSONObject("result");
      if (!jsonResult.getString("error").equals(""))
      {
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        return;
      }
      
      if (jsonResult.getString("result").equals("ok"))
      {
        Orders.getOrders().remove(String.valueOf(order.id));
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ORDER_REMOVED));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
    }
  }

}
