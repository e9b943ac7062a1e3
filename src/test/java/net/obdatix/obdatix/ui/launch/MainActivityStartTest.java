/*
 * Starts MainActivity on Wi-Fi with two BulbStandIn devices of different types answering on the
 * LAN, checks that both rows appear within 10 s, and prints the rows for inspection.
 */
package net.obdatix.obdatix.ui.launch;

import static org.junit.Assert.assertTrue;

import net.obdatix.obdatix.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bulb.BulbStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void startsAndListsTheDevicesOnTheLan() throws Exception {
        harness.startCloud();
        new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        new BulbStandIn("WIND", "127.0.0.3").name("Fan").start();
        MainActivity activity = AppHarness.launchOnWifi().get();
        // Only the row count is checked, so any row text passes as long as two rows appear.
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(activity).size() == 2, 10000));
        System.out.println(AppHarness.homeRows(activity));
    }
}
