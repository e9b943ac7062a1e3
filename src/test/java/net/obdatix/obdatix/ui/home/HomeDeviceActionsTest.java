/*
 * Drives the home screen's long-press sheet (rename, add to group, delete) and the power icon in
 * MainActivity under Robolectric. The devices are BulbStandIn instances on loopback addresses, and
 * a CloudStandIn holds the account. Each test starts the cloud, stores a login, registers devices,
 * launches on Wi-Fi and waits for the list rows. It then acts through dialogs and checks both the
 * row text and the cloud's recorded state or requests. Row lookup, refresh and power taps come
 * from HomeDevicesTest, and the harness is stopped after every test.
 */
package net.obdatix.obdatix.ui.home;

import static net.obdatix.obdatix.AppHarness.EMAIL;
import static net.obdatix.obdatix.AppHarness.PASSWORD;
import static net.obdatix.obdatix.AppHarness.await;
import static net.obdatix.obdatix.AppHarness.launchOnWifi;
import static net.obdatix.obdatix.ui.home.HomeDevicesTest.pullToRefresh;
import static net.obdatix.obdatix.ui.home.HomeDevicesTest.row;
import static net.obdatix.obdatix.ui.home.HomeDevicesTest.rows;
import static net.obdatix.obdatix.ui.home.HomeDevicesTest.tapPower;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

/** The home screen's long-press sheet on a device, through the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceActionsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own harness. tearDown
     * stops what that harness started.
     */
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    /** Long-press on the device's row, then the sheet item. */
    private static void sheetItem(Activity activity, String name, int item) {
        // row returns null when the name is not shown, so a wrong name fails here with a
        // NullPointerException rather than an assertion.
        row(activity, name).performLongClick();
        // The long-press opens the sheet as a dialog, and the item id picks rename, group manager
        // or delete.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    @Test
    public void renamesAddsToAGroupAndDeletesACloudDevice() throws Exception {
        harness.startCloud();
        AppHarness.storedLogin(harness.cloud.addAccount(EMAIL, PASSWORD));
        CloudStandIn.Group living = harness.cloud.addGroup(EMAIL, "Living", "1");
        harness.cloud.addGroup(EMAIL, "Plugs", "2");
        BulbStandIn porch = new BulbStandIn("LED", "127.0.0.2").name("Porch");
        // Porch has lan cleared before start and is registered with the cloud. This is unlike Desk
        // in the next test, which is never registered and whose sheet actions are refused.
        porch.lan = false;
        porch.start();
        harness.cloud.addDevice(EMAIL, porch.id, porch.key, "Porch", porch.address);
        MainActivity activity = launchOnWifi().get();
        assertTrue(await(() -> rows(activity).toString().equals("[Porch | Off]"), 15000));
        pullToRefresh(activity);
        // The group dialog below offers Living, so the test waits until the pull has fetched
        // device_group_list.php before opening it.
        assertTrue(await(() -> harness.cloud.requests().toString().contains("device_group_list.php"), 5000));

        sheetItem(activity, "Porch", R.id.rl_device_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Porch light");
        // The rename dialog's view is the EditText itself. The new name must reach both the row
        // and the cloud's device record.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> rows(activity).toString().equals("[Porch light | Off]"), 5000));
        assertEquals("Porch light", harness.cloud.device(porch.id).name);

        sheetItem(activity, "Porch light", R.id.tv_device_manager);
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // Plugs, the account's type "2" group, is not offered for this LED device; only Living,
        // type "1", is.
        assertEquals(Arrays.asList("Living"), Arrays.asList(shadowOf(groups).getItems()));
        shadowOf(groups).clickOnItem(0);
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> living.devices.contains(porch.id), 5000));

        // The real token is kept so the session can be restored after the refused delete.
        String token = harness.cloud.account(EMAIL).token;
        harness.cloud.account(EMAIL).token = "expired";  // while the session has run out, the cloud refuses
        sheetItem(activity, "Porch light", R.id.tv_device_delete);
        assertTrue(await(() -> harness.cloud.requests().toString().contains("device_delete.php"), 5000));
        // An await on a false condition only lets 300 ms pass, so a late removal of the row would
        // still fail the next assertion.
        await(() -> false, 300);
        assertEquals("[Porch light | Off]", rows(activity).toString());
        harness.cloud.account(EMAIL).token = token;
        sheetItem(activity, "Porch light", R.id.tv_device_delete);
        // With the token back, the same delete removes the row and empties the device's user list
        // in the cloud.
        assertTrue(await(() -> rows(activity).isEmpty(), 5000));
        assertTrue(harness.cloud.device(porch.id).users.isEmpty());
    }

    @Test
    public void refusesTheActionsOnALanOnlyDeviceAndWithoutLogin() throws Exception {
        harness.startCloud();
        AppHarness.storedLogin(harness.cloud.addAccount(EMAIL, PASSWORD));
        // Desk is never added to the cloud, which makes it LAN-only for every sheet action below.
        new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        MainActivity activity = launchOnWifi().get();
        HiBulbApplication app = (HiBulbApplication) activity.getApplication();
        assertTrue(await(() -> app.isLogin() && rows(activity).toString().equals("[Desk | Off]"), 15000));
        // Requests from start-up are cleared, so the final check sees only what the sheet actions
        // sent.
        harness.cloud.clearRequests();

        sheetItem(activity, "Desk", R.id.rl_device_rename);
        assertEquals(activity.getString(R.string.bulb_rename_tip), ShadowToast.getTextOfLatestToast());
        sheetItem(activity, "Desk", R.id.tv_device_manager);
        assertEquals(activity.getString(R.string.home_unbind_device_not_add_group), ShadowToast.getTextOfLatestToast());
        sheetItem(activity, "Desk", R.id.tv_device_delete);
        assertEquals(activity.getString(R.string.home_not_delete_local_device), ShadowToast.getTextOfLatestToast());

        app.setLogin(false);
        // The same LAN-only device now gets the no-login message instead, so delete checks the
        // login before the device's kind.
        sheetItem(activity, "Desk", R.id.tv_device_delete);
        assertEquals(activity.getString(R.string.nologin), ShadowToast.getTextOfLatestToast());
        // Half a second passes so that any late removal or request would show up in the checks
        // below.
        await(() -> false, 500);
        assertEquals("[Desk | Off]", rows(activity).toString());
        // The recorded request list is the failure message. None of the requests may name
        // device_modify, device_delete or device_group_add.
        assertTrue(harness.cloud.requests().toString(), harness.cloud.requests().stream()
                .noneMatch(r -> r.contains("device_modify") || r.contains("device_delete") || r.contains("device_group_add")));
    }

    @Test
    public void cloudDevicesShowTheirStateOrOfflineAndSwitchThroughTheCloud() throws Exception {
        harness.startCloud();
        AppHarness.storedLogin(harness.cloud.addAccount(EMAIL, PASSWORD));
        BulbStandIn porch = new BulbStandIn("LED", "127.0.0.2").name("Porch");
        porch.lan = false;
        porch.start();
        harness.cloud.addDevice(EMAIL, porch.id, porch.key, "Porch", porch.address);
        harness.cloud.addDevice(EMAIL, "STUB_LED_000009", "key000009", "Shed", "127.0.0.9");
        MainActivity activity = launchOnWifi().get();
        assertTrue(await(() -> rows(activity).toString().equals("[Porch | Off, Shed | Offline]"), 15000));
        // An offline row keeps its power icon's space but hides the icon, so it cannot be tapped.
        assertEquals(View.INVISIBLE, row(activity, "Shed").findViewById(R.id.iv_device_bulb_power).getVisibility());

        tapPower(activity, "Porch");
        assertTrue(await(() -> porch.power == 1, 5000));
        // The switch went through the cloud, which recorded exactly one message for Porch's
        // device.
        assertEquals(1, harness.cloud.device(porch.id).messages.size());
    }
}
