/*
 * Exercises app parts outside the main order flows: byte and date helpers, resources, network
 * state, the file manager with good and bad images, serialization of an order configuration,
 * actions that open screens or exit, and message box and combobox components. Every test runs on
 * the activity prepared by AppTest. Tests that open order-dependent screens first call
 * selectOrder102, which signs in and picks that order from the list.
 */
package sk.zalmezo.emp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.TimeZone;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import sk.zalmezo.emp.entities.Fuel;
import sk.zalmezo.emp.entities.OrderConfiguration;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Temperature;
import sk.zalmezo.emp.helpers.FileManager;
import sk.zalmezo.emp.helpers.Helper;
import sk.zalmezo.emp.helpers.Resourcer;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForDevice;
import sk.zalmezo.emp.ui.actions.ActionExitApplication;
import sk.zalmezo.emp.ui.actions.ActionShowOrder;
import sk.zalmezo.emp.ui.actions.ActionShowOrderItems;
import sk.zalmezo.emp.ui.actions.ActionShowTemperatureSensors;
import sk.zalmezo.emp.ui.components.Combobox;
import sk.zalmezo.emp.ui.components.LinkHolder;
import sk.zalmezo.emp.ui.components.MessageBox;
import sk.zalmezo.emp.ui.screens.ScreenFileManager;
import sk.zalmezo.emp.ui.screens.ScreenImage;
import sk.zalmezo.emp.ui.screens.ScreenInvoiceItems;
import sk.zalmezo.emp.ui.screens.ScreenOrderDetails;
import sk.zalmezo.emp.ui.screens.ScreenTemperatureSensors;

public class UnopenedPartsTest extends AppTest {

    /**
     * Signs in and clicks the list entry reading Banská Bystrica. The assertion pins that entry to
     * order 102, so callers start with that order selected.
     */
    private void selectOrder102() {
        signInAsTechnician();
        clickText("Banská Bystrica");
        assertEquals(102, Orders.getSelectedOrder().id);
    }

    @Test
    public void helperRules() throws Exception {
        // The hash comes back as 40 lowercase hex characters, two per byte of the 20-byte SHA-1
        // digest.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Helper.getSha1("abc"));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to one an hour ahead of GMT at this moment. A formatter
        // using the device zone would then print 23:13, not 22:13. The finally block restores the
        // zone so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bratislava"));
        try { // both formats are in GMT whatever the device's zone
            assertEquals("14.11.2023 22:13", Helper.getDateAsText(1700000000000L, Helper.FORMAT_DATE_TEXT_NICE));
            assertEquals("20231114_221320", Helper.getDateAsText(1700000000000L, Helper.FORMAT_DATE_TEXT_SAFE));
        } finally {
            TimeZone.setDefault(zone);
        }
        // written and read big-endian
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 1, 2}, Helper.getLongAsBytes(258));
        // 258 is 1 * 256 + 2, so the two lowest bytes read 1 then 2 and all higher bytes are zero.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, Helper.getIntegerAsBytes(258));
        assertEquals(-123456789012L, Helper.getBytesAsLong(Helper.getLongAsBytes(-123456789012L)));
        assertEquals(258L, Helper.getBytesAsLong(new byte[] {0, 0, 0, 0, 0, 0, 1, 2}));
        assertEquals(258, Helper.getBytesAsInt(new byte[] {0, 0, 1, 2}));
        assertEquals(258, Helper.getBytesAsShort(new byte[] {1, 2}));
        assertEquals(1.5f, Helper.getBytesAsFloat(java.nio.ByteBuffer.allocate(4).putFloat(1.5f).array()), 0);
        // An array of the wrong length gives -1 instead of throwing: two bytes where an int needs
        // four, nine where a long needs eight.
        assertEquals(-1, Helper.getBytesAsInt(new byte[] {1, 2}));
        assertEquals(-1, Helper.getBytesAsLong(new byte[9]));
        assertEquals("c", Helper.getTextAfterLastDivider("a.b.c", "."));

        assertTrue(Helper.isNetworkAvailable());
        // The test asserts that a network is active first; clearing the shadow's active network
        // info makes isNetworkAvailable report false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Helper.isNetworkAvailable());

        File file = new File(activity.getCacheDir(), "data.bin");
        Files.write(file.toPath(), new byte[] {7, 8, 9});
        assertArrayEquals(new byte[] {7, 8, 9}, FileManager.getFileContent(file.getPath()));
        // A path that does not exist yields null rather than an exception.
        assertNull(FileManager.getFileContent(file.getPath() + ".missing"));

        // The strings of the given resource ids are joined in the order passed, which here builds
        // the sentence shown.
        assertEquals("Menu, Verzia 1.0.", Resourcer.getSentence(R.string.drawer_toggle_text, R.string.COMMA, R.string.versionName, R.string.EOS));
        assertEquals(activity.getString(R.string.order_saved), Resourcer.getString(R.string.order_saved));
        // Colours come back as packed ARGB ints, with full alpha in the top byte.
        assertEquals(0xFFD32F2F, Resourcer.getColor(R.color.red));
    }

    @Test
    public void fileManagerBrowsesFoldersAndOpensAPickedImage() throws Exception {
        selectOrder102();
        File folder = new File(Environment.getExternalStorageDirectory(), "Fotky");
        folder.mkdirs();
        // The image has an upper-case extension, and the test expects picking it to still open the
        // image screen.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "Motor.PNG"));

        new ScreenFileManager().show();
        assertNotNull(findText("Výber súboru"));
        clickText("Fotky");
        // Inside the folder its own name is no longer listed; clicking .. returns to the parent,
        // where it appears again.
        assertNull(findText("Fotky"));
        clickText("..");
        clickText("Fotky");
        clickText("Motor.PNG");
        assertTrue(Screen.isCurrentScreen(ScreenImage.class));
        assertNotNull(findText("Odoslať na server"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileManagerSaysWhenAnImageCannotBeRead() throws Exception {
        selectOrder102();
        Files.write(new File(Environment.getExternalStorageDirectory(), "Zly.jpg").toPath(), "no image".getBytes());
        new ScreenFileManager().show();
        clickText("Zly.jpg");
        waitForDialog(activity.getString(R.string.cannot_process_image));
        assertFalse(Screen.isCurrentScreen(ScreenImage.class));
    }

    @Test
    public void orderConfigurationIsSerializable() throws Exception {
        OrderConfiguration configuration = new OrderConfiguration();
        configuration.temperatures.add(new Temperature(1, "163", 1, "Box"));
        configuration.fuels1.add(new Fuel(100, 512));
        // ObjectOutputStream throws NotSerializableException if the configuration or any
        // temperature or fuel object in it cannot be serialized, so finishing without an exception
        // is the assertion.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(configuration);
    }

    @Test
    public void actionsOpenWhatTheySay() {
        selectOrder102();
        new ActionShowOrderItems().run();
        // The two list screens are awaited with waitUntil, while the order screen is asserted at
        // once after ActionShowOrder runs.
        waitUntil(() -> Screen.isCurrentScreen(ScreenInvoiceItems.class));
        new ActionShowTemperatureSensors().run();
        waitUntil(() -> Screen.isCurrentScreen(ScreenTemperatureSensors.class));
        new ActionShowOrder().run();
        assertTrue(Screen.isCurrentScreen(ScreenOrderDetails.class));

        new ActionDialogWaitingForDevice().run();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "komunikujem so zariadením"));

        new ActionExitApplication().run();
        assertTrue(activity.isFinishing());
        // Exiting also empties the order list and the screen history, besides finishing the
        // activity.
        assertTrue(Orders.getOrders().isEmpty());
        assertTrue(Screen.getScreenHistory().isEmpty());
    }

    @Test
    public void messageBoxAndComboboxOnAScreenThenAMessage() {
        MessageBox box = new MessageBox();
        box.setText("Správa");
        Combobox combobox = new Combobox();
        combobox.setLabel("Typ");
        combobox.setValue("A");
        boolean[] clicked = {false};
        box.addAction(new Action() {
            @Override
            protected int execute() {
                clicked[0] = true;
                return 2;
            }
        });
        // An anonymous Screen adds the components after the base content; show() makes it current,
        // so findText and clickText can reach them.
        new Screen() {
            @Override
            public void defineContent() {
                super.defineContent();
                addComponent(box);
                addComponent(combobox);
                addComponent(new LinkHolder());
            }
        }.show();

        // Text appended after show() reaches the displayed view, as the click below finds the
        // joined text. appendText on a box that had no text gives just the appended part.
        box.appendText(" pre technika");
        MessageBox empty = new MessageBox();
        empty.appendText("Bez textu");
        assertEquals("Bez textu", empty.getText());
        clickText("Správa pre technika");
        assertTrue(clicked[0]);
        assertNotNull(findText("Typ"));
        ((EditText) combobox.getView().findViewById(R.id.field)).setText("B");
        assertEquals("B", combobox.getValue());

        // showMessage replaces the screen content, so the message box text is gone afterwards.
        activity.showMessage("Hotovo");
        assertNotNull(findText("Hotovo"));
        assertNull(findText("Správa"));
    }
}
