/*
 * Background thread that asks the server for "getAllModules" and rebuilds the shared
 * Module.modules map, linking each module to its parent. It reads the modules array in order, so
 * parent links depend on that order. Nothing is sent on success; callers read the static map
 * afterwards. Start it with start().
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Module;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorAllModules extends Thread
{
  @Override
  public void run()
  {
    loadAllModules();
  }
  
  private void loadAllModules()
  {
    RequesterEmp requester = new RequesterEmp();
    RequestEmp request = new RequestEmp();
    request.setActionName("getAllModules");

    JSONObject jsonResult = requester.requestEmp(request);

    try
    {
      jsonResult = jsonResult.getJSONObject("result");
      if (!jsonResult.getString("error").equals(""))
      {
        ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        return;
      }

      JSONArray jsonModules = jsonResult.getJSONArray("modules");
      // Cleared only after a successful response, so a server error keeps the old tree.
      Module.modules.clear();
      for (int i = 0; i < jsonModules.length(); i++)
      {
        JSONObject jsonModule = jsonModules.getJSONObject(i);
        Module module = new Module();
        module.id = RequesterEmp.getJsonInt(jsonModule, "id");
        module.label = RequesterEmp.getJsonString(jsonModule, "label");
        module.name = RequesterEmp.getJsonString(jsonModule, "name");
        int parentId = RequesterEmp.getJsonInt(jsonModule, "parent_id");
        // parent_id 0 marks a top-level module with no parent.
        if (parentId != 0)
        {
          // Only parents already in the map can be found. For [{id 1, parent 0}, {id 2, parent
          // 1}], module 2 gets parent 1 and joins its children. In reverse order, module 2's
          // parent stays null.
          Module parentModule = Module.modules.get(String.valueOf(parentId));
          module.parent = parentModule;
          if (parentModule != null)
            parentModule.children.add(module);
        }
        
        Module.modules.put(String.valueOf(module.id), module);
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
