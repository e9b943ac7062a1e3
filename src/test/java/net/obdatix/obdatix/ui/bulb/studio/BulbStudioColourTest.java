/*
 * Tests the colour bulb screen opened by StudioScreen, on a 360 by 640 dp, xxhdpi configuration
 * unless a test overrides it. Each test works the power switch, the colour wheel, the RGB sheet,
 * the value bar, the swatches or the white tab through the StudioScreen helpers. It then waits
 * until the device's power or its r, g, b, w and m fields hold the expected values. setUp keeps in
 * led the device returned by s.open(), and tearDown calls s.close().
 */
package net.obdatix.obdatix.ui.bulb.studio;

import static net.obdatix.obdatix.AppHarness.touch;
import static net.obdatix.obdatix.AppHarness.wire;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.await;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.idle;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.slide;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.touchRing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.obdatix.obdatix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bulb.BulbStandIn;

/** Colour bulb screen: switch, colour wheel, RGB sliders, colour presets, white light (sun) and its presets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BulbStudioColourTest {

    private final StudioScreen s = new StudioScreen();
    private BulbStandIn led;

    @Before
    public void setUp() throws Exception {
        led = s.open().led;
    }

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * Unlike the other screens' helpers, this checks once without waiting, so callers wrap it in
     * await; all five fields are compared through wire.
     */
    private boolean rgb(int r, int g, int b, int w, int m) {
        return led.r == wire(r) && led.g == wire(g) && led.b == wire(b) && led.w == wire(w) && led.m == wire(m);
    }

    @Test
    public void switchTurnsTheBulbOnAndOff() throws Exception {
        // Tab 0 holds the power switch.
        s.tab(0);
        View power = s.view(R.id.ib_bulb_switch);
        power.performClick();
        assertTrue("on: the default warm white", await(() -> led.power == 1 && rgb(0, 0, 0, 70, 0)));
        power.performClick();
        assertTrue("off", await(() -> led.power == 0));
    }

    @Test
    public void switchOnRestoresTheLastColour() throws Exception {
        // The wheel at 240 gives pure blue, as the next check asserts.
        touchRing(s.view(R.id.picker), 240);
        assertTrue(await(() -> rgb(0, 0, 255, 0, 0)));
        s.tab(0);
        View power = s.view(R.id.ib_bulb_switch);
        // The switch still shows the state the bulb had when the screen opened (off).
        led.clearCommands();
        // The first click switches the bulb on with the blue from the wheel rather than the
        // default white.
        power.performClick();
        assertTrue(await(() -> s.got(6) && rgb(0, 0, 255, 0, 0)));
        power.performClick();
        assertTrue(await(() -> led.power == 0));
        // A third click turns the bulb on again with blue still set, so the last colour survives
        // switching off.
        power.performClick();
        assertTrue(await(() -> rgb(0, 0, 255, 0, 0)));
    }

    /** Screens other than 720, 1080 and 1440 pixels wide take the white level from the colour itself. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void wheelSendsTheColourOnOtherScreenWidths() throws Exception {
        // On this wider screen, pure blue still arrives with w and m at 0.
        touchRing(s.view(R.id.picker), 240);
        assertTrue(await(() -> rgb(0, 0, 255, 0, 0)));
    }

    @Test
    public void wheelSlidersAndValueBarSetTheColour() throws Exception {
        // 0 on the wheel is red.
        touchRing(s.view(R.id.picker), 0);
        assertTrue("wheel: red", await(() -> rgb(255, 0, 0, 0, 0)));

        idle(250);
        s.view(R.id.rgblayout).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        idle(100);
        SeekBar green = sheet.findViewById(R.id.bt_cl_seek_g);
        // Moves green about half way; the resulting progress is read back rather than assumed.
        slide(green, 0.5);
        int g = green.getProgress();
        assertTrue("slider: green " + g, g > 0 && await(() -> rgb(255, g, 0, 0, 0)));
        // The green label pads to three digits, so 5 would show as 005 and 127 as 127.
        assertEquals(String.format("%03d", g), ((TextView) s.view(R.id.textgreen)).getText().toString());
        sheet.findViewById(R.id.bs_cl_ok).performClick();
        assertFalse("OK closes the sheet", sheet.isShowing());
        // The sheet is opened again because OK closed it.
        s.view(R.id.rgblayout).performClick();
        sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bs_cl_cancel).performClick();
        assertFalse("Cancel closes the sheet", sheet.isShowing());

        // The value bar's pointer at 7 % (white under 10 %) turns the bulb off.
        idle(250);
        View valueBar = s.view(R.id.svbar);
        float end = 12 * valueBar.getResources().getDisplayMetrics().density;
        // Skips 12 dp at each end and touches 93 % of the way across the rest: for a 900 px bar at
        // density 3 that is 36 + 0.93 × 828 ≈ 806 px.
        touch(valueBar, end + 0.93f * (valueBar.getWidth() - 2 * end), valueBar.getHeight() / 2f);
        // The last command is the failure message, to show what the bulb received instead.
        assertTrue(led.lastCommand(), await(() -> led.power == 0));
    }

    @Test
    public void presetSavedByLongPressIsRecalledByTap() throws Exception {
        View blue = s.view(R.id.center_text_blue);
        View yellow = s.view(R.id.center_text_yellow);
        View picker = s.view(R.id.picker);

        // The long press edits the blue swatch; the wheel's green is saved only when choiceY is
        // pressed.
        blue.performLongClick();
        assertEquals(View.VISIBLE, s.view(R.id.choice_button_layout).getVisibility());
        touchRing(picker, 120);
        s.view(R.id.choiceY).performClick();
        // Another swatch long-pressed, the wheel moved, then cancelled: it keeps its colour.
        idle(250);
        yellow.performLongClick();
        touchRing(picker, 300);
        // choiceN cancels the edit, so yellow keeps its default of 255, 160, 0.
        s.view(R.id.choiceN).performClick();
        idle(250);
        // The wheel goes back to red, so both recalls below differ from the current colour.
        touchRing(picker, 0);
        assertTrue(led.lastCommand(), await(() -> rgb(255, 0, 0, 0, 0)));

        blue.performClick();
        assertTrue("slot 1 now holds green", await(() -> rgb(0, 255, 0, 0, 0)));
        yellow.performClick();
        assertTrue("slot 2 keeps its default", await(() -> rgb(255, 160, 0, 0, 0)));
    }

    @Test
    public void sunSetsTemperatureAndBrightnessAndKeepsPresets() throws Exception {
        s.tab(2);
        View ct = s.view(R.id.ctpicker);
        // 180 on the temperature ring is the coldest white, shown as 6500k: all of it goes to w
        // and none to m.
        touchRing(ct, 180);
        assertTrue("coldest white", await(() -> rgb(0, 0, 0, 255, 0)));
        assertEquals("6500k", ((TextView) s.view(R.id.textct)).getText().toString());

        SeekBar bright = s.view(R.id.seekbar_light);
        slide(bright, 0.3);
        // The bar is inverted, so brightness is 100 minus progress; progress 30 gives 70.
        int b = 100 - bright.getProgress();
        // Integer arithmetic: at brightness 70, 255 * 70 / 100 = 17850 / 100 = 178.
        assertTrue("dimmed to " + b, b < 100 && await(() -> rgb(0, 0, 0, 255 * b / 100, 0)));

        View white1 = s.view(R.id.center_text_white1);
        // Long-press the first white preset, set the ring to 0 (the warmest), then confirm with
        // choiceY2.
        white1.performLongClick();
        idle(250);
        touchRing(ct, 0);
        s.view(R.id.choiceY2).performClick();
        idle(250);
        // Back to the coldest white, so that the recall below has to change m from 0.
        touchRing(ct, 180);
        assertTrue(await(() -> led.m == 0));

        white1.performClick();
        // The preset keeps the brightness set earlier, so m is scaled the same way w was.
        assertTrue("preset 1: warmest at " + b + " %", await(() -> rgb(0, 0, 0, 0, 255 * b / 100)));
    }
}
