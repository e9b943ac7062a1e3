package net.obdatix.obdatix.ui.bulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bulb.BulbStandIn;

@RunWith(RobolectricTestRunner.class)
public class BulbActivityTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void powerTileSwitchesTheWhiteBulb() throws Exception {
        BulbStandIn bulb = new BulbStandIn("LED2", "127.0.0.2");
        BulbActivity activity = Screens.open(harness, bulb, BulbActivity.class);
        RecyclerView grid = activity.findViewById(R.id.rv_bulb_console_two);
        System.out.println("grid children " + grid.getChildCount());
        bulb.clearCommands();
        grid.getChildAt(0).performClick();
        AppHarness.await(() -> bulb.awaitCommand(6, 10) != null, 5000);
        System.out.println("cmds " + bulb.commands() + " power " + bulb.power);
        bulb.clearCommands();
        grid.getChildAt(0).performClick();
        AppHarness.await(() -> bulb.awaitCommand(6, 10) != null, 5000);
        System.out.println("cmds " + bulb.commands() + " power " + bulb.power + " w " + bulb.w);
    }
}
