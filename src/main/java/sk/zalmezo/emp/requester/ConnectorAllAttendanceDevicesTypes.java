/*
 * Background thread that asks the server for "getAttendanceDevicesModels" and rebuilds the shared
 * GeretType.modelTypes map from the device_types object. Each key is read as the id and its value
 * as the name. No message is sent on success, so readers see only the refreshed static map. Start
 * it with start() so the blocking request stays off the UI thread.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.GeretType;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorAllAttendanceDevicesTypes extends Thread
{
  @Override
  public void run()
  {
    loadAllAttendanceDevicesTypes();
  }
  
  private void loadAllAttendanceDevicesTypes()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();
    request.setActionName("getAttendanceDevicesModels");

    JSONObject jsonResult = requester.requestEmp(request);

    try
    {
      jsonResult = jsonResult.getJSONObject("result");
      if (!jsonResult.getString("error").equals(""))
      {
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        return;
      }

      JSONObject jsonDeviceTypes = jsonResult.getJSONObject("device_types");
      // The clear comes only after the error check passed, so a server error keeps the previous
      // entries.
      GeretType.modelTypes.clear();
      // An empty device_types object leaves the map cleared and empty. A non-numeric key stops
      // the loop and sends message 3.
      for (int i = 0; i < jsonDeviceTypes.length(); i++)
      {
        // Keys come back in the JSON object's own iteration order, not necessarily server order.
        // For example, {"12":"Cash"} yields id 12, name "Cash", stored under "12".
        String typeId = jsonDeviceTypes.names().getString(i);
        GeretType geretType = new GeretType();
        geretType.name = jsonDeviceTypes.getString(typeId);
        geretType.id = Integer.valueOf(typeId);  
        GeretType.modelTypes.put(typeId, geretType);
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
