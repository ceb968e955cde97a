/*
 * Background thread that asks the server to delete every fuel calibration of one tank on the
 * selected order. On an "ok" result it removes the matching local entries and posts
 * ACTION_ALL_FUEL_CALIBRATION_ITEMS_REMOVED. An error field, a missing response or a parse failure
 * posts ACTION_ERROR. Any other result posts nothing.
 */
package sk.zalmezo.emp.requester;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorDeleteAllFuelCalibrations extends Thread
{
  /**
   * Tank number set by the constructor; it is sent to the server and used to filter local entries.
   */
  int fuelTank;
  
  public ConnectorDeleteAllFuelCalibrations(int fuelTankNo)
  {
    fuelTank = fuelTankNo;
  }
  
  @Override
  public void run()
  {
    deleteAllFuelCalibrations();
  }

  private void deleteAllFuelCalibrations()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();    
    request.setActionName("deleteAllFuelCalibrations");
    // Orders.getSelectedOrder() is read here and again on success. For order 7 and tank 2 the
    // payload is {"technician_order_id":"7", "fuel_tank_number":"2"}.
    String jsonData = "{\"technician_order_id\":\""+Orders.getSelectedOrder().id+ "\"";
    jsonData += ", \"fuel_tank_number\":\""+fuelTank+"\"";    
    jsonData+="}";
    request.setData(jsonData);
    
    // If request returns null, the next getJSONObject throws and the catch posts ACTION_ERROR.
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
        // Removing through the iterator lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, FuelCalibration>> iterator = Orders.getSelectedOrder().fuelCalibrations.entrySet().iterator(); iterator.hasNext();)
        {
          Map.Entry<String, FuelCalibration> e = iterator.next();
          if (e.getValue().fuelTank == fuelTank)
            iterator.remove();
        }
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ALL_FUEL_CALIBRATION_ITEMS_REMOVED));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
    }
  }

}
