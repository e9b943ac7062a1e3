package net.obdatix.obdatix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.device.manager.ManagerScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bulb.BulbStandIn;

/** Stripe type, offered by the manager's sheet for _STRIPE devices only. */
@RunWith(RobolectricTestRunner.class)
public class StripeSettingActivityTest {

    private final ManagerScreen s = new ManagerScreen();
    private BulbStandIn strip;

    @After
    public void tearDown() {
        s.harness.stop();
    }

    /**
     * Taps the stripe item on the "Strip" device's sheet and casts the screen that opens. It only
     * works after start() or an equivalent setup has listed that device.
     */
    private StripeSettingActivity open() throws Exception {
        return (StripeSettingActivity) s.item(s.sheet("Strip"), R.id.tv_item_manager_setting_stripe);
    }

    private void start() throws Exception {
        s.cloud();
        // The strip is kept in a field so that tests can read the commands it received, its stored
        // stripeType, its id and its key.
        strip = new BulbStandIn("STRIPE", "127.0.0.2").name("Strip").start();
        new BulbStandIn("LED", "127.0.0.3").name("Desk").start();
        s.launch(2).openManager();
    }

    @Test
    public void eachStripeTypeReachesTheDevice() throws Exception {
        start();
        Dialog led = s.sheet("Desk");
        // The LED device's sheet hides the stripe item, so only the strip's sheet can open this
        // screen.
        assertEquals(View.GONE, led.findViewById(R.id.tv_item_manager_setting_stripe).getVisibility());
        led.dismiss();

        StripeSettingActivity screen = open();
        int count = group(screen).getChildCount();
        assertTrue(count > 1);
        for (int i = 0; i < count; i++) {
            // A successful choice finishes the screen, as checked below, so every pass after the
            // first reopens it.
            if (i > 0) screen = open();
            // Clearing the strip's commands makes awaitCommand match this pass's cmd 35 and not
            // one left over from the previous pass.
            strip.clearCommands();
            choose(screen, i);
            // The lambda needs an effectively final local, because screen is reassigned on every
            // pass.
            StripeSettingActivity shown = screen;
            assertTrue(AppHarness.await(shown::isFinishing, 5000));
            // The radio position becomes the type number: for i = 2 the command must contain
            // "cmd":35,"type":2}.
            assertTrue(strip.awaitCommand(35, 0).contains("\"cmd\":35,\"type\":" + i + "}"));
            assertEquals(i, strip.stripeType);
            assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailingReplyShowsItsMessageAndTheScreenStays() throws Exception {
        start();
        StripeSettingActivity screen = open();
        strip.stop();  // it would accept any type: the failing reply is handed on as TCPConnect does
        choose(screen, 1);
        // The failure reply is fed to TCPManager under the strip's id, as if the device had
        // answered.
        TCPManager.getInstance().onTCPReceiverListener("{\"res\":1,\"cmd\":35}", strip.id);
        // Awaiting a condition that never holds simply waits 100 ms for the reply to be handled.
        AppHarness.await(() -> false, 100);

        assertEquals(screen.getString(R.string.set_stripe_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.stripe_set), ((Button) screen.findViewById(R.id.btn_set_stripe)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCloudOnlyStripeThatWentOfflineShowsTheFailure() throws Exception {
        s.cloud();
        strip = new BulbStandIn("STRIPE", "127.0.0.2").name("Strip").start();
        // With lan off the strip is reachable only through the cloud, so addDevice must register
        // it under the account first.
        strip.lan = false;
        s.cloud.addDevice(ManagerScreen.EMAIL, strip.id, strip.key, "Strip", strip.address);
        s.launch(1).openManager();
        StripeSettingActivity screen = open();
        strip.stop();  // the cloud answers that the device is offline
        choose(screen, 1);

        String fail = screen.getString(R.string.set_stripe_fail);
        // The toast is polled for because the failure comes back through the cloud, not on the
        // click itself.
        assertTrue(AppHarness.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(screen.isFinishing());
    }

    private static RadioGroup group(StripeSettingActivity screen) {
        return screen.findViewById(R.id.rg_group_set_stripe);
    }

    /** Checks choice i and taps "set". */
    private static void choose(StripeSettingActivity screen, int i) {
        ((RadioButton) group(screen).getChildAt(i)).performClick();
        screen.findViewById(R.id.btn_set_stripe).performClick();
    }
}
