/*
 * Runs on its own thread to ask the server to delete one photo of the currently selected order. It
 * then reports the outcome to the UI through ActivityFramework handler messages. The request
 * carries the selected order's id and the photo's name. A confirmed deletion also drops the photo
 * from that order's local photos map.
 */
package sk.zalmezo.emp.requester;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorDeletePhoto extends Thread {

    /**
     * Photo to delete; set once in the constructor and read only by deletePhoto.
     */
    Photo photo;

    public ConnectorDeletePhoto(Photo photo) {
        this.photo = photo;
    }

    public void run() {
        deletePhoto();
    }

    private void deletePhoto() {
        RequesterEmp requesterEmp = new RequesterEmp();
        RequestEmp requestEmp = new RequestEmp();
        requestEmp.setActionName("deletePhoto");

        // The selected order is read when the thread runs, not when it is built; the body ends up
        // as {"id":"<order id>", "file":"<photo name>"}.
        String data = "{\"id\":\"" + Orders.getSelectedOrder().id + "\"";
        data += ", \"file\":\"" + photo.name + "\"";

        data += "}";

        requestEmp.setData(data);
        JSONObject result = requesterEmp.request(requestEmp);

        try {
            JSONObject JSONResult = result.getJSONObject("result");
            String errorValidation = JSONResult.getString("error");
            if (!errorValidation.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            // Only a result of "ok" changes local state; any other value leaves the map alone and
            // sends no message at all.
            String methodResult = JSONResult.getString("result");
            if (methodResult.equals("ok")) {
                // The photos map is keyed by the photo id as text, so a photo with id 7 is removed
                // under "7".
                Orders.getSelectedOrder().photos.remove(String.valueOf(photo.id));
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_PHOTO_REMOVED));
            }
        } catch (Exception e) {
            // A null response, or a reply without the "error" or "result" key, throws above and
            // ends here as ACTION_ERROR.
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
