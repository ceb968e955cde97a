/*
 * Fetches the selected order's scheme image on a background thread, decodes it from Base64 and
 * stores the bitmap on that order. A non-empty server error or a parse failure posts ACTION_ERROR;
 * otherwise ACTION_SCHEME_LOADED is posted.
 */
package sk.zalmezo.emp.requester;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorScheme extends Thread {
    public void run() {
        loadScheme();
    }

    private void loadScheme() {
        RequesterEmp requester = new RequesterEmp();
        RequestEmp request = new RequestEmp();

        request.setActionName("getScheme");

        // The body holds only the order id as a JSON string, e.g. {"id":"42"} for order 42.
        String data = "{\"id\":\"" + Orders.getSelectedOrder().id + "\"";
        data += "}";

        request.setData(data);

        JSONObject response = requester.requestEmp(request);

        try {
            JSONObject result = response.getJSONObject("result");

            String error = result.getString("error");

            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));

                return;
            }

            String scheme = result.getString("scheme");

            // A failed decode stores null without throwing, so ACTION_SCHEME_LOADED is still sent,
            // and readers of scheme must allow for null.
            Orders.getSelectedOrder().scheme = decodeBase64(scheme);

            Logger.log("Posielam správu o načítaní schémy...");

            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_SCHEME_LOADED));
        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (response != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }

    /**
     * Decodes the same way as ConnectorPhoto: any failure yields
     * null.
     */
    private static Bitmap decodeBase64(String input) {
        try {
            byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

    }
}
