package net.obdatix.obdatix.dialog;

import static net.obdatix.obdatix.AppHarness.EMAIL;
import static net.obdatix.obdatix.AppHarness.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import bulb.BulbStandIn;

/** The colour bulb's settings sheet: clock, delay-off, timers and power-on default. */
@RunWith(RobolectricTestRunner.class)
public class BulbStudioBottomFragmentTest {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    private final AppHarness harness = new AppHarness();
    private final BulbStandIn bulb = new BulbStandIn("LED", "127.0.0.2");
    /**
     * Taken when the test object is built, so tearDown can restore it after the Kolkata test sets
     * another default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Opened by the first sheet() call and reused when the sheet is opened again; the mobile-data
     * test sets it itself.
     */
    private BulbStudioActivity studio;

    @After
    public void tearDown() {
        harness.stop();
        TimeZone.setDefault(zone);
    }

    static String text(Dialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    static boolean shown(Dialog sheet, int id) {
        return sheet.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean checked(Dialog sheet, int id) {
        return ((CompoundButton) sheet.findViewById(id)).isChecked();
    }

    /** The remaining delay the sheet shows, in seconds (-1: none). */
    static long delayShown(Dialog sheet) {
        // Removes the R.string.delay label, then splits on ':'. For example, "29:57" gives 29 * 60
        // + 57 = 1797 s. Text without a colon splits into one piece, which gives -1.
        String[] t = text(sheet, R.id.tv_delay).replace(AppHarness.app().getString(R.string.delay), "").split(":");
        return t.length < 2 ? -1 : Long.parseLong(t[0]) * 60 + Long.parseLong(t[1]);
    }

    static long secondsBetween(LocalDateTime a, LocalDateTime b) {
        // Absolute, so the argument order does not matter.
        return Math.abs(Duration.between(a, b).getSeconds());
    }

    static int rows(Dialog sheet) {
        // Counts the adapter's items, including rows not laid out; rowTexts reads only laid-out
        // children.
        return ((RecyclerView) sheet.findViewById(R.id.clock_list)).getAdapter().getItemCount();
    }

    /** The timer rows as shown, one "time | day | on/off" string each. */
    static String rowTexts(Dialog sheet) {
        RecyclerView list = sheet.findViewById(R.id.clock_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) sb.append(AppHarness.texts(list.getChildAt(i))).append('\n');
        return sb.toString();
    }

    /** Turns a picker of the timer page to this index (00, 01, ...), as a finger does. */
    static void pick(Dialog sheet, int pickerId, int index) {
        View picker = sheet.findViewById(pickerId);
        // One picker step is taken as 2 * 20 scaled pixels. The drag starts low at y 3000 and
        // moves up by index steps, so at scaledDensity 1, index 7 is 280 px.
        float item = 2 * 20 * picker.getResources().getDisplayMetrics().scaledDensity;
        Screens.drag(picker, 10, 3000, 10, 3000 - index * item);
    }

    /** The colour bulb's sheet, opened from its screen; waits until it shows the bulb's time. */
    private Dialog sheet() throws Exception {
        // Opens the screen only once; the second sheet() call in a test reuses it.
        if (studio == null) studio = Screens.open(harness, bulb, BulbStudioActivity.class);
        Dialog sheet = Screens.sheet(studio, R.id.ll_setting);
        // An empty bulb time means the bulb's reply has not arrived yet.
        assertTrue(AppHarness.await(() -> !text(sheet, R.id.bulbtime).isEmpty(), 5000));
        return sheet;
    }

    @Test
    public void opensSyncingTheBulbClockAndShowsItTicking() throws Exception {
        // UTC+5:30; the bulb's zone is then expected as 5 + 11 = 16.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // A clock far from now, so the sync on opening can be seen.
        bulb.setClock(LocalDateTime.of(2001, 1, 1, 0, 0));
        Dialog sheet = sheet();

        // the phone's time, and the zone as whole hours of UTC+5:30 plus 11
        assertTrue(secondsBetween(LocalDateTime.now(), bulb.clock()) <= 3);
        assertEquals(16, bulb.zone);
        sheet.findViewById(R.id.tv_item_timing).performClick();
        assertTrue(shown(sheet, R.id.clock_layout));
        LocalDateTime shown = LocalDateTime.parse(text(sheet, R.id.bulbtime), SHOWN);
        assertTrue(secondsBetween(bulb.clock(), shown) <= 2);
        // Moves the main looper's clock 3 s; the shown time must advance by exactly 3 s.
        AppHarness.idleFor(3000);
        assertEquals(shown.plusSeconds(3), LocalDateTime.parse(text(sheet, R.id.bulbtime), SHOWN));
    }

    @Test
    public void delayOffIsSetCountedDownCancelledAndRemembered() throws Exception {
        Dialog sheet = sheet();
        sheet.findViewById(R.id.rl_item_delay).performClick();
        assertTrue(shown(sheet, R.id.rl_delay_layout));
        // The delay starts at 15 minutes.
        assertEquals(AppHarness.app().getString(R.string.delayoff, 15), text(sheet, R.id.tv_sleep_title_text));
        View wheel = sheet.findViewById(R.id.wv_wheelPicker);
        // One wheel item is 48 dp in pixels. Dragging left by three items moves 15 to 30, so each
        // item here is 5 minutes.
        float item = 48 * wheel.getResources().getDisplayMetrics().density;
        Screens.drag(wheel, 400, 20, 400 - 3 * item, 20);
        assertEquals(AppHarness.app().getString(R.string.delayoff, 30), text(sheet, R.id.tv_sleep_title_text));

        sheet.findViewById(R.id.iv_delay_ok).performClick();
        assertTrue(AppHarness.await(() -> delayShown(sheet) > 0, 5000));
        List<BulbStandIn.Timer> timers = bulb.timers();
        assertEquals(1, timers.size());
        // The delay-off is stored on the bulb as a single timer of type 4.
        assertEquals(4, timers.get(0).type);
        assertTrue(secondsBetween(bulb.clock().plusMinutes(30), timers.get(0).time()) <= 2);
        assertTrue(Math.abs(delayShown(sheet) - 30 * 60) <= 3);
        assertTrue(checked(sheet, R.id.sc_switch_delay));
        long left = delayShown(sheet);
        AppHarness.idleFor(2000);
        // The countdown follows looper time: 2 s idle, 2 s fewer shown.
        assertEquals(left - 2, delayShown(sheet));

        sheet.findViewById(R.id.sc_switch_delay).performClick();
        // Switching off removes the timer from the bulb; a second later the text has no colon,
        // which delayShown reads as -1.
        assertTrue(AppHarness.await(() -> bulb.timers().isEmpty(), 5000));
        AppHarness.idleFor(1000);
        assertEquals(-1, delayShown(sheet));
        assertFalse(checked(sheet, R.id.sc_switch_delay));

        // closed and opened again: the switch starts the last delay chosen
        sheet.onBackPressed();
        // Runs what is already queued on the main looper so the sheet is closed before it is
        // opened again.
        AppHarness.idleFor(0);
        Dialog again = sheet();
        again.findViewById(R.id.sc_switch_delay).performClick();
        assertTrue(AppHarness.await(() -> bulb.timers().size() == 1, 5000));
        assertTrue(secondsBetween(bulb.clock().plusMinutes(30), bulb.timers().get(0).time()) <= 2);

        // the wheel opens on the saved delay, so confirming it unchanged keeps 30 minutes
        assertTrue(AppHarness.await(() -> checked(again, R.id.sc_switch_delay), 5000));
        again.findViewById(R.id.sc_switch_delay).performClick();
        assertTrue(AppHarness.await(() -> bulb.timers().isEmpty(), 5000));
        again.findViewById(R.id.rl_item_delay).performClick();
        again.findViewById(R.id.iv_delay_ok).performClick();
        assertTrue(AppHarness.await(() -> bulb.timers().size() == 1, 5000));
        assertTrue(secondsBetween(bulb.clock().plusMinutes(30), bulb.timers().get(0).time()) <= 2);
    }

    @Test
    public void timersAreListedAddedDeletedAndASeventhRefused() throws Exception {
        // Loads the bulb over its TCP port before the app starts. In the rows below, cmd 19
        // entries show as on and cmd 20 entries as off, and repeat 1 shows as every day instead of
        // a date. The ts values tell the timers apart; 1003 is deleted later. The cmd 17 line sets
        // the 60-minute delay.
        AppHarness.send(bulb,
                "{\"cmd\":19,\"ts\":1001,\"year\":2030,\"mon\":1,\"day\":2,\"hour\":7,\"min\":5,\"sec\":0,\"w\":5000,\"repeat\":0}",
                "{\"cmd\":20,\"ts\":1002,\"year\":2030,\"mon\":1,\"day\":2,\"hour\":23,\"min\":0,\"sec\":0,\"repeat\":1}",
                "{\"cmd\":20,\"ts\":1003,\"year\":2030,\"mon\":3,\"day\":9,\"hour\":6,\"min\":30,\"sec\":0,\"repeat\":0}",
                "{\"cmd\":19,\"ts\":1004,\"year\":2030,\"mon\":3,\"day\":9,\"hour\":6,\"min\":45,\"sec\":0,\"w\":5000,\"repeat\":1}",
                "{\"cmd\":17,\"min\":60,\"op\":1}");
        Dialog sheet = sheet();
        sheet.findViewById(R.id.tv_item_timing).performClick();
        // the delay-off is not a timer of the list
        assertTrue(AppHarness.await(() -> rows(sheet) == 4, 5000));
        String on = AppHarness.app().getString(R.string.on), off = AppHarness.app().getString(R.string.off);
        String everyday = AppHarness.app().getString(R.string.everyday);
        assertEquals("07:05 | 2030/01/02 | " + on + "\n23:00 | " + everyday + " | " + off + "\n"
                + "06:30 | 2030/03/09 | " + off + "\n06:45 | " + everyday + " | " + on + "\n", rowTexts(sheet));

        // an on-timer every day, at the minute it is now: first due tomorrow
        sheet.findViewById(R.id.clock_add).performClick();
        assertTrue(shown(sheet, R.id.setclock_layout));
        LocalDateTime now = LocalDateTime.now();
        // The pickers start at 00, so index h lands on hour h.
        pick(sheet, R.id.epv_h, now.getHour());
        pick(sheet, R.id.epv_m, now.getMinute());
        assertEquals(String.format("%02d:%02d", now.getHour(), now.getMinute()), text(sheet, R.id.setclock_time));
        sheet.findViewById(R.id.setclock_power).performClick();
        assertEquals(AppHarness.app().getString(R.string.clock_on), text(sheet, R.id.setclock_stat));
        sheet.findViewById(R.id.setclock_repeat).performClick();
        sheet.findViewById(R.id.setclock_done).performClick();
        assertTrue(shown(sheet, R.id.clock_layout));
        assertTrue(AppHarness.await(() -> bulb.timers().size() == 6, 5000));
        // Index 5 on the bulb: four loaded timers, the delay and this one.
        BulbStandIn.Timer added = bulb.timers().get(5);
        assertEquals(1, added.type);
        assertEquals(1, added.repeat);
        assertEquals(5000, added.w);
        // The current minute has already begun, so the first time due is tomorrow.
        assertEquals(now.toLocalDate().plusDays(1).atTime(now.getHour(), now.getMinute()), added.time());

        // an off-timer once, at 00:00 (the pickers as they are left, less the repeat and power)
        Thread.sleep(1100);
        sheet.findViewById(R.id.clock_add).performClick();
        // The pickers are still at the last hour and minute picked. For example, at hour 9, 15
        // more steps reach 24, which shows as 00.
        pick(sheet, R.id.epv_h, 24 - now.getHour());
        pick(sheet, R.id.epv_m, 60 - now.getMinute());
        // Clicked again, power and repeat turn back from on and every day to off and once.
        sheet.findViewById(R.id.setclock_power).performClick();
        sheet.findViewById(R.id.setclock_repeat).performClick();
        sheet.findViewById(R.id.setclock_done).performClick();
        assertTrue(AppHarness.await(() -> bulb.timers().size() == 7, 5000));
        BulbStandIn.Timer offTimer = bulb.timers().get(6);
        assertEquals(0, offTimer.type);
        assertEquals(0, offTimer.repeat);
        // 00:00 today has passed, so the timer is set for the start of tomorrow.
        assertEquals(LocalDateTime.now().toLocalDate().plusDays(1).atStartOfDay(), offTimer.time());
        // Seven timers on the bulb, less the delay, give six rows.
        assertEquals(6, rows(sheet));

        // a seventh is refused
        sheet.findViewById(R.id.clock_add).performClick();
        // With six timers listed, the add page does not open; a tip_clock message is shown
        // instead.
        assertFalse(shown(sheet, R.id.setclock_layout));
        assertTrue(shown(sheet, R.id.clock_layout));
        // Runs the queued main-looper work so the tip is in the window before its texts are read.
        AppHarness.idleFor(0);
        assertTrue(AppHarness.texts(sheet.getWindow().getDecorView()).contains(AppHarness.app().getString(R.string.tip_clock)));

        // the third row's switch deletes that timer
        ((RecyclerView) sheet.findViewById(R.id.clock_list)).getChildAt(2).findViewById(R.id.item_clock_switch).performClick();
        // The third row is the 06:30 off-timer with ts 1003.
        assertTrue(AppHarness.await(() -> bulb.timers().stream().noneMatch(t -> t.ts == 1003), 5000));
        assertEquals(7 - 1, bulb.timers().size());
        assertEquals(5, rows(sheet));
    }

    @Test
    public void powerOnDefaultRemembersTheLastStateOrUsesTheCurrentColour() throws Exception {
        // Preset so the switch must open checked from the bulb's own reply.
        bulb.saveOffStat = 1;
        Dialog sheet = sheet();
        sheet.findViewById(R.id.tv_set_status_item).performClick();
        assertTrue(shown(sheet, R.id.rl_set_status_layout));
        assertTrue(AppHarness.await(() -> checked(sheet, R.id.sc_default), 5000));

        sheet.findViewById(R.id.sc_default).performClick();
        // Each click is sent to the bulb: the first turns it off, the second back on.
        assertTrue(AppHarness.await(() -> bulb.saveOffStat == 0, 5000));
        sheet.findViewById(R.id.sc_default).performClick();
        assertTrue(AppHarness.await(() -> bulb.saveOffStat == 1, 5000));

        // no colour is current on this screen: the sheet's own #99ccff
        sheet.findViewById(R.id.sc_default_save).performClick();
        assertTrue(AppHarness.await(() -> bulb.openStat != null, 5000));
        // 0x99, 0xcc and 0xff are 153, 204 and 255, which scale to 153 * 5000 / 255 = 3000, 4000
        // and 5000; the last two values are 0.
        assertArrayEquals(new int[]{153 * 5000 / 255, 204 * 5000 / 255, 5000, 0, 0}, bulb.openStat);
        // Saving a fixed colour turns remember-last-state off, on the bulb and on the switch.
        assertEquals(0, bulb.saveOffStat);
        assertFalse(checked(sheet, R.id.sc_default));
    }

    @Test
    public void cloudOnlyBulbIsSetThroughPublishAndItsExtendedState() throws Exception {
        harness.startCloud();
        harness.cloud.addAccount(EMAIL, PASSWORD);
        bulb.lan = false;
        bulb.saveOffStat = 1;
        bulb.setClock(LocalDateTime.of(2001, 1, 1, 0, 0));
        AppHarness.send(bulb,
                "{\"cmd\":19,\"ts\":1001,\"year\":2030,\"mon\":1,\"day\":2,\"hour\":7,\"min\":5,\"sec\":0,\"w\":5000,\"repeat\":0}",
                "{\"cmd\":20,\"ts\":1002,\"year\":2030,\"mon\":1,\"day\":2,\"hour\":23,\"min\":0,\"sec\":0,\"repeat\":1}");
        harness.cloud.addDevice(EMAIL, bulb.id, bulb.key, "Desk", bulb.address);
        AppHarness.storedLogin(EMAIL, PASSWORD);
        Dialog sheet = sheet();

        List<String> published = harness.cloud.device(bulb.id).messages;
        // A message starting with cmd 10 went to the device through the cloud, and the bulb's
        // clock now matches the phone's.
        assertTrue(published.toString(), published.stream().anyMatch(m -> m.startsWith("{\"cmd\":10,")));
        assertTrue(secondsBetween(LocalDateTime.now(), bulb.clock()) <= 3);
        // the extended state after the time was set: clock, power-on default and timers
        assertTrue(secondsBetween(bulb.clock(), LocalDateTime.parse(text(sheet, R.id.bulbtime), SHOWN)) <= 2);
        assertTrue(checked(sheet, R.id.sc_default));
        // The two loaded timers; no delay was set.
        assertEquals(2, rows(sheet));

        sheet.findViewById(R.id.sc_switch_delay).performClick();
        assertTrue(AppHarness.await(() -> bulb.timers().size() == 3 && delayShown(sheet) > 0, 5000));
        // No delay was chosen in this test, so the switch sends 15 minutes: the two timers plus
        // the delay make three.
        assertTrue(published.get(published.size() - 1).startsWith("{\"cmd\":17,\"min\":15,"));
        assertTrue(Math.abs(delayShown(sheet) - 15 * 60) <= 2);
    }

    @Test
    public void onMobileDataTheInfoAndTimerQueriesAreNotSent() throws Exception {
        harness.startCloud();
        harness.cloud.addAccount(EMAIL, PASSWORD);
        bulb.lan = false;
        harness.cloud.addDevice(EMAIL, bulb.id, bulb.key, "Desk", bulb.address);
        AppHarness.storedLogin(EMAIL, PASSWORD);
        // Reached from the home screen's row rather than Screens.open, so the bulb opens as a tap
        // on the list would open it.
        studio = Screens.tapRow(Screens.home(harness, bulb, false), BulbStudioActivity.class);
        Dialog sheet = sheet();
        List<String> published = harness.cloud.device(bulb.id).messages;

        // Opening and closing the power-on and timer pages, then the delay switch: the steps that
        // would otherwise send queries.
        sheet.findViewById(R.id.tv_set_status_item).performClick();
        sheet.findViewById(R.id.iv_set_status_back).performClick();
        sheet.findViewById(R.id.tv_item_timing).performClick();
        sheet.findViewById(R.id.clock_back).performClick();
        sheet.findViewById(R.id.sc_switch_delay).performClick();
        assertTrue(AppHarness.await(() -> bulb.timers().size() == 1, 5000));
        for (String message : published) {
            // No published message may carry cmd 4 or 21; \b stops numbers such as 40 or 210 from
            // matching.
            assertFalse(message, message.matches("\\{\"cmd\":(4|21)\\b.*"));
        }
    }
}
