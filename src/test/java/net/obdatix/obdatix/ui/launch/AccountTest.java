/*
 * Drives one account session through the main screen. The cloud is given an account, a LAN bulb, a
 * bulb it alone knows and a group. The drawer header then opens LoginActivity twice, first with a
 * wrong password and then the right one, and is tapped a third time to log out. After each step
 * the test waits on the home list, the groups tab and the account DBManager stores. Together these
 * show that login adds the cloud's device and group and logout removes them while the LAN bulb
 * stays.
 */
package net.obdatix.obdatix.ui.launch;

import static net.obdatix.obdatix.AppHarness.EMAIL;
import static net.obdatix.obdatix.AppHarness.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.ui.home.HomeSteps;
import net.obdatix.obdatix.ui.user.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

/** Log in and out from the drawer header; the cloud's devices and groups come and go with it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own harness and tearDown
     * stops only what that test started.
     */
    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void logInFromTheDrawerThenLogOut() throws Exception {
        CloudStandIn cloud = harness.startCloud().cloud;
        cloud.addAccount(EMAIL, PASSWORD);
        new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        // Away has lan cleared before it starts, so the app can reach it only as a device the
        // cloud account lists, which is why it shows up only after login.
        BulbStandIn away = new BulbStandIn("LED", "127.0.0.3").name("Away");
        away.lan = false;
        away.start();
        cloud.addDevice(EMAIL, away.id, away.key, away.name, away.address);
        cloud.addGroup(EMAIL, "Hall", "1");
        MainActivity activity = AppHarness.launchOnWifi().get();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView headerText = header.findViewById(R.id.login_button);
        // Before login only the LAN bulb is listed; the 10 s wait leaves time for the LAN scan to
        // answer.
        assertTrue(AppHarness.await(() -> names(activity).equals(list("Desk")), 10000));
        assertEquals(activity.getString(R.string.login), headerText.getText().toString());

        // logged out, the "+" group and scene items ask for a login first
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Each tap must only toast nologin and open nothing. The assertSame after the loop checks
        // this by comparing the latest AlertDialog with the one captured before the loop.
        for (int item : new int[]{R.id.tv_popup_add_group, R.id.tv_popup_add_scene}) {
            ShadowToast.reset();
            HomeSteps.plus(activity, item);
            assertEquals(activity.getString(R.string.nologin), ShadowToast.getTextOfLatestToast());
        }
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        // a wrong password is refused
        header.performClick();
        Activity login = loginScreen(activity, "wrong");
        assertTrue(AppHarness.await(() -> activity.getString(R.string.connectfail).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused password toasts connectfail and leaves the login screen open.
        assertFalse(login.isFinishing());

        // logged in: header, the cloud's device and group
        header.performClick();
        Activity login2 = loginScreen(activity, PASSWORD);
        // A successful login finishes the login screen. After that the header shows the email,
        // Away joins the list and DBManager holds an account.
        assertTrue(AppHarness.await(login2::isFinishing, 5000));
        assertEquals(EMAIL, headerText.getText().toString());
        assertTrue(AppHarness.await(() -> names(activity).equals(list("Desk", "Away")), 10000));
        assertTrue(DBManager.getInstance(activity).getAccount() != null);
        ((ViewPager) activity.findViewById(R.id.main_vp_show)).setCurrentItem(1);
        // Page 1 of the pager is the groups tab, whose only row should be the cloud's Hall group.
        assertTrue(AppHarness.await(() -> HomeSteps.rows(activity, R.id.ev_groups).equals(list("Hall")), 10000));

        // logged out: both go, the LAN device stays
        header.performClick();
        // Tapping the header while logged in opens a confirmation dialog, and OK logs out;
        // afterwards Hall goes and Desk stays.
        HomeSteps.ok();
        assertEquals(activity.getString(R.string.login), headerText.getText().toString());
        assertTrue(AppHarness.await(() -> HomeSteps.rows(activity, R.id.ev_groups).isEmpty(), 5000));
        assertEquals(list("Desk"), names(activity));
        assertEquals(null, DBManager.getInstance(activity).getAccount());
    }

    /** The login screen the header opened, with the email and this password sent. */
    private static Activity loginScreen(MainActivity activity, String password) {
        // Robolectric only records started activities, so the header's intent is taken from the
        // shadow and the login screen is built from it by hand, which lets the test fill its
        // fields.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The device names on the home list. */
    private static List<String> names(Activity activity) {
        List<String> names = new java.util.ArrayList<>();
        // Keeps the text before the first " | " of each home row, so a row beginning "Desk | "
        // gives Desk.
        for (String row : AppHarness.homeRows(activity)) names.add(row.split(" \\| ")[0]);
        return names;
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
