package net.obdatix.obdatix.ui.bulb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.robolectric.Robolectric;

import bulb.BulbStandIn;

/** Goes where the user goes: the app started with the stand-in device, its home row tapped. */
public final class Screens {

    private Screens() {
    }

    /** Starts the device and the app on Wi-Fi, waits for the home row and taps it. */
    public static <T extends Activity> T open(AppHarness harness, BulbStandIn device, Class<T> screen) throws Exception {
        harness.startCloud();
        device.start();
        AppHarness.wifi("\"" + AppHarness.HOME_SSID + "\"");
        AppHarness.androidStart();
        MainActivity main = AppHarness.launch().get();
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(main).size() == 1, 10000));
        return tapRow(main, screen);
    }

    /** Taps the first home row and builds the activity the app started. */
    public static <T extends Activity> T tapRow(MainActivity main, Class<T> screen) {
        ExpandableListView list = main.findViewById(R.id.ev_bulbs);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
