package net.obdatix.obdatix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.service.NotificationService;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.ui.launch.MainActivity;
import net.obdatix.obdatix.util.WechatShareManager;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

/**
 * Plays the phone for the tests and the start: Wi-Fi whose DHCP information names 127.0.0.1 (so the
 * discovery broadcast and the AP-mode address land on this machine), the cloud stand-in on
 * 127.0.0.1:18080 (the obdatix.api.url the build sets), and what Android does before the launcher
 * activity starts.
 */
public class AppHarness {

    public static final int CLOUD_PORT = 18080;
    public static final String HOME_SSID = "HomeWifi";
    /** The test account (add it on the cloud stand-in, store it with storedLogin). */
    public static final String EMAIL = "a@b.example";
    public static final String PASSWORD = "secret";
    /** 127.0.0.1 as DhcpInfo holds it (little-endian). */
    private static final int LOOPBACK = 0x0100007f;

    public CloudStandIn cloud;

    public AppHarness startCloud() throws Exception {
        cloud = new CloudStandIn().start(CLOUD_PORT);
        return this;
    }

    /** Ends a test: the app's connections and singletons first, then the stand-ins. */
    public void stop() {
        try {
            TCPManager.getInstance().destroy();
            setStatic(TCPManager.class, "manager", null);
            setStatic(DBManager.class, "mInstance", null);
            setStatic(NotificationService.class, "instance", null);
            setStatic(WechatShareManager.class, "instance", null);
            setStatic(EventBus.class, "defaultInstance", null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        BulbStudioActivity.map.clear();
        TankBulbActivity.tankMap.clear();
        BulbStandIn.stopAll();
        if (cloud != null) cloud.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone on Wi-Fi: connected, SSID given, DHCP information on 127.0.0.1. */
    public static void wifi(String ssid) {
        Context context = app();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.netmask = 0xffffffff;
        dhcp.gateway = LOOPBACK;
        dhcp.serverAddress = LOOPBACK;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        connect(ssid, "02:00:00:00:00:01");
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone joins another network: its Wi-Fi information, then the broadcast Android sends, with its extras. */
    public static void join(String ssid) {
        NetworkInfo network = connect(ssid, "02:00:00:00:00:02");
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_EXTRA_INFO, "\"" + ssid + "\""));
    }

    /** The Wi-Fi connection information and the active network, connected Wi-Fi. */
    private static NetworkInfo connect(String ssid, String bssid) {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return network;
    }

    /** An account stored as logged in, as MainActivity.loginSucceed leaves it (the app logs in with it at start). */
    public static void storedLogin(String email, String password) {
        storedLogin(email, password, null, null);
    }

    /** The cloud's account stored as logged in, with its open_id and token, as a login on an earlier run leaves it. */
    public static void storedLogin(CloudStandIn.Account cloudAccount) {
        storedLogin(cloudAccount.email, cloudAccount.password, cloudAccount.openId, cloudAccount.token);
    }

    private static void storedLogin(String email, String password, String openId, String token) {
        DBManager.getInstance(app()).insertUser(new Account(null, email, password, openId, token, null, true));
    }

    /** What Android does before the launcher activity starts: providers and granted permissions. */
    public static void androidStart() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "net.obdatix.obdatix.FacebookInitProvider");
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The launcher intent, as Android starts the app. */
    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        Intent resolved = app().getPackageManager().queryIntentActivities(launcher, 0).isEmpty()
                ? launcher.setClass(app(), MainActivity.class) : launcher.setClassName(app(),
                app().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, resolved).setup();
    }

    /** The phone on the home Wi-Fi, then the launcher starts the app. */
    public static ActivityController<MainActivity> launchOnWifi() {
        wifi(HOME_SSID);
        androidStart();
        return launch();
    }

    /** Taps a drawer item. */
    public static void drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
    }

    /** The activity this one started, its intent passed through a parcel as Android does. */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return parcelled(intent);
    }

    /** The intent as the started activity gets it on a phone: its extras are copies. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent passed = Intent.CREATOR.createFromParcel(parcel);
            passed.setExtrasClassLoader(MyBulb.class.getClassLoader());
            return passed;
        } finally {
            parcel.recycle();
        }
    }

    /** The rows of the home screen's device list, each as the texts its row view shows. */
    public static List<String> homeRows(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.ev_bulbs);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && adapter.getGroupCount() > 0 && i < adapter.getChildrenCount(0); i++) {
            rows.add(texts(adapter.getChildView(0, i, false, null, list)));
        }
        return rows;
    }

    /** Every visible text under a view, joined by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The rows of a list laid out on a 1080x1920 screen, each as its texts. */
    public static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /** The first EditText under a view (a dialog's decor view, say), or null. */
    public static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A finger down and up at (x, y) in the view's own coordinates. */
    public static void touch(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A 0-255 channel as the device holds it (0-5000). */
    public static int wire(int channel) {
        return channel * 5000 / 255;
    }

    /** Commands given to the device beforehand (started if need be), as another phone on the LAN would. */
    public static void send(BulbStandIn device, String... lines) throws Exception {
        if (!BulbStandIn.running().contains(device)) device.start();
        try (Socket s = new Socket(device.address, BulbStandIn.TCP_PORT)) {
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line : lines) {
                out.write(line + "\r\n");
                out.flush();
                in.readLine();
            }
        }
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Runs the main looper, with short sleeps for the app's own threads, until the condition holds. */
    public static boolean await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** Lets this much time pass on the main looper (the app's timers). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
