/*
 * Exercises MainActivity's device tab under Robolectric. It covers listing BulbStandIn devices
 * found on Wi-Fi with their state text, rescanning on pull, the one-time tip, state polling, the
 * power icon, and which screen a row or the demo sheet opens. The static helpers rows, row,
 * pullToRefresh and tapPower are also imported by HomeDeviceActionsTest. row scrolls the
 * ExpandableListView and idles the main looper, so the row's view exists before it is searched.
 * Each test starts the cloud through its own AppHarness, which is stopped afterwards.
 */
package net.obdatix.obdatix.ui.home;

import static net.obdatix.obdatix.AppHarness.EMAIL;
import static net.obdatix.obdatix.AppHarness.PASSWORD;
import static net.obdatix.obdatix.AppHarness.await;
import static net.obdatix.obdatix.AppHarness.launchOnWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.ui.bulb.BulbActivity;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.RecptcStudioActivity;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.ui.bulb.WindStudioActivity;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bulb.BulbStandIn;

/** The home screen's device tab, from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevicesTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    /** The home list's rows as "name | state", sorted. */
    static List<String> rows(Activity activity) {
        // Sorting makes the comparison independent of the order the list shows the devices in.
        List<String> rows = AppHarness.homeRows(activity);
        Collections.sort(rows);
        return rows;
    }

    /** The row the home list shows for this device name, scrolled to and laid out, or null. */
    static View row(Activity activity, String name) {
        ExpandableListView list = activity.findViewById(R.id.ev_bulbs);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // All devices are children of group 0. Selecting the matching child scrolls the list so
        // that its view gets created. If a name occurs twice, the last match is the one selected.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if (name.equals(((BulbItem) adapter.getChild(0, i)).getMyBulb().getDevice_name())) {
                list.setSelectedChild(0, i, true);
            }
        }
        // Idling the main looper lays out the list after the selection; without it, the child
        // views searched below may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Only views now on screen are searched, through their name TextView. A view without
        // tv_device_bulb_name gives null and is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_device_bulb_name);
            if (tv != null && name.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A pull on the list: what the swipe gesture hands to the refresh listener. */
    static void pullToRefresh(Activity activity) throws Exception {
        // The SwipeRefreshLayout is taken to be the list's direct parent in the layout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.ev_bulbs).getParent();
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener and offers
        // no getter, so reflection reads it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) puts the spinner in the state a real pull leaves it in before
        // onRefresh is called.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps a row's power icon (the row as the list shows it now). */
    static void tapPower(Activity activity, String name) {
        // A name that is not shown gives a null row and throws here.
        row(activity, name).findViewById(R.id.iv_device_bulb_power).performClick();
    }

    @Test
    public void listsTheLanDevicesWithTheirStateRescansOnPullAndShowsTheTipOnce() throws Exception {
        harness.startCloud();
        // Each BulbStandIn takes a device type and a loopback address. The type decides how its
        // row's state reads, as the expected rows below show.
        new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        BulbStandIn lamp = new BulbStandIn("LED2", "127.0.0.3").name("Lamp");
        // Lamp's and Strip's channel values are set before start, so their first report already
        // carries them. The expected rows give the text these values produce.
        lamp.power = 1;
        lamp.w = 2500;
        lamp.m = 2500;
        lamp.start();
        BulbStandIn strip = new BulbStandIn("STRIPE", "127.0.0.4").name("Strip");
        strip.power = 1;
        strip.r = 5000;
        strip.start();
        new BulbStandIn("WIND", "127.0.0.5").name("Fan").start();

        ActivityController<MainActivity> controller = launchOnWifi();
        MainActivity activity = controller.get();
        View tip = activity.findViewById(R.id.tip_activity);
        // The tip shows on the first launch and its button hides it. The relaunch at the end
        // checks that it stays hidden.
        assertEquals(View.VISIBLE, tip.getVisibility());
        activity.findViewById(R.id.tip_button).performClick();
        assertEquals(View.GONE, tip.getVisibility());

        List<String> expected = new ArrayList<>();
        expected.add("Desk | Off");
        expected.add("Fan | Fan off");
        expected.add("Lamp | White:4205K");
        expected.add("Strip | Color  R:255  G:0  B:0");
        // The wait's result is ignored so that, if time runs out, the assertion after it reports
        // the actual rows.
        await(() -> rows(activity).equals(expected), 15000);
        assertEquals(expected, rows(activity));

        // A device started after the scan is not listed until a rescan, so after the 2 s wait
        // there must still be four rows.
        new BulbStandIn("RECPTC", "127.0.0.6").name("Plug").start();
        await(() -> rows(activity).size() > 4, 2000);
        assertEquals(4, rows(activity).size());
        // The pull rescans, and Plug is added to the expectation, which is sorted again to match
        // rows.
        pullToRefresh(activity);
        expected.add("Plug | Off");
        Collections.sort(expected);
        await(() -> rows(activity).equals(expected), 15000);
        assertEquals(expected, rows(activity));

        // The first activity is fully torn down, so the hidden tip on the new activity cannot come
        // from the old one's views.
        controller.pause().stop().destroy();
        MainActivity again = AppHarness.launch().get();
        assertEquals(View.GONE, again.findViewById(R.id.tip_activity).getVisibility());
    }

    @Test
    public void rowsShowTheStateTheDevicesReportAtTheNextPoll() throws Exception {
        harness.startCloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        BulbStandIn fan = new BulbStandIn("WIND", "127.0.0.3").name("Fan").start();
        MainActivity activity = launchOnWifi().get();
        await(() -> rows(activity).toString().equals("[Desk | Off, Fan | Fan off]"), 15000);
        assertEquals("[Desk | Off, Fan | Fan off]", rows(activity).toString());

        // The JSON commands go to the devices directly, not through the app, so the new states can
        // reach the rows only through the app's poll.
        AppHarness.send(desk, "{\"cmd\":7,\"index\":3,\"freq\":50}");
        AppHarness.send(fan, "{\"cmd\":51,\"op\":1}");
        AppHarness.idleFor(3000);  // the 3 s state poll
        // After idling past the poll period, the rows must show the new states within 3 s.
        await(() -> rows(activity).toString().equals("[Desk | Flow 3, Fan | Fan on]"), 3000);
        assertEquals("[Desk | Flow 3, Fan | Fan on]", rows(activity).toString());
    }

    @Test
    public void powerIconTurnsTheDeviceOnAndOff() throws Exception {
        harness.startCloud();
        // A stored login is needed for the power icon to send anything; the next test shows that a
        // tap without one sends nothing.
        AppHarness.storedLogin(harness.cloud.addAccount(EMAIL, PASSWORD));
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        BulbStandIn fan = new BulbStandIn("WIND", "127.0.0.3").name("Fan").start();
        MainActivity activity = launchOnWifi().get();
        await(() -> rows(activity).toString().equals("[Desk | Off, Fan | Fan off]"), 15000);

        tapPower(activity, "Desk");
        assertTrue(await(() -> desk.power == 1, 5000));
        // Desk and Fan are switched on, then off, in turn, with 600 ms between one confirmed
        // change and the next tap.
        Thread.sleep(600);
        tapPower(activity, "Fan");
        assertTrue(await(() -> fan.power == 1, 5000));
        Thread.sleep(600);
        tapPower(activity, "Desk");
        assertTrue(await(() -> desk.power == 0, 5000));
        Thread.sleep(600);
        tapPower(activity, "Fan");
        assertTrue(await(() -> fan.power == 0, 5000));
    }

    @Test
    public void powerIconSendsNothingWithoutAnAccount() throws Exception {
        harness.startCloud();
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        MainActivity activity = launchOnWifi().get();
        await(() -> rows(activity).toString().equals("[Desk | Off]"), 15000);
        // Commands received during discovery are cleared, so the check below only sees what the
        // tap sent.
        desk.clearCommands();

        tapPower(activity, "Desk");
        await(() -> false, 1000);
        // After the 1 s wait, Desk must have received no command 6 and must still be off.
        assertNull(desk.awaitCommand(6, 0));
        assertEquals(0, desk.power);
    }

    @Test
    public void tappingARowOpensTheScreenForTheDeviceType() throws Exception {
        harness.startCloud();
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("LED", BulbStudioActivity.class);
        screens.put("LED2", BulbActivity.class);
        screens.put("STRIPE", BulbStudioActivity.class);
        screens.put("TANK", TankBulbActivity.class);
        screens.put("SWITCH", RecptcStudioActivity.class);
        screens.put("RECPTC", RecptcStudioActivity.class);
        screens.put("WIND", WindStudioActivity.class);
        int host = 2;
        for (String type : screens.keySet()) new BulbStandIn(type, "127.0.0." + host++).name("My " + type).start();
        MainActivity activity = launchOnWifi().get();
        // Waiting until My WIND's row can be found, as well as for the full count, makes sure the
        // rows can be looked up before the clicks start.
        await(() -> rows(activity).size() == screens.size() && row(activity, "My WIND") != null, 15000);

        for (Map.Entry<String, Class<? extends Activity>> e : screens.entrySet()) {
            row(activity, "My " + e.getKey()).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The device type is the assertion message, so a failure names the type whose screen
            // was wrong.
            assertEquals(e.getKey(), e.getValue().getName(), intent.getComponent().getClassName());
            // The tapped device is passed as the first entry of the device_key parcelable list.
            MyBulb device = (MyBulb) intent.getParcelableArrayListExtra("device_key").get(0);
            assertEquals("My " + e.getKey(), device.getDevice_name());
            // Each screen is built from the started intent and must not finish at once.
            Activity screen = Robolectric.buildActivity(e.getValue(), intent).setup().get();
            assertFalse(e.getKey(), screen.isFinishing());
        }
    }

    @Test
    public void demoSheetOpensTheBulbColourBulbAndSocketScreensWithNoDevice() throws Exception {
        harness.startCloud();
        MainActivity activity = launchOnWifi().get();
        // With no device started, four seconds pass before the no-device card is checked.
        await(() -> false, 4000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_no_device).getVisibility());

        Map<Integer, Class<? extends Activity>> items = new LinkedHashMap<>();
        items.put(R.id.item_sunbulb, BulbActivity.class);
        items.put(R.id.item_colorbulb, BulbStudioActivity.class);
        items.put(R.id.item_socket, RecptcStudioActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> e : items.entrySet()) {
            // The experience button opens the demo sheet again for each item.
            activity.findViewById(R.id.tv_experience).performClick();
            ShadowDialog.getLatestDialog().findViewById(e.getKey()).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(e.getValue().getName(), intent.getComponent().getClassName());
            // Demo screens get no device_key list and must still set up without finishing.
            assertNull(intent.getParcelableArrayListExtra("device_key"));
            Activity screen = Robolectric.buildActivity(e.getValue(), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
