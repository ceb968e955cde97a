/*
 * Downloads the image of one photo of the currently selected order on a background thread and
 * stores the decoded bitmap on the Photo object passed in. The request names the order id and the
 * photo's file name, and the reply holds the image as Base64 text. On success it posts
 * ACTION_PHOTO_LOADED with the file name; a server error or parse failure posts ACTION_ERROR.
 */
package sk.zalmezo.emp.requester;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Logger;

public class ConnectorPhoto extends Thread {
    /**
     * When started from ConnectorPhotos, this is the same Photo instance that sits in the order's
     * photo map, so setting its bitmap here updates that entry.
     */
    private Photo photo;

    public ConnectorPhoto(Photo photo) {
        this.photo = photo;
    }

    public void run() {
        loadPhoto();
    }

    private void loadPhoto() {
        RequesterEmp requester = new RequesterEmp();
        RequestEmp request = new RequestEmp();

        request.setActionName("getPhoto");

        // The selected order is read when the thread runs, not when it is created. E.g. order 42
        // and file a.jpg give {"id":"42", "file":"a.jpg"}.
        String data = "{\"id\":\"" + Orders.getSelectedOrder().id + "\"";
        data += ", \"file\":\"" + photo.name + "\"";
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

            // This local shadows the field, hence this.photo below.
            String photo = result.getString("photo");

            // decodeBase64 returns null instead of throwing, so an undecodable image still leads
            // to ACTION_PHOTO_LOADED, with a null bitmap.
            this.photo.bitmap = decodeBase64(photo);

            Logger.log("Posielam správu o načítaní fotky...");

            HandlerMessage message = new HandlerMessage(ActivityEmp.ACTION_PHOTO_LOADED);
            // The file name tells the receiver which of the photos loading at the same time is
            // ready.
            message.setProperty(new PropertyText("file", this.photo.name));

            ActivityFramework.sendHandlerMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            // requestEmp has already reported a missing answer.
            if (response != null)
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }
    }

    /**
     * Returns null on malformed Base64. BitmapFactory also yields null
     * when the bytes aren't a decodable image.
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
