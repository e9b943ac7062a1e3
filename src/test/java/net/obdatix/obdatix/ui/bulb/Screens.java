package net.obdatix.obdatix.ui.bulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import bulb.BulbStandIn;

/** Goes where the user goes: the app started with the stand-in device, its home row tapped, its sheet opened. */
public final class Screens {

    private Screens() {
    }

    /** Starts the device and the app on Wi-Fi, waits for the device's home row. */
    public static MainActivity home(AppHarness harness, BulbStandIn device) throws Exception {
        return home(harness, device, true);
    }

    /** The same on Wi-Fi or on mobile data. */
    public static MainActivity home(AppHarness harness, BulbStandIn device, boolean wifi) throws Exception {
        if (harness.cloud == null) harness.startCloud();
        if (!BulbStandIn.running().contains(device)) device.start();
        if (wifi) {
            AppHarness.wifi(AppHarness.HOME_SSID);
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        }
        AppHarness.androidStart();
        MainActivity main = AppHarness.launch().get();
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(main).size() == 1, 10000));
        return main;
    }

    /** The device's screen, opened by tapping its home row. */
    public static <T extends Activity> T open(AppHarness harness, BulbStandIn device, Class<T> screen) throws Exception {
        return tapRow(home(harness, device), screen);
    }

    /** The same, once the home row shows this state of the device. */
    public static <T extends Activity> T open(AppHarness harness, BulbStandIn device, Class<T> screen, String rowState) throws Exception {
        MainActivity main = home(harness, device);
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(main).get(0).contains(rowState), 10000));
        return tapRow(main, screen);
    }

    /** Taps the first home row; the intent of the screen the app started. */
    public static Intent tapRow(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.ev_bulbs);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Taps the first home row and builds the activity the app started. */
    public static <T extends Activity> T tapRow(MainActivity main, Class<T> screen) throws Exception {
        Intent started = tapRow(main);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return build(screen, started);
    }

    /** Builds the activity an intent starts. */
    public static <T extends Activity> T build(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // the screens drop picker changes in their first 200 ms
        Thread.sleep(250);
        return activity;
    }

    /** Taps the screen's settings button; the settings sheet. */
    public static Dialog sheet(Activity activity, int settingsId) {
        activity.findViewById(settingsId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** A finger put down at one point of the view, moved to another and lifted. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at one point of the view, then the main looper idled. */
    public static void touch(View view, float x, float y) {
        AppHarness.touch(view, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap in the middle of a child of the view. */
    public static void touchChild(android.view.ViewGroup parent, int index) {
        View child = parent.getChildAt(index);
        touch(parent, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
    }
}
