/*
 * Tests the remote setting screen that the device manager's sheet opens. Each test calls s.cloud
 * and s.launch before open, which goes through s.openManager and the device's sheet to the
 * remote-setting item. One test sends the remote switch to a LAN device directly and another sends
 * it to a device only the cloud knows. Bind registers a LAN device with the account, and the
 * bound-users list unbinds a user. In the refusal cases an expired token makes the cloud reject
 * the call, and the test checks that the screen and the cloud stay unchanged.
 */
package net.obdatix.obdatix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.device.manager.ManagerScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

/** Remote (cloud) setting, from the manager's sheet: the remote switch, bind, the bound users. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingActivityTest {

    /**
     * A second user is added to a bound device so that the users list has a row that can be
     * unbound.
     */
    private static final String GUEST = "guest@home.example";
    private final ManagerScreen s = new ManagerScreen();

    @After
    public void tearDown() {
        // The harness belongs to ManagerScreen, so it is stopped through s.
        s.harness.stop();
    }

    private RemoteSettingActivity open(String name) throws Exception {
        s.openManager();
        // s.item taps the remote-setting item of the device's sheet and returns the screen it
        // starts.
        return (RemoteSettingActivity) s.item(s.sheet(name), R.id.tv_item_manager_remote_setting);
    }

    private static List<String> users(RemoteSettingActivity screen) {
        return AppHarness.rows(screen.findViewById(R.id.remoteset_list));
    }

    @Test
    public void remoteSwitchSetsTheFlagOverTheLan() throws Exception {
        s.cloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        s.launch(1);
        RemoteSettingActivity screen = open("Desk");
        SwitchCompat remote = screen.findViewById(R.id.remoteset_switch);
        // The switch starts checked, so one click turns remote control off.
        assertTrue(remote.isChecked());

        remote.performClick();

        assertTrue(AppHarness.await(() -> desk.remote == 0, 5000));
        // A zero wait checks that the cloud has had no publish.php request at all, so the change
        // went over the LAN only.
        assertNull(s.cloud.awaitRequest("publish.php", 0));
    }

    @Test
    public void remoteSwitchGoesThroughTheCloudForADeviceNotOnTheLan() throws Exception {
        s.cloud();
        new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        BulbStandIn far = new BulbStandIn("LED", "127.0.0.3").name("Far").start();
        far.lan = false;
        // Far is bound to the account in the cloud and cleared from the LAN, so its switch has to
        // go through the cloud.
        CloudStandIn.Device bound = s.cloud.addDevice(ManagerScreen.EMAIL, far.id, far.key, "Far", far.address);
        s.launch(2);
        RemoteSettingActivity screen = open("Far");
        SwitchCompat remote = screen.findViewById(R.id.remoteset_switch);
        assertTrue(remote.isChecked());

        remote.performClick();

        assertTrue(AppHarness.await(() -> far.remote == 0, 5000));
        assertEquals(0, bound.remoteControl);
        // The cloud records remoteControl as 0 and keeps the relayed message, whose first entry
        // carries cmd 31; far.remote reaching 0 shows the message got through to the device.
        assertTrue(bound.messages.get(0).contains("\"cmd\":31"));
    }

    @Test
    public void bindBindsTheLanDeviceToTheAccountAndCloses() throws Exception {
        s.cloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        s.launch(1);
        RemoteSettingActivity screen = open("Desk");
        View bind = screen.findViewById(R.id.rometset_bind);
        // Bind is shown because the cloud does not list Desk yet.
        assertEquals(View.VISIBLE, bind.getVisibility());

        bind.performClick();

        assertTrue(AppHarness.await(screen::isFinishing, 5000));
        CloudStandIn.Device bound = s.cloud.device(desk.id);
        assertEquals(Arrays.asList(ManagerScreen.EMAIL), bound.users);
        assertEquals("Desk", bound.name);
        assertEquals(desk.key, bound.key);
        assertEquals("_LED", bound.type);
        // Besides users, name and key, the cloud must have received exactly these type and company
        // values.
        assertEquals("_000002", bound.company);
        assertEquals(screen.getString(R.string.remote_set_bind_device_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBindTheCloudRefusesLeavesTheScreenOpen() throws Exception {
        s.cloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        s.launch(1);
        RemoteSettingActivity screen = open("Desk");
        s.cloud.account(ManagerScreen.EMAIL).token = "expired";  // the session ran out on the server

        screen.findViewById(R.id.rometset_bind).performClick();

        // Waiting for device_bind.php shows the request was sent. The extra 300 ms gives the
        // refusal time to arrive before the test checks that the screen stayed open and nothing
        // was bound.
        assertTrue(AppHarness.await(() -> s.cloud.awaitRequest("device_bind.php", 0) != null, 5000));
        AppHarness.await(() -> false, 300);
        assertFalse(screen.isFinishing());
        assertNull(s.cloud.device(desk.id));
    }

    @Test
    public void listsTheDeviceUsersAndUnbindsOne() throws Exception {
        s.cloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        CloudStandIn.Device bound = s.cloud.addDevice(ManagerScreen.EMAIL, desk.id, desk.key, "Desk", desk.address);
        bound.users.add(GUEST);
        s.launch(1);
        RemoteSettingActivity screen = open("Desk");
        // Desk is already bound, so bind is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rometset_bind).getVisibility());
        assertTrue(AppHarness.await(() -> users(screen).equals(Arrays.asList(ManagerScreen.EMAIL, GUEST)), 5000));

        RecyclerView list = screen.findViewById(R.id.remoteset_list);
        // Row 1 is the guest; tapping its email opens the unbind dialog.
        list.getChildAt(1).findViewById(R.id.item_account_email).performClick();
        // while the session has run out, the cloud refuses and the guest stays
        String token = s.cloud.account(ManagerScreen.EMAIL).token;
        s.cloud.account(ManagerScreen.EMAIL).token = "expired";
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_remote_unbind).performClick();
        assertTrue(AppHarness.await(() -> s.cloud.awaitRequest("unbind_device_user.php", 0) != null, 5000));
        AppHarness.await(() -> false, 300);
        assertEquals(Arrays.asList(ManagerScreen.EMAIL, GUEST), users(screen));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Restoring the saved token lets the second press, in the same dialog, succeed.
        s.cloud.account(ManagerScreen.EMAIL).token = token;
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_remote_unbind).performClick();

        assertTrue(AppHarness.await(() -> users(screen).equals(Arrays.asList(ManagerScreen.EMAIL)), 5000));
        assertEquals(Arrays.asList(ManagerScreen.EMAIL), bound.users);
        // A successful unbind closes the dialog and removes the guest both from the screen and
        // from the cloud's users.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
