/*
 * Robolectric tests drive adding a bulb from the home menu: the home Wi-Fi password, the phone
 * joining the bulb's access point, the bulb getting the home network, and the cloud bind. Each
 * step is checked by the fragment on top and by the dialogs and toasts shown. Helpers must run in
 * order: home() logs in and starts the cloud, openAdd() opens the screen, and toBulb() needs a
 * bulb already started in AP mode. The app works on threads and timers, so waits go through run(),
 * which advances the main looper's clock as well as real time.
 */
package net.obdatix.obdatix.ui.device.add;

import static net.obdatix.obdatix.AppHarness.EMAIL;
import static net.obdatix.obdatix.AppHarness.PASSWORD;
import static net.obdatix.obdatix.AppHarness.join;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.service.DoHomeWifiService;
import net.obdatix.obdatix.ui.device.tip.TipActivity;
import net.obdatix.obdatix.ui.guide.GuideActivity;
import net.obdatix.obdatix.ui.deviceInfo.DeviceInfo;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a bulb from the home "+" popup: the phone's Wi-Fi, the bulb stand-in in AP mode, the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddBulbActivityTest {

    /**
     * The home network password typed in the first step; the bulb must receive exactly this value,
     * and the fail page shows it back.
     */
    private static final String HOME_PASS = "home-pass";
    /** The prefix the app looks for in the name of a bulb's access point. */
    private static final String AP_PREFIX = DoHomeWifiService.class.getSimpleName().replace("WifiService", "") + "_";

    /**
     * One harness per test instance; it owns the cloud and the simulated network, and tearDown
     * stops it.
     */
    private final AppHarness harness = new AppHarness();

    /** Where the app's EventBus posts land. */
    public static class Events {
        /**
         * Event codes in the order they were posted, so a list comparison also checks that exactly
         * one event arrived.
         */
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEventModel event) {
            codes.add(event.getCode());
        }
    }

    /**
     * Runs after every test, including failed ones, so the next test starts with no cloud running
     * and no leftover devices.
     */
    @After
    public void tearDown() {
        harness.stop();
        // DeviceInfo.deviceInfo is static and outlives a test in the same JVM; clearing it keeps a
        // bulb found in one test out of the next.
        DeviceInfo.deviceInfo.clear();
    }

    @Test
    public void homeWifiGoesToTheBulbWhichIsFoundBoundAndListed() throws Exception {
        // ap() starts the bulb in access-point mode, and the name "Desk" is what home must list at
        // the end.
        BulbStandIn bulb = new BulbStandIn("LED", "127.0.0.2").name("Desk").ap().start();
        MainActivity main = home();
        AddBulbActivity add = openAdd(main);
        // The first step fills in the SSID the phone is currently on, which launchOnWifi() set to
        // the home network.
        assertEquals(AppHarness.HOME_SSID, text(add, R.id.tv_wifi_name));

        // A seven-character password does not advance, so SetWifiFragment stays on top; HOME_PASS
        // then moves on to SelectWifiFragment.
        password(add, "1234567");
        assertTrue(shown(add) instanceof SetWifiFragment);
        password(add, HOME_PASS);
        assertTrue(shown(add) instanceof SelectWifiFragment);

        // "open Wi-Fi settings": the settings screen, and the service that watches for the bulb's network
        add.findViewById(R.id.btn_open_wifi_set).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(add).getNextStartedActivity().getAction());
        // Robolectric only records started services, so the test builds DoHomeWifiService from the
        // captured intent and calls startCommand itself to make its watching run.
        Intent service = shadowOf(AppHarness.app()).getNextStartedService();
        Robolectric.buildService(DoHomeWifiService.class, service).create().startCommand(0, 1);

        // Joining a network whose name begins with AP_PREFIX is what moves the flow to the connect
        // step.
        join(AP_PREFIX + "A1B2C3");
        // Both must hold together because the setting tip dialog can appear after the fragment
        // switch.
        assertTrue(run(() -> shown(add) instanceof ConnectBulbFragment
                && add.getString(R.string.setting_tip).equals(dialogMessage()), 10000));
        // bulb.pass stays null until the bulb has received credentials, so this waits for the
        // hand-over itself.
        assertTrue(run(() -> bulb.pass != null, 30000));
        assertEquals(AppHarness.HOME_SSID, bulb.ssid);
        assertEquals(HOME_PASS, bulb.pass);
        // The first command the bulb received must carry cmd 4.
        assertTrue(bulb.commands().get(0).contains("\"cmd\":4"));

        // at 85 % the app asks for the home Wi-Fi back; the phone joins it
        String back = String.format(add.getString(R.string.connect_setwifi_tip), AppHarness.HOME_SSID);
        assertTrue(run(() -> back.equals(dialogMessage()), 30000));
        // The flow waits on the phone being back on the home network before it can reach the
        // success page.
        join(AppHarness.HOME_SSID);
        assertTrue(run(() -> shown(add) instanceof AddSucceedFragment, 30000));
        // The device as bound in the cloud: the account's email among its users, the bulb's own
        // key, and the type "_LED" taken from the bulb's "LED".
        CloudStandIn.Device bound = harness.cloud.device(bulb.id);
        assertTrue(bound.users.contains(EMAIL));
        assertEquals(bulb.key, bound.key);
        assertEquals("_LED", bound.type);
        // Only the part of the id before the first underscore is expected; for an id such as
        // "ABC_LED" the text must contain "ABC".
        assertTrue(text(add, R.id.device_infoShow).contains(bulb.id.substring(0, bulb.id.indexOf('_'))));

        add.findViewById(R.id.btn_success).performClick();
        assertTrue(add.isFinishing());
        // Home refreshes on its own thread, so this polls rather than asserting at once.
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(main).toString().contains("Desk"), 10000));
    }

    @Test
    public void wrongPasswordGoesBackAStep() throws Exception {
        BulbStandIn bulb = new BulbStandIn("LED", "127.0.0.2").ap().start();
        // The bulb expects a different LAN password from the one typed, so the hand-over is
        // refused.
        bulb.lanPass = "another-pass";
        AddBulbActivity add = openAdd(home());
        toBulb(add);

        // The flow drops back one step to network selection rather than failing the whole add.
        assertTrue(run(() -> shown(add) instanceof SelectWifiFragment, 30000));
        assertEquals(add.getString(R.string.add_bulb_set_wifi_password_error), ShadowToast.getTextOfLatestToast());
        // Nothing is stored on the bulb: no SSID, and it stays in AP mode.
        assertNull(bulb.ssid);
        assertTrue(bulb.apMode);
    }

    @Test
    public void aBindTheCloudRefusesIsReportedAsFailed() throws Exception {
        BulbStandIn bulb = new BulbStandIn("LED", "127.0.0.2").ap().start();
        AddBulbActivity add = openAdd(home());
        // Changed after home() has logged in, so the app's token no longer matches and only the
        // bind call fails.
        harness.cloud.account(EMAIL).token = "expired";  // the session ran out on the server
        toBulb(add);
        // The bulb still gets the credentials; only the later cloud step is refused.
        assertTrue(run(() -> bulb.pass != null, 30000));
        join(AppHarness.HOME_SSID);

        // A refused bind finishes the screen with a toast instead of showing the fail page.
        assertTrue(run(add::isFinishing, 30000));
        assertEquals(add.getString(R.string.add_bulb_bind_device_fail), ShadowToast.getTextOfLatestToast());
        assertNull(harness.cloud.device(bulb.id));
    }

    @Test
    public void noBulbFoundEndsOnTheFailPageWithItsReasons() throws Exception {
        BulbStandIn bulb = new BulbStandIn("LED", "127.0.0.2").ap().start();
        // With lan false the bulb is never found on the home network after the hand-over.
        bulb.lan = false;
        AddBulbActivity add = openAdd(home());
        toBulb(add);
        assertTrue(run(() -> bulb.pass != null, 30000));
        join(AppHarness.HOME_SSID);

        // the 30 s scan finds no bulb
        assertTrue(run(() -> shown(add) instanceof AddFailFragment, 45000));
        assertNull(harness.cloud.device(bulb.id));
        // A RecyclerView creates no child rows until measured and laid out, so texts() would read
        // nothing without these two calls.
        RecyclerView reasons = add.findViewById(R.id.rv_error_list);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        // texts() joins row texts with " | ", so this expects exactly two reasons, Wi-Fi first,
        // then UDP.
        assertEquals(add.getString(R.string.add_bulb_fail_wifi_error) + " | " + add.getString(R.string.add_bulb_fail_udp_error),
                AppHarness.texts(reasons));

        // held down, the password box shows the home Wi-Fi password
        View look = add.findViewById(R.id.ll_click_look_wifi);
        // Holding the view down reveals the password; ACTION_UP puts the placeholder text back.
        look.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(HOME_PASS, text(add, R.id.tv_wifi_tip));
        look.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(add.getString(R.string.add_bulb_click_look_wifi_password), text(add, R.id.tv_wifi_tip));

        // the Wi-Fi reason leads back to the first step
        add.findViewById(R.id.btn_failed).performClick();
        // With no reason checked, the button leaves the fail page on top.
        assertTrue(shown(add) instanceof AddFailFragment);
        ((CompoundButton) reasons.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // Checking the first row, the Wi-Fi reason, makes the same button go back to the first
        // step.
        add.findViewById(R.id.btn_failed).performClick();
        // The fragment change is posted, so the looper must run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(add) instanceof SetWifiFragment);
    }

    @Test
    public void guideAndTipPagesShowTheirContent() throws Exception {
        AddBulbActivity add = openAdd(home());
        add.findViewById(R.id.tv_unapp_setwifi).performClick();
        // Robolectric does not launch started activities, so the guide is built from the captured
        // intent.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        assertEquals(text(add, R.id.tv_unapp_setwifi), ((TextView) guide.findViewById(R.id.tv_title_guide)).getText().toString());
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        LinearLayout dots = guide.findViewById(R.id.ll_point);
        // One dot per guide image, four in all.
        assertEquals(4, dots.getChildCount());
        int[] steps = {R.drawable.setup_step1, R.drawable.setup_step2, R.drawable.setup_step3, R.drawable.setup_step4};
        // Five pages over four images: at page 4, page % 4 is 0, so the pager must wrap to the
        // first dot and setup_step1.
        for (int page = 0; page <= 4; page++) {
            // No smooth scroll, so scrollX lands on the new page at once.
            if (page > 0) pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            // Only the dot of the current page is enabled.
            for (int i = 0; i < 4; i++) assertEquals(i == page % 4, dots.getChildAt(i).isEnabled());
            shadowOf(Looper.getMainLooper()).idle();
            View image = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page on screen is the child whose left edge equals the pager's scroll
                // position.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) image = pager.getChildAt(i);
            }
            assertEquals(steps[page % 4], shadowOf(image.getBackground()).getCreatedFromResId());
        }
        guide.findViewById(R.id.iv_back_guide).performClick();
        assertTrue(guide.isFinishing());

        // TipActivity is built directly, not reached from the add screen.
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, new Intent(AppHarness.app(), TipActivity.class)).setup().get();
        assertEquals(tip.getString(R.string.resetbulb), ((TextView) tip.findViewById(R.id.tv_sub_title)).getText().toString());
        Events events = new Events();
        BulbEvent.register(events);
        // Without the checkbox ticked the button does not finish the screen.
        tip.findViewById(R.id.btn_tip_step).performClick();
        assertFalse(tip.isFinishing());
        ((CompoundButton) tip.findViewById(R.id.cbx_tip)).setChecked(true);
        tip.findViewById(R.id.btn_tip_step).performClick();
        assertTrue(tip.isFinishing());
        // Exactly one event is posted on the second click, with this code.
        assertEquals(Collections.singletonList(5592405), events.codes);
    }

    // ---- the phone ----

    /** Logged in at start (the account stored as the app stores it), on the home Wi-Fi. */
    private MainActivity home() throws Exception {
        // The cloud must run before the stored login is used at launch.
        harness.startCloud();
        harness.cloud.addAccount(EMAIL, PASSWORD);
        // Written where the app keeps its login, so MainActivity starts already logged in.
        AppHarness.storedLogin(EMAIL, PASSWORD);
        MainActivity main = AppHarness.launchOnWifi().get();
        HiBulbApplication app = (HiBulbApplication) AppHarness.app();
        // Later cloud calls need the token, so this waits until login has fetched it.
        assertTrue(AppHarness.await(() -> app.isLogin() && app.getAccount().getToken() != null, 10000));
        return main;
    }

    /** "+" -> "add device", with location allowed and on, as on a phone. */
    private static AddBulbActivity openAdd(MainActivity main) {
        main.findViewById(R.id.iv_home_menu).performClick();
        shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popup_add_device).performClick();
        // The popup only records an intent; the activity is built from it below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddBulbActivity.class.getName(), intent.getComponent().getClassName());
        // Permission and location are set before setup() so they are already in place when the
        // activity first runs.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) AppHarness.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AddBulbActivity add = Robolectric.buildActivity(AddBulbActivity.class, intent).setup().get();
        // Runs work posted during setup before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    // ---- the screen ----

    /** Steps 1 and 2: the home Wi-Fi's password, then the phone on the bulb's access point. */
    private static void toBulb(AddBulbActivity add) throws Exception {
        password(add, HOME_PASS);
        join(AP_PREFIX + "A1B2C3");
        // The flow advances only once the phone is on the bulb's network.
        assertTrue(run(() -> shown(add) instanceof ConnectBulbFragment, 10000));
    }

    /** The message of the dialog on top, if one shows. */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog exists or it was dismissed, which is why callers write
        // expected.equals(dialogMessage()).
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    private static void password(AddBulbActivity add, String password) {
        ((EditText) add.findViewById(R.id.edt_wifi_password)).setText(password);
        add.findViewById(R.id.btn_wifi_next_step).performClick();
        // Lets the posted fragment switch finish before the caller checks shown().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step on top. */
    private static Fragment shown(AddBulbActivity add) {
        Fragment top = null;
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            // Keeps the last added, visible fragment in the manager's order; null if none.
            if (f.isAdded() && !f.isHidden()) top = f;
        }
        return top;
    }

    private static String text(AddBulbActivity add, int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's clock in 100 ms steps (the progress timers) with short real pauses
     * (the app's threads and the stand-ins), until the condition holds or timeout real ms pass.
     */
    private static boolean run(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The timeout is real time, while the looper clock advances 100 ms per loop, so 30000 ms
        // with 40 ms sleeps gives up to about 750 loops, roughly 75 s of app time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Running due work first lets a condition already met return before the clock moves.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real pause lets the app's threads and the bulb's sockets progress between clock
            // steps.
            Thread.sleep(40);
        }
        // One last check after the deadline, so a condition met in the final step still counts.
        return condition.call();
    }
}
