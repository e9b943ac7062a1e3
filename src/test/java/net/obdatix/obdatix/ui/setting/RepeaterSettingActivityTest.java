/*
 * Tests the repeater setting screen of a bulb whose repeater value is set before the app launches.
 * open starts the cloud and one bulb and opens the manager. It then waits for the bulb's version
 * row, which shows the cmd 4 reply arrived, and picks the repeater item from the sheet. One test
 * turns the repeater on with the switch. The other checks that the access point password dialog
 * refuses 7 characters without sending anything, then accepts 8, after which the bulb reboots once
 * with the new SSID and password.
 */
package net.obdatix.obdatix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.service.DoHomeWifiService;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.device.manager.ManagerScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bulb.BulbStandIn;

/** Repeater setting, offered by the manager's sheet for a device whose cmd 4 reply has conn 1. */
@RunWith(RobolectricTestRunner.class)
public class RepeaterSettingActivityTest {

    /** The prefix of a bulb's own access point, as the app's code checks for it. */
    private static final String AP_PREFIX = DoHomeWifiService.class.getSimpleName().replace("WifiService", "") + "_";

    private final ManagerScreen s = new ManagerScreen();
    /**
     * Set by open so that the tests can read what the bulb received and how often it rebooted.
     */
    private BulbStandIn desk;

    @After
    public void tearDown() {
        s.harness.stop();
    }

    private RepeaterSettingActivity open(int repeater) throws Exception {
        s.cloud();
        desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        desk.repeater = repeater;
        s.launch(1).openManager();
        assertTrue(AppHarness.await(() -> s.rows().contains("Desk | version: 1.0.0"), 5000));  // cmd 4 came
        return (RepeaterSettingActivity) s.item(s.sheet("Desk"), R.id.tv_item_manager_repeater_setting);
    }

    @Test
    public void switchTurnsTheRepeaterOnAndShowsRebooting() throws Exception {
        RepeaterSettingActivity screen = open(0);
        SwitchCompat repeater = screen.findViewById(R.id.repeater_switch);

        repeater.performClick();

        // The bulb's repeater value turning 1 shows the command arrived; the screen then shows the
        // rebooting view.
        assertTrue(AppHarness.await(() -> desk.repeater == 1, 5000));
        assertTrue(AppHarness.await(() -> screen.findViewById(R.id.repeater_rebooting).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void apPasswordOf8IsSentAndTheDeviceReboots_aShorterOneIsRefused() throws Exception {
        RepeaterSettingActivity screen = open(1);
        // With the repeater on, the title reads AP_PREFIX followed by STUB, the same SSID the bulb
        // is later given.
        assertEquals(AP_PREFIX + "STUB", ((TextView) screen.findViewById(R.id.repeater_title)).getText().toString());
        // the reply to a state query (cmd 25) is no answer to a password change: no reboot
        TCPManager.getInstance().sendBulbCMD(desk.id, CMD.cmd_getstat());
        assertTrue(AppHarness.await(() -> desk.awaitCommand(25, 0) != null, 5000));
        // The 300 ms leave time for any reboot to happen before reboots is checked.
        AppHarness.await(() -> false, 300);
        assertEquals(0, desk.reboots);
        screen.findViewById(R.id.repeater_pass).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pass = AppHarness.editText(dialog.getWindow().getDecorView());
        // Earlier commands are cleared so that awaitCommand(2, ...) sees only what the dialog
        // sends.
        desk.clearCommands();

        pass.setText("1234567");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(pass.getError());
        assertTrue(dialog.isShowing());
        // Seven characters set an error, keep the dialog open and send no cmd 2 within 500 ms.
        assertNull(desk.awaitCommand(2, 500));

        pass.setText("12345678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Eight characters are accepted, and the bulb reboots once with the prefix-based SSID and
        // the new password.
        assertTrue(AppHarness.await(() -> desk.reboots == 1, 5000));
        assertEquals(AP_PREFIX + "STUB", desk.apSsid);
        assertEquals("12345678", desk.apPass);
        assertTrue(AppHarness.await(() -> screen.findViewById(R.id.repeater_rebooting).getVisibility() == View.VISIBLE, 5000));
    }
}
