/*
 * Background thread that asks the server for "getCustomers" and replaces the shared Customers list
 * with the customers array. Each entry's "id" becomes the customer id and its "meno" field the
 * name. Nothing is sent on success. Start it with start() so the request runs off the UI thread.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Customer;
import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorCustomers extends Thread
{
  @Override
  public void run()
  {
    loadCustomers();
  }
  
  private void loadCustomers()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();
    request.setActionName("getCustomers");

    JSONObject jsonResult = requester.requestEmp(request);

    try
    {
      jsonResult = jsonResult.getJSONObject("result");
      // A server error sends message 3 and leaves the old list. A parse exception mid-loop leaves
      // a partial list and sends message 3.
      if (!jsonResult.getString("error").equals(""))
      {
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        return;
      }

      JSONArray jsonCustomers = jsonResult.getJSONArray("customers");
      // The list is emptied only after the error check, and then refilled in array order.
      Customers.clearCustomers();
      for (int i = 0; i < jsonCustomers.length(); i++)
      {
        JSONObject jsonCustomer = jsonCustomers.getJSONObject(i);
        Customer customer = new Customer();
        customer.id = RequesterEmp.getJsonInt(jsonCustomer, "id");
        customer.name = RequesterEmp.getJsonString(jsonCustomer, "meno");
        Customers.addCustomer(customer);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // requestEmp has already reported a missing answer.
      if (jsonResult != null)
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
    }
  }
  
}
