/*
 * Background thread that asks the server to delete one fuel calibration by id. If the result is
 * "ok", it also drops that calibration from the selected order's fuelCalibrations map, which is
 * keyed by the id as a string. It then posts ACTION_FUEL_CALIBRATION_ITEM_REMOVED. An error field,
 * a missing response or a parse failure posts ACTION_ERROR, and any other result posts nothing.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorDeleteFuelCalibration extends Thread
{
  FuelCalibration fuelCalibration;
  
  public ConnectorDeleteFuelCalibration(FuelCalibration fuelCalibration)
  {
    this.fuelCalibration = fuelCalibration;
  }
  
  @Override
  public void run()
  {
    deleteFuelCalibration();
  }

  private void deleteFuelCalibration()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();    
    request.setActionName("deleteFuelCalibration");
    // The id is sent as a JSON string; id 15 gives {"id":"15"}.
    String jsonData = "{\"id\":\""+fuelCalibration.id+ "\"";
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
        // The local map is touched only after the server confirms.
        Orders.getSelectedOrder().fuelCalibrations.remove(String.valueOf(fuelCalibration.id));
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_FUEL_CALIBRATION_ITEM_REMOVED));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
    }
  }

}
