package net.obdatix.obdatix.ui.bulb;

import static net.obdatix.obdatix.AppHarness.wire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bulb.BulbStandIn;

/** The white bulb (_LED2) screen: power tile, colour temperature and brightness, presets. */
@RunWith(RobolectricTestRunner.class)
public class BulbActivityTest {

    private final AppHarness harness = new AppHarness();
    private final BulbStandIn bulb = new BulbStandIn("LED2", "127.0.0.2");

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so what Screens.home started is
        // always stopped.
        harness.stop();
    }

    /**
     * Waits up to 5000 ms, through AppHarness.await, for r and g to read 0 and for b, w and m to
     * equal wire of the three arguments in that order; every caller wraps the result in
     * assertTrue.
     */
    private boolean bulbIs(int b, int w, int m) throws Exception {
        return AppHarness.await(() -> bulb.r == 0 && bulb.g == 0 && bulb.b == wire(b) && bulb.w == wire(w) && bulb.m == wire(m), 5000);
    }

    /** Touches the bottom of the temperature ring: the colour with blue byte 128. */
    private static void touchRingBottom(View ring) {
        // Half the ring's shorter side, less 16 dp converted to pixels: for a 900 px square ring
        // at density 3 that is 450 - 48 = 402 px.
        float radius = Math.min(ring.getWidth(), ring.getHeight()) / 2f - 16 * ring.getResources().getDisplayMetrics().density;
        // Straight below the centre at that radius.
        Screens.touch(ring, ring.getWidth() / 2f, ring.getHeight() / 2f + radius);
    }

    /** Puts the brightness bar at its middle: progress 50, i.e. half output (the bar is inverted). */
    private static void touchBarMiddle(SeekBar bar) {
        // Uses the midpoint of the track between the left and right padding, at the bar's vertical
        // centre; the test then checks that this gives progress 50.
        Screens.touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f, bar.getHeight() / 2f);
    }

    @Test
    public void temperatureAndBrightnessThenPowerTileOffAndBackOn() throws Exception {
        // Screens.build has already waited 250 ms, so the ring touch below falls after the 200 ms
        // in which the screen drops picker changes.
        BulbActivity activity = Screens.open(harness, bulb, BulbActivity.class);

        touchRingBottom(activity.findViewById(R.id.ctpicker2));
        // blue 128: cw 128, ww 127 at full output; the label shows 6500 - 18 * 127 K
        assertTrue(bulbIs(127, 128, 127));
        // 18 * 127 = 2286 and 6500 - 2286 = 4214, shown with a lowercase k.
        assertEquals("4214k", ((TextView) activity.findViewById(R.id.textct2)).getText().toString());
        SeekBar bar = activity.findViewById(R.id.seekbar_light2);
        touchBarMiddle(bar);
        assertEquals(50, bar.getProgress());
        // Half of 127 is 63.5 and half of 128 is 64, so b and m expect 63 and w expects 64.
        assertTrue(bulbIs(63, 64, 63));

        RecyclerView tiles = activity.findViewById(R.id.rv_bulb_console_two);
        // The first child of the tile list is the power tile.
        tiles.getChildAt(0).performClick();
        // Waits until power reads 0 before clicking again, so the second click starts from off.
        assertTrue(AppHarness.await(() -> bulb.power == 0, 5000));
        tiles.getChildAt(0).performClick();
        // back to the last white set, kept for the device
        assertTrue(bulbIs(63, 64, 63));
        assertEquals(1, bulb.power);
    }

    @Test
    public void presetRecallsItsWhiteAndLongPressSavesTheCurrentOne() throws Exception {
        BulbActivity activity = Screens.open(harness, bulb, BulbActivity.class);
        // center_text_white5 and center_text_white6 are the first and second white presets; each
        // label shows its brightness as a percentage.
        TextView preset1 = activity.findViewById(R.id.center_text_white5);
        TextView preset2 = activity.findViewById(R.id.center_text_white6);
        assertEquals("100%", preset2.getText().toString());

        preset2.performClick();
        // the second preset's default: blue 160 at 100 %
        assertTrue(bulbIs(95, 160, 95));

        // The long press puts the first preset into edit mode and shows choice_button_layout3.
        preset1.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choice_button_layout3).getVisibility());
        // The same 250 ms pause that Screens.build makes, taken before the ring is touched.
        Thread.sleep(250);
        touchRingBottom(activity.findViewById(R.id.ctpicker2));
        touchBarMiddle(activity.findViewById(R.id.seekbar_light2));
        // While the preset is being edited, its label already follows the bar, before the choice
        // is confirmed.
        assertEquals("50%", preset1.getText().toString());
        // choiceY3 stores blue 128 at 50 % in the first preset and hides the choice buttons.
        activity.findViewById(R.id.choiceY3).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.choice_button_layout3).getVisibility());

        // Recalling the second preset first shows that it still holds its default and was not
        // changed by the edit.
        preset2.performClick();
        assertTrue(bulbIs(95, 160, 95));
        // The first preset now gives back the 63, 64, 63 saved above.
        preset1.performClick();
        assertTrue(bulbIs(63, 64, 63));
    }
}
