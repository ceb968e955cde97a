/*
 * Browses the device's files, starting at external storage, and turns a chosen image into a photo
 * screen. defineContent lists the directory held in the static actualPath: a '..' link to the
 * parent, then one link per entry whose id is that entry's absolute path. Tapping a directory
 * stores its path and calls show to rebuild the list. Tapping a png, jpg, jpeg or gif file
 * decodes, rotates and names a Photo and opens ScreenImage. The path is static, so the next visit
 * resumes in the last directory.
 */
package sk.zalmezo.emp.ui.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.helpers.Helper;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.Headline;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.framework.helpers.Logger;

/**
 * Výber súboru.
 */
public class ScreenFileManager extends Screen {

    /**
     * Null only until the first defineContent, which sets it to the external storage root.
     */
    private static String actualPath;

    /**
     * Vrátiť obsah obrazovky.
     */
    @Override
    public void defineContent() {
        if (actualPath == null) actualPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        super.defineContent();

        Headline headline = new Headline();
        headline.setAddable(false);
        headline.setText("Výber súboru");
        addComponent(headline);
        File file = new File(actualPath);
        File parent = file.getParentFile();
        // At the filesystem root getParentFile returns null, so no '..' link is offered there.
        if (parent != null && parent.isDirectory()) {
            Link link = new Link();
            link.setId(parent.getAbsolutePath());
            link.setTitle("..");
            link.addAction(new Action() {
                @Override
                protected int execute() {
                    File file = new File(link.getId());
                    if (file.isDirectory()) {
                        actualPath = file.getAbsolutePath();
                        ScreenFileManager.this.show();
                    }
                    return 2;
                }
            });
            addComponent(link);
        }
        // listFiles returns null when the path is not a readable directory; the screen then holds
        // only the headline and possibly the parent link.
        if (file.listFiles() == null) return;
        for (int i = 0; i < file.listFiles().length; i++) {
            // A fresh File is built from each entry's absolute path, and that path becomes the
            // link id that execute reads back when the link is tapped.
            File f = new File(file.listFiles()[i].getAbsolutePath());
            Link link = new Link();
            link.setId(f.getAbsolutePath());
            link.setTitle(f.getName());
            link.addAction(new Action() {
                @Override
                protected int execute() {
                    File file = new File(link.getId());
                    if (file.isDirectory()) {
                        actualPath = file.getAbsolutePath();
                        ScreenFileManager.this.show();
                    } else {
                        // The extension check ignores case, so PHOTO.JPG qualifies; a tap on any
                        // other kind of file does nothing.
                        String smallLetters = file.getName().toLowerCase(Locale.getDefault());
                        if (smallLetters.endsWith(".png") ||
                                smallLetters.endsWith(".jpg") ||
                                smallLetters.endsWith(".jpeg") ||
                                smallLetters.endsWith(".gif")) {
                            try {
                                Photo photo = new Photo();
                                // For an unreadable file decodeFile returns null. getWidth then
                                // throws, the catch below logs it and says so in a dialog, and no
                                // image screen opens.
                                photo.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                int pw = photo.bitmap.getWidth();
                                int ph = photo.bitmap.getHeight();
                                Matrix matrix = new Matrix();
                                // 90 degrees is the default angle, and it stays if the display
                                // reports none of the four rotations checked below.
                                matrix.setRotate(90.0f);
                                Display display =
                                        ((WindowManager) ActivityEmp.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                // The angle comes from the display rotation: 0 gives 90, 90 gives
                                // 0, 180 gives 270 and 270 gives 180 degrees.
                                if (display.getRotation() == Surface.ROTATION_0) {
                                    Logger.log("Rotation 0");
                                    matrix.setRotate(90.0f);
                                }
                                if (display.getRotation() == Surface.ROTATION_90) {
                                    Logger.log("Rotation 90");
                                    matrix.setRotate(0.0f);
                                }
                                if (display.getRotation() == Surface.ROTATION_180) {
                                    Logger.log("Rotation 180");
                                    matrix.setRotate(270.0f);
                                }
                                if (display.getRotation() == Surface.ROTATION_270) {
                                    Logger.log("Rotation 270");
                                    matrix.setRotate(180.0f);
                                }
                                // The matrix is applied to the whole image, so a 4000x3000 picture
                                // rotated by 90 comes out 3000x4000; passing true turns on
                                // filtering.
                                photo.bitmap = Bitmap.createBitmap(photo.bitmap, 0, 0, pw, ph, matrix, true);
                                // The name joins the selected order's id, an underscore, the
                                // current time as safe date text and .jpg; for example, order 42
                                // gives 42_ followed by that text and .jpg.
                                photo.name =
                                        Orders.getSelectedOrder().id + "_" + Helper.getDateAsText(System.currentTimeMillis(), Helper.FORMAT_DATE_TEXT_SAFE) + ".jpg";
                                new ScreenImage(photo).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                new DialogMessage(ActivityEmp.getActivity().getString(R.string.cannot_process_image)).show();
                            }
                        }
                    }
                    return 2;
                }
            });
            addComponent(link);
        }
    }

    /**
     * Pri obnove.
     */
    @Override
    public void onRefresh() {
        // stopRefreshing is called right after the base refresh, so unlike the calendar screens,
        // no server request starts here.
        super.onRefresh();
        ActivityEmp.stopRefreshing();
    }
}
