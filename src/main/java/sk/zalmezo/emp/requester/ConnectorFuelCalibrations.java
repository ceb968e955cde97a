/*
 * Fetches the fuel tank calibration rows of one order on a background thread and rebuilds the
 * order's fuelCalibrations map from them, keyed by row id. After posting
 * ACTION_FUEL_CALIBRATION_LOADED, it starts a ConnectorCustomers thread if the shared customer
 * list is still empty. A server-reported error or a parse failure posts ACTION_ERROR instead.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorFuelCalibrations extends Thread {

    private Order order;

    public ConnectorFuelCalibrations(Order order) {
        this.order = order;
    }

    @Override
    public void run() {
        loadFuelCalibration();
    }

    private void loadFuelCalibration() {
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("getFuelCalibrations");
        String data = "{\"id\":\"" + order.id + "\"}";
        requestEmp.setData(data);
        JSONObject result = requesterEmp.requestEmp(requestEmp);

        try {
            JSONObject JSONResult = result.getJSONObject("result");
            String errorValidation = JSONResult.getString("error");
            if (!errorValidation.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }

            JSONArray jsonFuelCalibrations = JSONResult.getJSONArray("fuel_calibrations");
            // The map is cleared only after the error check passes, so a refused request keeps the
            // old rows; an exception inside the loop leaves a partial map behind.
            order.fuelCalibrations.clear();

            JSONObject jsonFuelCalibration;
            FuelCalibration fuelCalibration;
            // An empty array still succeeds: the map ends up empty and the loaded message is
            // posted.
            for (int i = 0; i < jsonFuelCalibrations.length(); i++) {
                jsonFuelCalibration = jsonFuelCalibrations.getJSONObject(i);
                fuelCalibration = new FuelCalibration();

                fuelCalibration.id = RequesterEmp.getJsonInt(jsonFuelCalibration, "id");
                fuelCalibration.fuelTank = RequesterEmp.getJsonInt(jsonFuelCalibration, "fuel_tank_number");
                fuelCalibration.n = RequesterEmp.getJsonInt(jsonFuelCalibration, "n");
                fuelCalibration.l = RequesterEmp.getJsonDouble(jsonFuelCalibration, "l");

                // Keyed by id as text, so two rows with id 4 leave a single entry "4" holding the
                // later row.
                order.fuelCalibrations.put(String.valueOf(fuelCalibration.id), fuelCalibration);
            }

            Logger.log("Posielam správu o načítaní kalibrácie nádrže...");
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_FUEL_CALIBRATION_LOADED));

            // Checked only after the success message, so the customer load never starts when the
            // request or parsing failed.
            if (Customers.getCustomers().isEmpty()) {
                new ConnectorCustomers().start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (result != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
