package net.obdatix.obdatix.dialog;

import static net.obdatix.obdatix.dialog.BulbStudioBottomFragmentTest.delayShown;
import static net.obdatix.obdatix.dialog.BulbStudioBottomFragmentTest.rows;
import static net.obdatix.obdatix.dialog.BulbStudioBottomFragmentTest.secondsBetween;
import static net.obdatix.obdatix.dialog.BulbStudioBottomFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.bulb.BulbActivity;
import net.obdatix.obdatix.ui.bulb.RecptcStudioActivity;
import net.obdatix.obdatix.ui.bulb.Screens;
import net.obdatix.obdatix.ui.bulb.SwitchStudioActivity;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.ui.bulb.WindStudioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;

import bulb.BulbStandIn;

/** The settings sheets of the other device types: each syncs the device clock on opening, and one of its settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSheetsTest {

    /**
     * One harness per test instance, stopped by tearDown after every test.
     */
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    private static BulbStandIn device(String type) {
        BulbStandIn device = new BulbStandIn(type, "127.0.0.2");
        device.setClock(LocalDateTime.of(2001, 1, 1, 0, 0));
        return device;
    }

    /** Opens the sheet of the screen; the device's clock was set to the phone's. */
    private static Dialog sheet(Activity screen, int settingsId, BulbStandIn device) throws Exception {
        // The time field stays empty until the sheet has read the device clock. The wait below,
        // limited to 5000 ms, therefore puts the clock check after the sync.
        Dialog sheet = Screens.sheet(screen, settingsId);
        assertTrue(AppHarness.await(() -> !text(sheet, R.id.bulbtime).isEmpty(), 5000));
        assertTrue(secondsBetween(LocalDateTime.now(), device.clock()) <= 3);
        return sheet;
    }

    private static void delaySwitchStartsFifteenMinutes(Dialog sheet, BulbStandIn device) throws Exception {
        // Tapping the delay switch must make the sheet show a countdown above zero and leave the
        // first timer in the device's list with type 4.
        sheet.findViewById(R.id.sc_switch_delay).performClick();
        assertTrue(AppHarness.await(() -> delayShown(sheet) > 0, 5000));
        assertEquals(4, device.timers().get(0).type);
        // The timer must be due 15 minutes after the device clock, within two seconds. With the
        // device clock at 10:00:00, a timer at 10:15:01 passes and one at 10:15:03 fails.
        assertTrue(secondsBetween(device.clock().plusMinutes(15), device.timers().get(0).time()) <= 2);
    }

    /** The power-on default switched to the state at power-off. */
    private static void defaultSwitchSavesTheOffState(Dialog sheet, BulbStandIn device) throws Exception {
        sheet.findViewById(R.id.tv_set_status_item).performClick();
        sheet.findViewById(R.id.sc_default).performClick();
        assertTrue(AppHarness.await(() -> device.saveOffStat == 1, 5000));
    }

    @Test
    public void whiteBulbSheet() throws Exception {
        BulbStandIn bulb = device("LED2");
        // Each screen opens its sheet from its own settings view id, passed to sheet here.
        Dialog sheet = sheet(Screens.open(harness, bulb, BulbActivity.class), R.id.ll_setting_two, bulb);
        delaySwitchStartsFifteenMinutes(sheet, bulb);
    }

    @Test
    public void tankBulbSheet() throws Exception {
        BulbStandIn tank = device("TANK");
        defaultSwitchSavesTheOffState(sheet(Screens.open(harness, tank, TankBulbActivity.class), R.id.ll_setting_tank, tank), tank);
    }

    @Test
    public void socketSheetSavesNoColour() throws Exception {
        BulbStandIn socket = device("RECPTC");
        Dialog sheet = sheet(Screens.open(harness, socket, RecptcStudioActivity.class), R.id.ll_setting_recptc, socket);
        defaultSwitchSavesTheOffState(sheet, socket);
        // After the off state is saved, the save switch beside it is tapped.
        sheet.findViewById(R.id.sc_default_save).performClick();
        AppHarness.await(() -> false, 1000);
        // openStat still null shows no open state reached the device, and saveOffStat still 1
        // shows the earlier setting was kept.
        assertNull(socket.openStat);
        assertEquals(1, socket.saveOffStat);
    }

    @Test
    public void switchSheet() throws Exception {
        BulbStandIn wall = device("SWITCH");
        // Screens.home shows the home list holding the switch device, and tapRow taps its row,
        // returning the intent the app starts.
        Intent socketScreen = Screens.tapRow(Screens.home(harness, wall));
        // nothing in the app opens this screen: the socket screen's intent, sent to it instead
        SwitchStudioActivity screen = Screens.build(SwitchStudioActivity.class,
                socketScreen.setClass(AppHarness.app(), SwitchStudioActivity.class));
        delaySwitchStartsFifteenMinutes(sheet(screen, R.id.ll_setting_switch, wall), wall);
    }

    @Test
    public void fanSheetHasTimersOnly() throws Exception {
        BulbStandIn fan = device("WIND");
        Dialog sheet = sheet(Screens.open(harness, fan, WindStudioActivity.class), R.id.ll_setting_wind, fan);
        sheet.findViewById(R.id.tv_item_timing_wind).performClick();
        // the list as the fan reports it (empty) first
        assertTrue(AppHarness.await(() -> fan.awaitCommand(21, 0) != null, 5000));
        AppHarness.await(() -> false, 500);
        // A timer is added and confirmed without changing the picker, so the picker's default is
        // what gets saved.
        sheet.findViewById(R.id.clock_add).performClick();
        sheet.findViewById(R.id.setclock_done).performClick();
        assertTrue(AppHarness.await(() -> fan.timers().size() == 1, 5000));
        assertEquals(0, fan.timers().get(0).type);
        // Expected at the start of the day after the test's own today: run at any hour of a day,
        // the saved time is 00:00 of the next day.
        assertEquals(LocalDateTime.now().toLocalDate().plusDays(1).atStartOfDay(), fan.timers().get(0).time());
        // The sheet's list then shows exactly that one timer.
        assertEquals(1, rows(sheet));
    }
}
