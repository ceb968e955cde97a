/*
 * Uploads a signature image together with the signer's name via the setSignature action on a
 * background thread. An "ok" reply deletes the local image and marks the selected order as
 * Order.STATE_HANDLED before ACTION_SIGNATURE_SET is posted.
 */
package sk.zalmezo.emp.requester;

import java.io.File;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;

public class ConnectorSetSignature extends Thread
{
    /**
     * Path relative to ActivityEmp.ATTACHMENTS; the same path is used both for the upload and for
     * deleting the file.
     */
    private String signaturePath;
    private String name;


    public ConnectorSetSignature(String name, String signaturePath)
    {
        super();
        this.signaturePath = signaturePath;
        this.name = name;
    }
    @Override
    public void run()
    {
        sendSignature();
    }

    private void sendSignature() {
        final RequesterEmp requester = new RequesterEmp();
        final RequestEmp request = new RequestEmp();
        request.setActionName("setSignature");
        String data = "{";
        data+= "\"name\":\""+StringEscapeUtils.escapeJson(name.replace("&", "%26"))+"\"";
        request.setData(data + "}");
        request.setAttachmentName(ActivityEmp.ATTACHMENTS+"/"+signaturePath);
        final JSONObject response = requester.request(request);
        try {
            JSONObject result = response.getJSONObject("result");
            String error = result.getString("error");
            if (!error.equals("")) {
                // The server's no_photo_documentation error is the one error with its own message,
                // ACTION_NO_PHOTO_DOCUMENTATION; every other error text maps to ACTION_ERROR.
                if(error.equals("no_photo_documentation"))
                    ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_NO_PHOTO_DOCUMENTATION));
                else
                    ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
                return;
            }
            String resultId = result.getString("result");
            //response received
            if (resultId.equals("ok")) {
                //temp
                File file = new File(ActivityEmp.ATTACHMENTS+"/"+signaturePath);
                file.delete();
                // The status changes on this worker thread before the message is posted, so
                // handlers of ACTION_SIGNATURE_SET already see the order as handled.
                Orders.getSelectedOrder().status = Order.STATE_HANDLED;
                ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_SIGNATURE_SET));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(ActivityEmp.ACTION_ERROR));
        }

    }
}
