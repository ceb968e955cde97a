package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.SpeditionCompanies;
import sk.zalmezo.emp.entities.SpeditionCompany;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

/**
 * Loads the spedition companies into the shared SpeditionCompanies store, using requestEmp rather
 * than request.
 */
public class ConnectorSpeditionCompanies extends Thread {

    @Override
    public void run() {
        loadSpeditionCompanies();

    }

    private void loadSpeditionCompanies() {

        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("getSpeditionCompanies");
        final JSONObject response = requester.requestEmp(request);
        try {
            JSONObject result = response.getJSONObject("result");
            String error = result.getString("error");
            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            JSONArray companies = result.getJSONArray("companies");
            // The store is cleared only after the error check and the array read succeed, so an
            // error response keeps the old list. An exception inside the loop leaves the list
            // partly filled and sends message 3.
            SpeditionCompanies.clearSpeditionCompanies();
            for (int i = 0; i < companies.length(); i++) {
                JSONObject company = companies.getJSONObject(i);
                SpeditionCompany speditionCompany = new SpeditionCompany();
                speditionCompany.id = RequesterEmp.getJsonInt(company, "id");
                // The company name comes from the "label" key.
                speditionCompany.name = RequesterEmp.getJsonString(company, "label");
                SpeditionCompanies.addSpeditionCompany(speditionCompany);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (response != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }


    }

}
