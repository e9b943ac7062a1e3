/*
 * Robolectric tests for the device manager reached from the drawer: the device list with version
 * and remote/local icons, each row's sheet, renaming and deleting through the cloud, and firmware
 * update. Each test builds state in order: s.cloud(), then bulbs started or devices added to the
 * cloud, then s.launch(n).openManager(), where n is the home row count to wait for. update() and
 * confirm() walk the firmware dialogs. The last test drives OTAAndroid directly against a plain
 * socket on port 6093 to check how a dropped connection ends the transfer.
 */
package net.obdatix.obdatix.ui.device.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrero.OTAAndroid;
import com.dalrero.OTAListener;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanFirmware;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

/** The device manager (drawer "manage devices"): list, rename, firmware update, delete. */
@RunWith(RobolectricTestRunner.class)
public class BulbManagerActivityTest {

    /**
     * A fresh screen per test instance, so each test gets its own harness and cloud.
     */
    private final ManagerScreen s = new ManagerScreen();

    @After
    public void tearDown() {
        s.harness.stop();
    }

    /**
     * Returns the resource id an icon in a named row was created from; it assumes row i of rows()
     * is child i of the list, and throws when no row matches.
     */
    private int icon(String name, int id) {
        RecyclerView list = s.manager.findViewById(R.id.manager_list);
        for (int i = 0; i < s.rows().size(); i++) {
            // Matching on name plus " |" keeps "Desk" from matching a longer name that starts with
            // it.
            if (s.rows().get(i).startsWith(name + " |")) {
                return shadowOf(((ImageView) list.getChildAt(i).findViewById(id)).getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void listsTheDevicesWithVersionAndFlagsTheirCmd4RepliesGive() throws Exception {
        s.cloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").version("2.3.4").start();
        // remote and conn are sent in the bulb's cmd 4 reply; Desk's remote 0 shows as remote_off,
        // Lamp's default as remote_on.
        desk.remote = 0;
        BulbStandIn lamp = new BulbStandIn("LED2", "127.0.0.3").name("Lamp").version("1.1.0").start();
        lamp.conn = 0;
        // Two LAN bulbs, so home must list two rows before the manager opens.
        s.launch(2).openManager();

        assertTrue(AppHarness.await(() -> s.rows().contains("Desk | version: 2.3.4")
                && s.rows().contains("Lamp | version: 1.1.0"), 5000));
        assertEquals(R.drawable.remote_off, icon("Desk", R.id.img_remote));
        assertEquals(R.drawable.remote_on, icon("Lamp", R.id.img_remote));
        assertEquals(R.drawable.local_on, icon("Desk", R.id.img_local));
        // conn 1 offers the repeater setting; a LAN device with a version offers the update
        Dialog sheet = s.sheet("Desk");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_item_manager_repeater_setting).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_item_manager_firmware_update).getVisibility());
        // Desk is only on the LAN, not bound in the cloud, so the sheet offers no delete.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_item_manager_delete).getVisibility());
        // Closed before opening the next sheet so getLatestDialog() returns the new one.
        sheet.dismiss();
        sheet = s.sheet("Lamp");
        // Lamp's conn 0 hides the repeater setting.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_item_manager_repeater_setting).getVisibility());
    }

    @Test
    public void renameGoesThroughTheCloudAndHomeShowsTheNewName() throws Exception {
        s.cloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        // Binding the bulb in the cloud makes the rename go through the cloud.
        s.cloud.addDevice(ManagerScreen.EMAIL, desk.id, desk.key, "Desk", desk.address);
        s.launch(1).openManager();

        s.sheet("Desk").findViewById(R.id.rl_item_manager_rename).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Reading");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The cloud is checked first, then home and the manager list, which only update after it.
        assertTrue(AppHarness.await(() -> "Reading".equals(s.cloud.device(desk.id).name), 5000));
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(s.main).get(0).startsWith("Reading"), 5000));
        assertTrue(s.rows().get(0).startsWith("Reading |"));
    }

    @Test
    public void deleteUnbindsACloudDeviceAndHomeDropsIt() throws Exception {
        s.cloud();
        // Desk is LAN-only and Far cloud-only, so home shows two rows but only Far can be deleted.
        new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        BulbStandIn far = new BulbStandIn("LED", "127.0.0.3").name("Far").start();
        far.lan = false;
        s.cloud.addDevice(ManagerScreen.EMAIL, far.id, far.key, "Far", far.address);
        s.launch(2).openManager();

        Dialog sheet = s.sheet("Far");
        // Far is not on the LAN, so no firmware update is offered.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_item_manager_firmware_update).getVisibility());
        // Delete opens a confirm dialog rather than an activity, so item() returns null.
        assertNull(s.item(sheet, R.id.tv_item_manager_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHarness.await(() -> !s.cloud.device(far.id).users.contains(ManagerScreen.EMAIL), 5000));
        // Home drops Far and keeps Desk.
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(s.main).size() == 1, 5000));
        assertTrue(AppHarness.homeRows(s.main).get(0).startsWith("Desk"));
        assertEquals(1, s.rows().size());
    }

    @Test
    public void renameAndDeleteTheCloudRefusesChangeNothing() throws Exception {
        s.cloud();
        BulbStandIn far = new BulbStandIn("LED", "127.0.0.3").name("Far").start();
        far.lan = false;
        s.cloud.addDevice(ManagerScreen.EMAIL, far.id, far.key, "Far", far.address);
        s.launch(1).openManager();
        // Expired after launch, so the list loads but both later cloud calls are refused.
        s.cloud.account(ManagerScreen.EMAIL).token = "expired";  // the session ran out on the server

        Dialog sheet = s.sheet("Far");
        sheet.findViewById(R.id.rl_item_manager_rename).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Reading");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirms the request reached the cloud before looking for any change.
        assertNotNull(s.cloud.awaitRequest("device_modify.php", 5000));
        // A fixed pause gives a wrongly applied reply time to show before the rows are checked.
        AppHarness.await(() -> false, 500);
        assertTrue(s.rows().get(0).startsWith("Far |"));
        assertTrue(AppHarness.homeRows(s.main).get(0).startsWith("Far"));

        // the sheet stays open
        assertNull(s.item(sheet, R.id.tv_item_manager_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // awaitRequest with 0 is polled by await until the delete request has arrived.
        assertTrue(AppHarness.await(() -> s.cloud.awaitRequest("device_delete.php", 0) != null, 5000));
        AppHarness.await(() -> false, 500);
        // Both lists still hold the one device.
        assertEquals(1, s.rows().size());
        assertEquals(1, AppHarness.homeRows(s.main).size());
    }

    /** The dialog that offers the update (the download's progress dialog is an AlertDialog too). */
    private static AlertDialog confirm() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded; a dialog no longer showing also
        // counts as none.
        return latest instanceof ProgressDialog || latest == null || !latest.isShowing() ? null : latest;
    }

    /** Sheet item "update", the confirm dialog, then waits for the end of the transfer. */
    private ProgressDialog update(String name, BulbStandIn device) throws Exception {
        // The update item opens a dialog, not an activity, so the returned null is ignored.
        s.item(s.sheet(name), R.id.tv_item_manager_firmware_update);
        assertTrue(AppHarness.await(() -> confirm() != null, 5000));
        AlertDialog confirm = confirm();
        assertEquals(s.manager.getString(R.string.have_new_version), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 2000));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits on the bulb reporting the transfer finished, then on the progress dialog closing.
        assertTrue(AppHarness.await(() -> device.otaDone, 10000));
        assertTrue(AppHarness.await(() -> !progress.isShowing(), 2000));
        // Cleared so the next update()'s confirm() does not find this dialog.
        ShadowAlertDialog.reset();
        return progress;
    }

    @Test
    public void firmwareUpdateSendsTheFileTheSlotAsksForOverPort6093() throws Exception {
        s.cloud();
        BulbStandIn one = new BulbStandIn("LED", "127.0.0.2").name("Desk").version("1.0.0").start();
        BulbStandIn two = new BulbStandIn("LED", "127.0.0.3").name("Hall").version("1.0.0").start();
        // Hall is set to slot 2 while Desk keeps its default, so each receives a different image.
        two.otaSlot = 2;
        s.launch(2).openManager();
        assertTrue(AppHarness.await(() -> s.rows().contains("Desk | version: 1.0.0")
                && s.rows().contains("Hall | version: 1.0.0"), 5000));
        CloudStandIn.Firmware firmware = s.cloud.firmware("LED");

        // The progress reaches 100 and Desk, at its default slot, gets user2.
        assertEquals(100, update("Desk", one).getProgress());
        assertArrayEquals(firmware.user2, one.otaBytes());
        // Both images are downloaded into a cache folder named after the firmware version.
        File dir = new File(s.manager.getCacheDir(), firmware.ver);
        assertArrayEquals(firmware.user1, Files.readAllBytes(new File(dir, "user1.bin").toPath()));
        assertArrayEquals(firmware.user2, Files.readAllBytes(new File(dir, "user2.bin").toPath()));

        update("Hall", two);
        // Hall, at slot 2, gets user1.
        assertArrayEquals(firmware.user1, two.otaBytes());
        // Neither bulb saw a bad frame over the two transfers.
        assertEquals(0, one.otaBadFrames + two.otaBadFrames);
    }

    @Test
    public void firmwareNotNewerSendsNothing() throws Exception {
        s.cloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").version("1.0.1").start();
        s.launch(1).openManager();
        assertTrue(AppHarness.await(() -> s.rows().contains("Desk | version: 1.0.1"), 5000));

        // Desk already runs 1.0.1, and the cloud's LED firmware is not newer, so only a toast is
        // expected.
        s.item(s.sheet("Desk"), R.id.tv_item_manager_firmware_update);

        String upToDate = s.manager.getString(R.string.manager_bulb_firmware_update);
        assertTrue(AppHarness.await(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(confirm());
        // Gives a wrongly started transfer time to send bytes before checking that none arrived.
        Thread.sleep(300);
        assertEquals(0, desk.otaBytes().length);
    }

    /** A device that closes the OTA connection mid-transfer ends the update (read() gives -1). */
    @Test(timeout = 20000)
    public void otaEndsWhenTheDeviceClosesTheConnection() throws Exception {
        File file = File.createTempFile("user2", ".bin");
        // A 1000-byte file stands as both images; both URLs point at it.
        Files.write(file.toPath(), new byte[1000]);
        BeanFirmware firmware = new BeanFirmware();
        firmware.setUrl1(file.getPath());
        firmware.setUrl2(file.getPath());
        // The listener is called on the OTA thread, so its counts use atomics.
        AtomicInteger failed = new AtomicInteger();
        AtomicInteger ended = new AtomicInteger();
        OTAListener listener = new OTAListener() {
            public void otaFail() {
                failed.incrementAndGet();
            }

            public void otaProgress(String id, long percent) {
            }

            public void otaEnd(String id) {
                ended.incrementAndGet();
            }
        };
        try (ServerSocket device = new ServerSocket()) {
            device.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.5"), 6093));
            Thread ota = new Thread(() -> new OTAAndroid("STUB_LED_000005", "127.0.0.5", firmware, listener, AppHarness.app()).OTA_start());
            // A daemon thread cannot keep the JVM alive if the client hangs.
            ota.setDaemon(true);
            ota.start();
            try (Socket s = device.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                in.read(new byte[6]);
                out.write(new byte[]{(byte) 0xF2, (byte) 0xF2, 0x06, 0x01, 0x01, 0x08, 0x7E});  // slot 1
                in.read(new byte[6]);
                out.write(new byte[]{(byte) 0xF2, (byte) 0xF2, 0x07, 0x00, 0x07, 0x7E});  // ready
                // Reads part of the first data, then try-with-resources closes the socket
                // mid-transfer.
                in.read(new byte[246]);
            }
            // The client must notice the close within 3 s.
            ota.join(3000);
            assertFalse("the OTA thread still runs after the device closed", ota.isAlive());
        }
        // The close counts as one failure and never as an end.
        assertEquals(0, ended.get());
        assertEquals(1, failed.get());
    }
}
