/*
 * Shows a photo and, for an order that is not handled, offers to send it. Sending first writes the
 * bitmap as a JPEG file named after the photo into the attachments folder. It then shows the
 * waiting dialog, marks the application as downloading and starts the upload connector with the
 * photo object.
 */
package sk.zalmezo.emp.ui.screens;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.requester.ConnectorSetPhoto;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.components.Image;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.emp.ui.components.Title;

@SuppressWarnings("WeakerAccess")
public class ScreenImage extends Screen {
    private Photo photo;

    public ScreenImage(Photo photo) {
        this.photo = photo;
    }

    @Override
    public void defineContent() {
        super.defineContent();
        addComponent(new Title("Súbor"));
        addComponent(new Image(photo.bitmap));
        Link link = new Link();
        link.setTitle("Odoslať na server");
        link.addAction(new Action() {
            @Override
            protected int execute() {
                // Declared outside the try so the finally block can close it; it stays null if
                // opening the file fails.
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(ActivityEmp.ATTACHMENTS + "/" + photo.name);
                    // JPEG at quality 90 out of 100; an existing file with the same name is
                    // overwritten.
                    photo.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after the stream is closed, so the file is complete when the connector
                // starts.
                new ActionDialogWaitingForServer().run();
                ApplicationEmp.setDownloading(true);
                new ConnectorSetPhoto(photo).start();
                return 2;
            }
        });
        // For a handled order the screen only displays the image.
        if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
            setButtonRight(link);
        }
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded for this screen; the refresh is stopped right after the base
        // handling.
        super.onRefresh();
        ActivityEmp.stopRefreshing();
    }
}
