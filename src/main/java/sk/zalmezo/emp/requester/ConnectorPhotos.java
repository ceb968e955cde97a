/*
 * Lists the selected order's photos on a background thread and rebuilds that order's photo map
 * from the reply. It starts one ConnectorPhoto thread per photo to fetch the image.
 * ACTION_PHOTOS_LOADED is posted once every image thread has been started, not when they finish,
 * so each image arrives later with its own message. It then starts the customer loader if the
 * customer table is empty.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Customers;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorPhotos extends Thread {
    public void run() {
        loadPhotos();
    }

    private void loadPhotos() {
        RequesterEmp requester = new RequesterEmp();
        RequestEmp request = new RequestEmp();

        String data = "{\"id\":\"" + Orders.getSelectedOrder().id + "\"";
        data += "}";

        request.setData(data);

        request.setActionName("getPhotos");

        JSONObject response = requester.requestEmp(request);

        try {
            JSONObject result = response.getJSONObject("result");

            String error = result.getString("error");

            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));

                return;
            }

            JSONArray array = result.getJSONArray("photos");

            // The map is cleared only after the error check has passed and the photos array has
            // been read, so a failed request keeps the previous photos.
            Orders.getSelectedOrder().photos.clear();

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);

                Photo photo = new Photo();

                photo.id = RequesterEmp.getJsonInt(json, "id");
                photo.name = RequesterEmp.getJsonString(json, "file");
                // Scaled by 1000 like the order dates, e.g. 1600000000 becomes 1600000000000.
                photo.date = RequesterEmp.getJsonLong(json, "date") * 1000L;

                // The thread starts before the put below, but it writes only into this same Photo
                // object, so its bitmap shows up in the map entry whenever it finishes.
                new ConnectorPhoto(photo).start();

                Orders.getSelectedOrder().photos.put(String.valueOf(photo.id), photo);
            }

            Logger.log("Posielam správu o načítaní zákazok...");

            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_PHOTOS_LOADED));

            if (Customers.getCustomers().isEmpty())
                new ConnectorCustomers().start();
        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (response != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
