package net.obdatix.obdatix.ui.bulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import bulb.BulbStandIn;

/** The fan / heater / humidifier (_WIND) screen. */
@RunWith(RobolectricTestRunner.class)
public class WindStudioActivityTest {

    private final AppHarness harness = new AppHarness();
    private final BulbStandIn fan = new BulbStandIn("WIND", "127.0.0.3");

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Clicks the view with this id and fails the test unless the effect holds within 5000 ms
     * through AppHarness.await.
     */
    private static void tap(WindStudioActivity activity, int id, Callable<Boolean> effect) throws Exception {
        activity.findViewById(id).performClick();
        assertTrue(AppHarness.await(effect, 5000));
    }

    @Test
    public void opensShowingTheStateTheFanReports() throws Exception {
        // The values are set before Screens.open, which waits for the home row to show the wind_on
        // text, so the screen opens with them.
        fan.power = 1;
        fan.wind = 1;
        fan.shake = 1;
        fan.heat = 2;
        fan.temp = 30;
        WindStudioActivity activity = Screens.open(harness, fan, WindStudioActivity.class, AppHarness.app().getString(R.string.wind_on));

        assertTrue(activity.findViewById(R.id.ib_wind_switch).isSelected());
        assertTrue(activity.findViewById(R.id.ib_wind_wind).isSelected());
        // iv_wind is shown because wind is 1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_wind).getVisibility());
        // fog was left unset on the device, so its button is not selected.
        assertFalse(activity.findViewById(R.id.ib_wind_fog).isSelected());
        assertTrue(activity.findViewById(R.id.ib_wind_shake).isSelected());
        assertTrue(activity.findViewById(R.id.ib_wind_warmed).isSelected());
        assertEquals("30", ((TextView) activity.findViewById(R.id.tv_wind_temp)).getText().toString());
        // heat level 2 shown: the next tap turns heating off
        tap(activity, R.id.ib_wind_warmed, () -> fan.lastCommand().startsWith("{\"cmd\":55") && fan.heat == 0);
    }

    @Test
    public void powerWindFogOscillateAndHeatCycle() throws Exception {
        WindStudioActivity activity = Screens.open(harness, fan, WindStudioActivity.class, AppHarness.app().getString(R.string.wind_off));
        // Opened with the device off, the wind button is disabled until power is on.
        assertFalse(activity.findViewById(R.id.ib_wind_wind).isEnabled());

        tap(activity, R.id.ib_wind_switch, () -> fan.power == 1);
        assertTrue(activity.findViewById(R.id.ib_wind_wind).isEnabled());
        tap(activity, R.id.ib_wind_wind, () -> fan.wind == 1);
        tap(activity, R.id.ib_wind_fog, () -> fan.fog == 1);
        tap(activity, R.id.ib_wind_shake, () -> fan.shake == 1);
        tap(activity, R.id.ib_wind_wind, () -> fan.wind == 0);
        // Heating steps 1, 2, 0 and back to 1, one step per tap.
        tap(activity, R.id.ib_wind_warmed, () -> fan.heat == 1);
        tap(activity, R.id.ib_wind_warmed, () -> fan.heat == 2);
        tap(activity, R.id.ib_wind_warmed, () -> fan.heat == 0);
        tap(activity, R.id.ib_wind_warmed, () -> fan.heat == 1);
        tap(activity, R.id.ib_wind_switch, () -> fan.power == 0);
        // Switching power off clears the fog button's selection and disables it, even though fog
        // was turned on earlier.
        assertFalse(activity.findViewById(R.id.ib_wind_fog).isSelected());
        assertFalse(activity.findViewById(R.id.ib_wind_fog).isEnabled());
    }
}
