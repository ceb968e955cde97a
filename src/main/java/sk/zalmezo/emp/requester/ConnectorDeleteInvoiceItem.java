/*
 * Background thread that asks the server to delete one invoice item by id. If the result is "ok",
 * it removes the item from the selected order's invoiceItems map, keyed by the id as a string, and
 * posts ACTION_INVOICE_ITEM_REMOVED. An error field, a missing response or a parse failure posts
 * ACTION_ERROR, and any other result posts nothing.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.InvoiceItem;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorDeleteInvoiceItem extends Thread
{
  InvoiceItem invoiceItem;
  
  public ConnectorDeleteInvoiceItem(InvoiceItem invoiceItem)
  {
    this.invoiceItem = invoiceItem;
  }
  
  @Override
  public void run()
  {
    deleteInvoiceItem();
  }

  private void deleteInvoiceItem()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();    
    request.setActionName("deleteInvoiceItem");
    String jsonData = "{\"id\":\""+invoiceItem.id+ "\"";
    jsonData+="}";
    request.setData(jsonData);
    
    // A null response makes the next line throw, which the catch turns into ACTION_ERROR.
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
        Orders.getSelectedOrder().invoiceItems.remove(String.valueOf(invoiceItem.id));
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_INVOICE_ITEM_REMOVED));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
    }
  }

}
