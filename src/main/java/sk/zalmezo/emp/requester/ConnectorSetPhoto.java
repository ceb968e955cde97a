/*
 * Uploads one photo file from the ATTACHMENTS folder with the setPhoto action, sending an empty
 * JSON object as data. When the server answers "ok" with an id, the photo is stamped with the
 * current time and filed under the selected order's photos. Its local file is then removed and its
 * name shortened, after which ACTION_PHOTO_SET or ACTION_ERROR is posted.
 */
package sk.zalmezo.emp.requester;

import java.io.File;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetPhoto extends Thread
{
    private Photo photo;


    public ConnectorSetPhoto(Photo photo)
    {
        super();
        this.photo = photo;
    }
    @Override
    public void run()
    {
        sendPhoto();
    }

    private void sendPhoto()
    {
        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("setPhoto");
        request.setAttachmentName(ActivityEmp.ATTACHMENTS+"/"+photo.name);
        // The body is just {} because the photo itself travels as the attachment.
        String data = "{";
        request.setData(data + "}");
        final JSONObject response = requester.request(request);
        try {
            JSONObject result = response.getJSONObject("result");
            String error = result.getString("error");
            if (!error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            String resultId = result.getString("result");
            if (resultId.equals("ok")) {
                if (result.has("id")) {
                    photo.date = System.currentTimeMillis();
                    photo.id = result.getInt("id");
                    Orders.getSelectedOrder().photos.put(String.valueOf(photo.id), photo);
                    //temp
                    File file = new File(ActivityEmp.ATTACHMENTS+"/"+photo.name);
                    // The result of delete is ignored, so a file that cannot be removed stays with
                    // no message; without an id in the reply, the file is kept.
                    file.delete();
                    // Every occurrence of the order id followed by "_" is removed, e.g. for order
                    // 15, 15_door.jpg becomes door.jpg; this runs after delete, which needed the
                    // full name.
                    photo.name = photo.name.replace(Orders.getSelectedOrder().id+"_","");
                }
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_PHOTO_SET));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }
}
