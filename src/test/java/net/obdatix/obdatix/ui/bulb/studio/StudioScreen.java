package net.obdatix.obdatix.ui.bulb.studio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.more.MoreActivity;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import bulb.BulbStandIn;

/** Opens the colour bulb's control screen the way the user does: the home row of an LED stand-in. */
public class StudioScreen {

    public final AppHarness harness = new AppHarness();
    public BulbStandIn led;
    public MainActivity main;
    public ActivityController<BulbStudioActivity> controller;
    public BulbStudioActivity studio;

    public StudioScreen open() throws Exception {
        harness.startCloud();
        for (int i = 0; led == null; i++) {
            try {
                led = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
            } catch (BindException e) {
                // The last test's device may still be letting go of its port.
                if (i == 20) throw e;
                Thread.sleep(100);
            }
        }
        main = AppHarness.launchOnWifi().get();
        assertTrue(AppHarness.await(() -> AppHarness.homeRows(main).size() == 1, 10000));
        return reopen();
    }

    /** Ends the test: the screens still open are closed, then the stand-ins and the app's singletons. */
    public void close(ActivityController<?>... others) {
        try {
            for (ActivityController<?> c : others) if (c != null) c.pause().stop().destroy();
            if (controller != null) controller.pause().stop().destroy();
        } finally {
            harness.stop();
        }
    }

    /** Taps the device's home row and builds the screen it starts. */
    public StudioScreen reopen() {
        ExpandableListView list = main.findViewById(R.id.ev_bulbs);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        controller = Robolectric.buildActivity(BulbStudioActivity.class, AppHarness.started(main)).setup();
        studio = controller.get();
        idle(300);
        return this;
    }

    /** Whether the stand-in has received a command with this number since its last clearCommands. */
    public boolean got(int cmd) throws InterruptedException {
        return led.awaitCommand(cmd, 0) != null;
    }

    /** Taps the More tab, then its row with this label, and builds the MoreActivity that starts. */
    public ActivityController<MoreActivity> more(int label) {
        tab(4);
        RecyclerView rows = view(R.id.rv_more);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_more)).getText().toString().equals(studio.getString(label))) {
                row.performClick();
                ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class, AppHarness.started(studio)).setup();
                idle(300);
                return more;
            }
        }
        throw new AssertionError("no row " + studio.getString(label));
    }

    /** Android's part in binding: the service is created and its binder handed to whoever binds it. */
    public static <S extends Service> S bindable(Class<S> type) {
        S service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(AppHarness.app(), type);
        shadowOf(AppHarness.app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AppHarness.app(), type), service.onBind(intent));
        return service;
    }

    /** The user's answer to the permission request the activity made last. */
    public static void answerPermissions(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? 0 : -1);
        if (grant) shadowOf(AppHarness.app()).grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle(100);
    }

    /** A private field of the app's object. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    public <T extends View> T view(int id) {
        return studio.findViewById(id);
    }

    /** Taps the tab at this index, as a finger on its label does. */
    public void tab(int index) {
        TabLayout tabs = view(R.id.tl_bulb_console);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        idle(300);
    }

    /** Lets this much time pass, on the wall clock (the app's throttles read it) and the main looper's. */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static boolean await(Callable<Boolean> condition) throws Exception {
        return AppHarness.await(condition, 5000);
    }

    /** A finger on a ring view (colour or temperature wheel) at this angle, clockwise from 3 o'clock. */
    public static void touchRing(View ring, double degrees) {
        double r = ring.getWidth() / 2.0 * 0.8;
        AppHarness.touch(ring, (float) (ring.getWidth() / 2.0 + r * Math.cos(Math.toRadians(degrees))),
                (float) (ring.getHeight() / 2.0 + r * Math.sin(Math.toRadians(degrees))));
    }

    /** A finger drags the seek bar's thumb to this fraction of its track and lifts. */
    public static void slide(SeekBar bar, double fraction) {
        float x = (float) (bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 1, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 1, y, 0);
        bar.dispatchTouchEvent(down);
        bar.dispatchTouchEvent(move);
        bar.dispatchTouchEvent(up);
    }
}
