/*
 * Runs one long scenario on MainActivity's groups tab against a CloudStandIn account. The account
 * holds two LED devices and a group Hall that contains Desk. The steps share state and must run in
 * order. Three groups are created from the "+" popup, Colour's members are set, and its power icon
 * switches both BulbStandIn devices. Rows then open the screens their types pick, and finally
 * Colour loses a member, is renamed to Living and is deleted. Dialog steps come from HomeSteps,
 * and each step waits on both the cloud's records and the row text.
 */
package net.obdatix.obdatix.ui.home;

import static net.obdatix.obdatix.AppHarness.EMAIL;
import static net.obdatix.obdatix.AppHarness.PASSWORD;
import static net.obdatix.obdatix.ui.home.HomeSteps.enter;
import static net.obdatix.obdatix.ui.home.HomeSteps.plus;
import static net.obdatix.obdatix.ui.home.HomeSteps.row;
import static net.obdatix.obdatix.ui.home.HomeSteps.rows;
import static net.obdatix.obdatix.ui.home.HomeSteps.sheet;
import static net.obdatix.obdatix.ui.home.HomeSteps.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.ui.bulb.BulbActivity;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.RecptcStudioActivity;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

/** The groups tab, against the cloud's groups and the bulbs they switch. */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupsTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void createListSwitchOpenManageRenameDelete() throws Exception {
        // startCloud returns the harness, and its cloud is kept for direct checks on accounts and
        // groups.
        CloudStandIn cloud = harness.startCloud().cloud;
        AppHarness.storedLogin(cloud.addAccount(EMAIL, PASSWORD));
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        BulbStandIn lamp = new BulbStandIn("LED", "127.0.0.3").name("Lamp").start();
        for (BulbStandIn b : Arrays.asList(desk, lamp)) cloud.addDevice(EMAIL, b.id, b.key, b.name, b.address);
        // Hall starts with Desk as its only member, which is why its row reads "Hall | 1".
        cloud.addGroup(EMAIL, "Hall", "1").devices.add(desk.id);
        MainActivity activity = AppHarness.launchOnWifi().get();
        HiBulbApplication app = (HiBulbApplication) activity.getApplication();
        // The groups tab is opened only after login succeeds, since the groups come from the
        // account.
        assertTrue(AppHarness.await(app::isLogin, 10000));
        ((ViewPager) activity.findViewById(R.id.main_vp_show)).setCurrentItem(1);

        // listed from the cloud with their members
        assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_groups).equals(list("Hall | 1")), 10000));

        // one group of each type from the "+" popup
        String[] names = {"Colour", "Switches", "Sun"};
        for (int i = 0; i < 3; i++) {
            plus(activity, R.id.tv_popup_add_group);
            // The i-th entry of the type dialog is ticked. Entries 0, 1 and 2 give types 1, 2 and
            // 3, as the cloud check below confirms.
            tick(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(i).toString());
            enter(names[i]);
            // n is an effectively final copy for the lambda. Each created group adds one row after
            // Hall, so the counts run 2, 3, 4.
            int n = i + 2;
            assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_groups).size() == n, 10000));
        }
        List<String> types = new ArrayList<>();
        for (CloudStandIn.Group g : cloud.groups(EMAIL)) types.add(g.name + ":" + g.type);
        // Groups are kept in creation order with Hall first, so index 1 below is Colour.
        assertEquals(list("Hall:1", "Colour:1", "Switches:2", "Sun:3"), types);
        CloudStandIn.Group colour = cloud.groups(EMAIL).get(1);

        // members added through the cloud
        sheet(activity, R.id.ev_groups, "Colour", R.id.tv_group_manager);
        // Both bulbs are ticked in the manager dialog. The cloud's group and the row count must
        // both reach 2.
        tick("Desk", "Lamp");
        assertTrue(AppHarness.await(() -> colour.devices.size() == 2
                && rows(activity, R.id.ev_groups).contains("Colour | 2"), 10000));

        // on, then off: every member
        row(activity, R.id.ev_groups, "Colour").findViewById(R.id.iv_group_bulb_power).performClick();
        // One tap switches every member on, and a second tap switches them all off.
        assertTrue(AppHarness.await(() -> desk.power == 1 && lamp.power == 1, 10000));
        row(activity, R.id.ev_groups, "Colour").findViewById(R.id.iv_group_bulb_power).performClick();
        assertTrue(AppHarness.await(() -> desk.power == 0 && lamp.power == 0, 10000));

        // opened on the screen its type picks, with its members
        row(activity, R.id.ev_groups, "Colour").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BulbStudioActivity.class.getName(), opened.getComponent().getClassName());
        List<String> members = new ArrayList<>();
        // Members arrive as MyBulb entries of device_key and are sorted so the check does not
        // depend on their order.
        for (Object b : opened.getParcelableArrayListExtra("device_key")) members.add(((MyBulb) b).getDevice_name());
        Collections.sort(members);
        assertEquals(list("Desk", "Lamp"), members);
        row(activity, R.id.ev_groups, "Switches").performClick();
        // Switches (type 2) opens RecptcStudioActivity, and Sun (type 3) opens BulbActivity.
        assertEquals(RecptcStudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(activity, R.id.ev_groups, "Sun").performClick();
        assertEquals(BulbActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a member removed through the cloud
        sheet(activity, R.id.ev_groups, "Colour", R.id.tv_group_manager);
        // Ticking Lamp again in the manager removes it, leaving Desk as Colour's only member.
        tick("Lamp");
        assertTrue(AppHarness.await(() -> colour.devices.equals(list(desk.id))
                && rows(activity, R.id.ev_groups).contains("Colour | 1"), 10000));

        // renamed
        sheet(activity, R.id.ev_groups, "Colour", R.id.rl_group_rename);
        enter("Living");
        assertTrue(AppHarness.await(() -> "Living".equals(colour.name)
                && rows(activity, R.id.ev_groups).contains("Living | 1"), 10000));

        // deleted
        sheet(activity, R.id.ev_groups, "Living", R.id.tv_group_delete);
        // After the delete, three groups remain. Switches and Sun have no members, so their rows
        // show no count.
        assertTrue(AppHarness.await(() -> cloud.groups(EMAIL).size() == 3
                && rows(activity, R.id.ev_groups).equals(list("Hall | 1", "Switches", "Sun")), 10000));
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
