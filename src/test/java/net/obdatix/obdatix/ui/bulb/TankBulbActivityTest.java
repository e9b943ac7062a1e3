/*
 * Drives the TANK screen on a 360 by 640 dp, xxhdpi configuration, opened through its home row.
 * Tabs are chosen by index: 0 holds the power switch, 1 the colour ring, 2 the temperature ring
 * and 4 More. Rings are touched at computed angles, and the device's r, g, b, w and m fields are
 * polled until they match. The tests show that a colour touch keeps the white fields and a white
 * touch keeps the colour. setUp clears the static colour and white fields before each test, and
 * tearDown stops the harness.
 */
package net.obdatix.obdatix.ui.bulb;

import static net.obdatix.obdatix.AppHarness.wire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.bulb.color.ColorFragmentTank;
import net.obdatix.obdatix.ui.bulb.more.MoreActivity;
import net.obdatix.obdatix.ui.bulb.sun.SunFragmentTank;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bulb.BulbStandIn;

/** The colour-and-white bulb (_TANK) screen: colour mixed with white, temperature, presets, power, More. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TankBulbActivityTest {

    private final AppHarness harness = new AppHarness();
    private final BulbStandIn tank = new BulbStandIn("TANK", "127.0.0.2");

    @Before
    public void setUp() {
        // the last colour and white sent, kept across screens
        ColorFragmentTank.Cr = ColorFragmentTank.Cg = ColorFragmentTank.Cb = 0;
        // Without this reset, a test would start from the colour and white that an earlier test
        // left in these static fields.
        SunFragmentTank.w = SunFragmentTank.m = 0;
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Like the white bulb's check, but it compares all five fields through wire, for up to 5000
     * ms.
     */
    private boolean tankIs(int r, int g, int b, int w, int m) throws Exception {
        return AppHarness.await(() -> tank.r == wire(r) && tank.g == wire(g) && tank.b == wire(b)
                && tank.w == wire(w) && tank.m == wire(m), 5000);
    }

    /** Touches a ring (colour or temperature) at an angle, clockwise from 3 o'clock. */
    private static void touchRing(View ring, double degrees) throws Exception {
        // Waits past the 200 ms after a screen or tab change in which, as Screens.build notes,
        // picker changes are dropped.
        Thread.sleep(250);
        float radius = Math.min(ring.getWidth(), ring.getHeight()) / 2f - 16 * ring.getResources().getDisplayMetrics().density;
        // Angles go clockwise because screen y grows downward: 90 is straight below the centre and
        // 120 is below it and to the left.
        Screens.touch(ring, ring.getWidth() / 2f + (float) (radius * Math.cos(Math.toRadians(degrees))),
                ring.getHeight() / 2f + (float) (radius * Math.sin(Math.toRadians(degrees))));
    }

    /**
     * Selects the tab by index, then runs AppHarness.idleFor(0) before the caller looks up that
     * tab's views.
     */
    private static void tab(TankBulbActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tl_bulb_console_tank)).getTabAt(index).select();
        AppHarness.idleFor(0);
    }

    @Test
    public void colourIsMixedWithTheWhiteOfTheSunTab() throws Exception {
        TankBulbActivity activity = Screens.open(harness, tank, TankBulbActivity.class);
        View colourRing = activity.findViewById(R.id.picker_tank);

        // 0 degrees, at 3 o'clock, gives pure red, as the next check shows.
        touchRing(colourRing, 0);
        assertTrue(tankIs(255, 0, 0, 0, 0));
        assertEquals("255", ((TextView) activity.findViewById(R.id.textred_tank)).getText().toString());
        // the RGB sheet closes by OK and by Cancel
        for (int button : new int[]{R.id.bs_cl_ok, R.id.bs_cl_cancel}) {
            // rgblayout_tank opens the RGB sheet; it is opened again on each pass because the
            // previous button closed it.
            activity.findViewById(R.id.rgblayout_tank).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(button).performClick();
            assertFalse(sheet.isShowing());
        }

        tab(activity, 2);
        // Straight below the centre, the same point the white bulb's test touches, which is why
        // the label also reads 4214k.
        touchRing(activity.findViewById(R.id.ctpicker2_tank), 90);
        // blue byte 128 at full output: w 128, m 127, with the colour kept
        assertTrue(tankIs(255, 0, 0, 128, 127));
        assertEquals("4214k", ((TextView) activity.findViewById(R.id.textct2_tank)).getText().toString());

        tab(activity, 1);
        touchRing(colourRing, 120);
        // At 120 degrees the colour becomes pure green, while w 128 and m 127 stay unchanged.
        assertTrue(tankIs(0, 255, 0, 128, 127));
        // the value bar at its dark end: the colour goes, the white stays
        View valueBar = activity.findViewById(R.id.svbar_tank);
        Thread.sleep(250);
        // The rightmost pixel of the value bar is its dark end; only r, g and b drop to 0.
        Screens.touch(valueBar, valueBar.getWidth() - 1, valueBar.getHeight() / 2f);
        assertTrue(tankIs(0, 0, 0, 128, 127));
    }

    @Test
    public void presetsRecallTheirColourAndWhite() throws Exception {
        TankBulbActivity activity = Screens.open(harness, tank, TankBulbActivity.class);
        TextView blue = activity.findViewById(R.id.center_text_blue_tank);
        // The blue colour preset shows 100% before it is used.
        assertEquals("100%", blue.getText().toString());

        blue.performClick();
        // the colour preset's default: 0,115,250 with white 100 (sent as w)
        assertTrue(tankIs(0, 115, 250, 100, 0));
        // The white preset clears the colour and sends w 160 and m 95, the same values as the
        // white bulb's second preset.
        activity.findViewById(R.id.center_text_white6_tank).performClick();
        assertTrue(tankIs(0, 0, 0, 160, 95));

        // The long press opens the blue preset's choice buttons; the ring touch below is stored
        // only after choiceY_tank.
        blue.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choice_button_layout_tank).getVisibility());
        touchRing(activity.findViewById(R.id.picker_tank), 0);
        activity.findViewById(R.id.choiceY_tank).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.choice_button_layout_tank).getVisibility());
        blue.performClick();
        // red at the preset's brightness (250), white 100
        assertTrue(tankIs(250, 0, 0, 100, 0));
    }

    @Test
    public void powerTabSwitchesOffAndBackToTheLastColour() throws Exception {
        // Set before the screen opens; Screens.open then waits until the home row text contains
        // 255 before tapping it.
        tank.r = 5000;
        tank.power = 1;
        TankBulbActivity activity = Screens.open(harness, tank, TankBulbActivity.class, "255");
        touchRing(activity.findViewById(R.id.picker_tank), 120);
        assertTrue(tankIs(0, 255, 0, 0, 0));

        tab(activity, 0);
        View power = activity.findViewById(R.id.ib_bulb_switch);
        // The switch starts unselected, yet the first click below still switches the device off.
        assertFalse(power.isSelected());
        power.performClick();
        assertTrue(AppHarness.await(() -> tank.power == 0, 5000));
        power.performClick();
        // Switching back on restores the green chosen on the ring, not the colour the device
        // reported before the screen opened.
        assertTrue(tankIs(0, 255, 0, 0, 0));
        assertEquals(1, tank.power);
    }

    @Test
    public void moreTabOpensTheOtherModesForTheTank() throws Exception {
        TankBulbActivity activity = Screens.open(harness, tank, TankBulbActivity.class);
        tab(activity, 4);
        RecyclerView more = activity.findViewById(R.id.rv_more);
        // The adapter holds five entries; the loop below scans only rows that are already laid out
        // as children.
        assertEquals(5, more.getAdapter().getItemCount());
        View flowRow = null;
        for (int i = 0; i < more.getChildCount(); i++) {
            // Picks a row whose AppHarness.texts result equals the flow string; a later match
            // would overwrite an earlier one.
            if (AppHarness.texts(more.getChildAt(i)).equals(activity.getString(R.string.flow))) flowRow = more.getChildAt(i);
        }
        assertNotNull(flowRow);
        flowRow.performClick();
        // Robolectric records the intent instead of launching it, so MoreActivity is built from
        // that intent by hand next.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
        MoreActivity flows = Robolectric.buildActivity(MoreActivity.class, started).setup().get();

        // Taps the cell at index 2; the device then reports mode 2 and scene index 3, one more
        // than the position.
        Screens.touchChild(flows.findViewById(R.id.recycler_view), 2);
        assertTrue(AppHarness.await(() -> tank.mode == 2 && tank.sceneIndex == 3, 5000));
    }
}
