package net.obdatix.obdatix;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import net.obdatix.obdatix.database.DBManager;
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

import java.lang.reflect.Field;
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
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
}
