/*
 * Background thread that asks the server for "getAllGeretTypes" and rebuilds the shared
 * GeretType.geretTypes map from the geret_types array. Nothing is sent on success; callers read
 * the static map afterwards. Start it with start() so the network call runs off the UI thread.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.GeretType;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorAllGeretTypes extends Thread
{
  @Override
  public void run()
  {
    loadAllGeretTypes();
  }
  
  private void loadAllGeretTypes()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();
    request.setActionName("getAllGeretTypes");

    JSONObject jsonResult = requester.requestEmp(request);

    try
    {
      jsonResult = jsonResult.getJSONObject("result");
      // A server error sends message 3 and keeps the old entries. A parse failure sends message 3
      // too.
      if (!jsonResult.getString("error").equals(""))
      {
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        return;
      }

      JSONArray jsonGeretTypes = jsonResult.getJSONArray("geret_types");
      // Cleared before parsing, so an exception partway through the loop leaves only the entries
      // read so far.
      GeretType.geretTypes.clear();
      for (int i = 0; i < jsonGeretTypes.length(); i++)
      {
        JSONObject jsonGeretType = jsonGeretTypes.getJSONObject(i);
        GeretType geretType = new GeretType();
        geretType.id = RequesterEmp.getJsonInt(jsonGeretType, "id");
        geretType.name = RequesterEmp.getJsonString(jsonGeretType, "name");
        // The key is the id as a string; a repeated id replaces the earlier entry.
        GeretType.geretTypes.put(String.valueOf(geretType.id), geretType);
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
