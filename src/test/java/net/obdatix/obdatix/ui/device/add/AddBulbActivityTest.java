package net.obdatix.obdatix.ui.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import bulb.BulbStandIn;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.service.DoHomeWifiService;
import net.obdatix.obdatix.ui.deviceInfo.DeviceInfo;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a bulb from the home "+" popup: the phone's Wi-Fi, the bulb stand-in in AP mode, the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddBulbActivityTest {

    private static final String EMAIL = "a@b.example";
    private static final String PASSWORD = "secret";
    private static final String HOME_PASS = "home-pass";
    /** The prefix the app looks for in the name of a bulb's access point. */
    private static final String AP_PREFIX = DoHomeWifiService.class.getSimpleName().replace("WifiService", "") + "_";

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
        DeviceInfo.deviceInfo.clear();
    }

    @Test
    public void homeWifiGoesToTheBulbWhichIsFoundBoundAndListed() throws Exception {
        long T0=System.currentTimeMillis();
        BulbStandIn bulb = new BulbStandIn("LED", "127.0.0.2").name("Desk").ap().start();
        MainActivity main = home();
        AddBulbActivity add = openAdd(main);
        assertEquals(AppHarness.HOME_SSID, text(add, R.id.tv_wifi_name));

        password(add, "1234567");
        assertTrue(shown(add) instanceof SetWifiFragment);
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step1");
        password(add, HOME_PASS);
        assertTrue(shown(add) instanceof SelectWifiFragment);
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step2");

        // "open Wi-Fi settings": the settings screen and the service that watches for the bulb's network
        add.findViewById(R.id.btn_open_wifi_set).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(add).getNextStartedActivity().getAction());
        Intent service = shadowOf(AppHarness.app()).getNextStartedService();
        Robolectric.buildService(DoHomeWifiService.class, service).create().startCommand(0, 1);

        join(AP_PREFIX + "A1B2C3");
        assertTrue(run(() -> shown(add) instanceof ConnectBulbFragment, 5000));
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step3");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip);
        assertTrue(run(() -> HOME_PASS.equals(bulb.pass), 30000));
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step4");
        assertEquals(AppHarness.HOME_SSID, bulb.ssid);
        assertTrue(bulb.commands().get(0).contains("\"cmd\":4"));
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step5");

        // at 85 % the app asks for the home Wi-Fi back; the phone joins it
        assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
        join(AppHarness.HOME_SSID);
        assertTrue(run(() -> shown(add) instanceof AddSucceedFragment, 30000));
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step6");
        assertTrue(harness.cloud.device(bulb.id).users.contains(EMAIL));
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step7");
        assertTrue(text(add, R.id.device_infoShow).contains("STUB"));
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step8");

        add.findViewById(R.id.btn_success).performClick();
        assertTrue(add.isFinishing());
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step9");
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(main).toString().contains("Desk"), 10000));
        System.out.println("TIME " + (System.currentTimeMillis()-T0) + " step10");
    }

    // ---- the phone ----

    /** Logged in at start (the account stored as the app stores it), on the home Wi-Fi. */
    private MainActivity home() throws Exception {
        harness.startCloud();
        harness.cloud.addAccount(EMAIL, PASSWORD);
        AppHarness.wifi(AppHarness.HOME_SSID); // WifiInfo.getSSID adds the quotes
        AppHarness.androidStart();
        DBManager.getInstance(AppHarness.app()).insertUser(new Account(null, EMAIL, PASSWORD, null, null, null, true));
        MainActivity main = AppHarness.launch().get();
        HiBulbApplication app = (HiBulbApplication) AppHarness.app();
        assertTrue(AppHarness.await(() -> app.isLogin() && app.getAccount().getToken() != null, 10000));
        return main;
    }

    /** "+" -> "add device", with location allowed and on, as on a phone. */
    private static AddBulbActivity openAdd(MainActivity main) {
        main.findViewById(R.id.iv_home_menu).performClick();
        shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popup_add_device).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddBulbActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) AppHarness.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AddBulbActivity add = Robolectric.buildActivity(AddBulbActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** The phone joins a network: its Wi-Fi information, then the broadcast Android sends. */
    private static void join(String ssid) {
        Context context = AppHarness.app();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:02");
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_EXTRA_INFO, "\"" + ssid + "\""));
    }

    // ---- the screen ----

    private static void password(AddBulbActivity add, String password) {
        ((EditText) add.findViewById(R.id.edt_wifi_password)).setText(password);
        add.findViewById(R.id.btn_wifi_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step on top. */
    private static Fragment shown(AddBulbActivity add) {
        Fragment top = null;
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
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
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.call();
    }
}
