/*
 * Tests an order's photo documentation: listing loaded pictures, deleting, taking a picture with
 * the camera, picking an image from a content provider, and showing the wiring scheme, all checked
 * against the fake server's photos rows. The FocusingCamera shadow is installed for the whole
 * class so that taking a picture never waits for an autofocus callback. Camera surfaces are driven
 * by hand through Robolectric's fake SurfaceHolder. Picked images arrive as a result fed to the
 * activity through its shadow. assertUploaded holds the expectations that every successful upload
 * shares.
 */
package sk.zalmezo.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.screens.ScreenImage;
import sk.zalmezo.emp.ui.screens.ScreenOrderMenu;
import sk.zalmezo.emp.ui.screens.ScreenPhoto;
import sk.zalmezo.emp.ui.screens.ScreenPhotoDocumentation;
import sk.zalmezo.emp.ui.screens.ScreenPhotoTake;
import sk.zalmezo.emp.ui.screens.ScreenScheme;

@Config(shadows = PhotoTest.FocusingCamera.class)
public class PhotoTest extends AppTest {

    /** Robolectric's camera keeps the autofocus callback; the app's Camera is private, so this one focuses at once. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        /**
         * Robolectric injects the real Camera here, so the callback receives the same instance the
         * app uses.
         */
        @RealObject Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports success synchronously, so whatever the app does once focus is reached runs
            // within the same click.
            callback.onAutoFocus(true, camera);
        }
    }

    private void openPhotos(int orderId) {
        signInAsTechnician();
        // The order is opened by clicking its place text in the list, then the photo documentation
        // entry of its menu.
        clickText(Orders.getOrderById(orderId).place);
        clickText("Fotodokumentácia montáže");
        waitUntil(() -> Screen.isCurrentScreen(ScreenPhotoDocumentation.class));
    }

    private void assertUploaded(int orderId) throws Exception {
        // The upload finishes asynchronously, so this waits until the photo list is back and a
        // toast has been shown.
        waitUntil(() -> Screen.isCurrentScreen(ScreenPhotoDocumentation.class) && ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        List<JSONObject> photos = rows("photos", "order_id", orderId);
        // Order 102 is seeded with two photos, so one upload makes three, and the new one is last.
        assertEquals(3, photos.size());
        JSONObject added = photos.get(2);
        // The generated name is eight digits, an underscore and six digits, followed by .jpg.
        assertTrue(added.getString("file").matches("\\d{8}_\\d{6}\\.jpg"));
        assertTrue(added.getString("image").length() > 0);
        assertNotNull(findText(added.getString("file")));
        // The local copy under ATTACHMENTS is named with the order id, an underscore and the file
        // name, and it must be gone after the upload.
        assertFalse("temp file left", new File(ActivityEmp.ATTACHMENTS, orderId + "_" + added.getString("file")).exists());
    }

    @Test
    public void photoListShowsLoadedPicturesOrThatThereAreNone() throws Exception {
        openPhotos(102);
        // For each photo, waits until its bitmap has loaded and the row's ImageView, found two
        // parents above the name text, shows that very object.
        for (Photo photo : Orders.getSelectedOrder().photos.values()) {
            ImageView image = ((View) findText(photo.name).getParent().getParent()).findViewById(R.id.image);
            waitUntil(() -> photo.bitmap != null && ((BitmapDrawable) image.getDrawable()).getBitmap() == photo.bitmap);
        }
        assertEquals(2, Orders.getSelectedOrder().photos.size());
        // Serializing the selected order checks that it can still be serialized while it holds
        // loaded photos.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(Orders.getSelectedOrder());

        // Two back presses lead from the photo list through the menu to the order list.
        activity.onBackPressed();
        activity.onBackPressed();
        clickText(Orders.getOrderById(104).place);
        clickText("Fotodokumentácia montáže");
        waitUntil(() -> Screen.isCurrentScreen(ScreenPhotoDocumentation.class));
        // Order 104 has no photos, so the list shows its placeholder text.
        assertNotNull(findText("Žiadne položky fotodokumentácie"));
        // the server refuses to sign an order without photos
        activity.onBackPressed();
        clickText("Podpísať protokol");
        waitUntil(() -> findText("Uložiť") != null);
        clickText("Uložiť");
        waitForDialog(activity.getString(R.string.no_photo_documentation));
    }

    @Test
    public void deletingAPhotoAsksThenRemovesIt() throws Exception {
        openPhotos(102);
        String name = Orders.getSelectedOrder().photos.get("1").name;
        clickText(name);
        assertTrue(Screen.isCurrentScreen(ScreenPhoto.class));
        clickText("Odstrániť");
        // Confirming the deletion of photo 1 leaves only photo 2 on the server and removes the
        // name from the list.
        clickInDialog("Áno");
        waitUntil(() -> Screen.isCurrentScreen(ScreenPhotoDocumentation.class));
        assertEquals(activity.getString(R.string.photo_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("photos", "order_id", 102).size());
        assertEquals(2, rows("photos", "order_id", 102).get(0).getInt("id"));
        assertNull(findText(name));
    }

    @Test
    public void takenPhotoIsUploaded() throws Exception {
        openPhotos(102);
        clickText("+");
        assertTrue(Screen.isCurrentScreen(ScreenPhotoTake.class));
        SurfaceView preview = activity.findViewById(R.id.camera_preview);
        // Robolectric creates no real surface, so every registered callback is told by hand that
        // the preview surface exists, and then that it measures 640 by 480.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        clickText("Odfotiť");
        assertUploaded(102);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureThatCannotBeDecodedSaysSo() throws Exception {
        openPhotos(102);
        clickText("+");
        SurfaceView preview = activity.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        clickText("Odfotiť"); // Robolectric's camera hands over an empty picture
        waitForDialog(activity.getString(R.string.cannot_process_image));
        // After the failure no download is still running and nothing was added on the server.
        assertFalse(ApplicationEmp.isDownloading());
        assertEquals(2, rows("photos", "order_id", 102).size());

        clickInDialog("OK");
        activity.onBackPressed();
        clickText("Pridať fotku");
        // Pridať fotku starts an activity for a result, and the test answers it itself with a URI
        // it registered.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://gallery/2");
        // Bytes that are not an image must end in the same dialog as the empty camera picture.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("no image".getBytes()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitForDialog(activity.getString(R.string.cannot_process_image));
        assertTrue(Screen.isCurrentScreen(ScreenPhotoDocumentation.class));
    }

    @Test
    public void pickedImageIsUploaded() throws Exception {
        openPhotos(102);
        clickText("Pridať fotku");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://gallery/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A small real JPEG is encoded so that the picked stream decodes.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        boolean[] closed = {false};
        // close is overridden to record that the app closes the stream it opened.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // A picked image goes to a preview screen first, and the upload starts only from Odoslať
        // na server.
        assertTrue(Screen.isCurrentScreen(ScreenImage.class));
        assertTrue(closed[0]);
        clickText("Odoslať na server");
        assertUploaded(102);
    }

    @Test
    public void aSignedOrdersPhotosCannotBeChanged() {
        // Order 103 is signed, so adding, picking and deleting photos are all withheld.
        openPhotos(103);
        assertNull(findText("+"));
        clickText("Pridať fotku");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        clickText(Orders.getSelectedOrder().photos.get("3").name);
        assertTrue(Screen.isCurrentScreen(ScreenPhoto.class));
        assertNull(findText("Odstrániť"));
        // Drawer entry 2, the take-photo entry, is refused with the closed-order toast, and the
        // photo screen stays current.
        activity.getDrawerList().performItemClick(null, 2, 2);
        assertEquals("Zákazka už bola uzatvorená...", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.isCurrentScreen(ScreenPhoto.class));
    }

    @Test
    public void schemeShowsTheOrdersImage() throws Exception {
        // The schemes entry is taken out of the server state to force a failed load, and it is put
        // back before the second try.
        JSONObject schemes = server.state().getJSONObject("schemes");
        server.state().remove("schemes");
        signInAsTechnician();
        clickText(Orders.getOrderById(102).place);
        clickText("Schéma zapojenia");
        waitForDialog(activity.getString(R.string.cannot_load_data));
        assertTrue(Screen.isCurrentScreen(ScreenOrderMenu.class));

        latestDialog().dismiss();
        server.state().put("schemes", schemes);
        clickText("Schéma zapojenia");
        waitUntil(() -> Screen.isCurrentScreen(ScreenScheme.class));
        ImageView image = activity.findViewById(R.id.image);
        // The seeded scheme decodes to an image 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The order, now holding its scheme, must still serialize.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(Orders.getSelectedOrder());
    }
}
