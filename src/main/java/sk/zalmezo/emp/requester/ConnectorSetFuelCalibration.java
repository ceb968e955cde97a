/*
 * Saves one fuel-calibration row, a tank number with an n and l value, for the selected order on a
 * background thread. The row's current id is sent with it. When the reply carries an id, that id
 * is written back and the row is filed in the order's fuelCalibrations map.
 * ACTION_FUEL_CALIBRATION_ITEM_SET reports success, and ACTION_ERROR reports any error or failure.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.FuelCalibration;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetFuelCalibration extends Thread {
    private FuelCalibration fuelCalibration;

    public ConnectorSetFuelCalibration(FuelCalibration fuelCalibration) {
        this.fuelCalibration = fuelCalibration;
    }

    public void run() {
        setFuelCalibration();
    }

    private void setFuelCalibration() {
        RequesterEmp requester = new RequesterEmp();
        RequestEmp request = new RequestEmp();

        request.setActionName("setFuelCalibration");

        // Sends whatever id the row holds, with every value as a JSON string, e.g. {"id":"5",
        // "technician_order_id":"42", ...}.
        String data = "{\"id\":\"" + fuelCalibration.id + "\"";

        data += ", \"technician_order_id\":\"" + Orders.getSelectedOrder().id + "\"";
        data += ", \"fuel_tank_number\":\"" + fuelCalibration.fuelTank + "\"";
        data += ", \"n\":\"" + fuelCalibration.n + "\"";
        data += ", \"l\":\"" + fuelCalibration.l + "\"";

        data += "}";

        request.setData(data);

        // Also uses request; a null response throws into the catch, which posts ACTION_ERROR.
        JSONObject response = requester.request(request);

        try {
            JSONObject result = response.getJSONObject("result");

            String error = result.getString("error");

            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));

                return;
            }

            String responseResult = result.getString("result");

            // A result other than "ok" sends no message at all.
            if (responseResult.equals("ok")) {
                // a newly created calibration gets its id from the server
                if (result.has("id")) {
                    fuelCalibration.id = result.getInt("id");

                    // The row is keyed by the id just received, as text, e.g. 17 becomes "17". A
                    // reply without an id leaves the map as it is.
                    Orders.getSelectedOrder().fuelCalibrations.put(String.valueOf(fuelCalibration.id), fuelCalibration);
                }

                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_FUEL_CALIBRATION_ITEM_SET));
            }
        } catch (Exception e) {
            e.printStackTrace();

            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
