package net.obdatix.obdatix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;

import bulb.BulbStandIn;

@RunWith(RobolectricTestRunner.class)
public class BulbStudioBottomFragmentTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void explore() throws Exception {
        BulbStandIn bulb = new BulbStandIn("LED", "127.0.0.2");
        bulb.setClock(LocalDateTime.of(2001, 1, 1, 0, 0));
        BulbStudioActivity activity = Screens.open(harness, bulb, BulbStudioActivity.class);
        bulb.clearCommands();
        activity.findViewById(R.id.ll_setting).performClick();
        AppHarness.await(() -> bulb.awaitCommand(9, 10) != null, 5000);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " cmds " + bulb.commands() + " clock " + bulb.clock() + " zone " + bulb.zone);
        d.findViewById(R.id.tv_item_timing).performClick();
        AppHarness.await(() -> false, 2500);
        System.out.println("time " + ((TextView) d.findViewById(R.id.bulbtime)).getText() + " cmds " + bulb.commands());
    }
}
