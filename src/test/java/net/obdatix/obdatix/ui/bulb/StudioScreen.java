package net.obdatix.obdatix.ui.bulb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import bulb.BulbStandIn;

/** Opens the colour bulb's control screen the way the user does: home row of an LED stand-in. */
public class StudioScreen {

    public final AppHarness harness = new AppHarness();
    public BulbStandIn led;
    public MainActivity main;
    public ActivityController<BulbStudioActivity> controller;
    public BulbStudioActivity studio;

    public StudioScreen open() throws Exception {
        harness.startCloud();
        led = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        AppHarness.wifi("\"" + AppHarness.HOME_SSID + "\"");
        AppHarness.androidStart();
        main = AppHarness.launch().get();
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(main).size() == 1, 10000));
        ExpandableListView list = main.findViewById(R.id.ev_bulbs);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        adapter.getChildView(0, 0, false, null, list).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        controller = Robolectric.buildActivity(BulbStudioActivity.class, intent).setup();
        studio = controller.get();
        return this;
    }

    /** Waits until the stand-in has received a command with this number; returns the line. */
    public String await(int cmd) throws Exception {
        String[] line = new String[1];
        AppHarness.await(() -> (line[0] = led.awaitCommand(cmd, 0)) != null, 5000);
        return line[0];
    }

    public View view(int id) {
        return studio.findViewById(id);
    }
}
