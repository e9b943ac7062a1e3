package net.obdatix.obdatix.ui.device.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cloud.CloudStandIn;

/**
 * The drawer's "manage devices" as the user reaches it: an account logged in at start (stored in
 * the app's database as the login screen leaves it), home lists the devices, then the drawer item.
 */
public class ManagerScreen {

    public static final String EMAIL = "owner@home.example";
    public static final String PASSWORD = "secret1";

    public final AppHarness harness = new AppHarness();
    public CloudStandIn cloud;
    public ActivityController<MainActivity> mainController;
    public MainActivity main;
    public BulbManagerActivity manager;

    /** The cloud stand-in with the account; add devices to it and start bulbs before launch(). */
    public ManagerScreen cloud() throws Exception {
        cloud = harness.startCloud().cloud;
        cloud.addAccount(EMAIL, PASSWORD);
        return this;
    }

    /** Starts the app logged in and waits until home lists this many devices. */
    public ManagerScreen launch(int rows) throws Exception {
        AppHarness.storedLogin(EMAIL, PASSWORD);
        mainController = AppHarness.launchOnWifi();
        main = mainController.get();
        HiBulbApplication app = (HiBulbApplication) main.getApplication();
        assertTrue(AppHarness.await(() -> app.isLogin() && AppHarness.homeRows(main).size() == rows, 15000));
        return this;
    }

    /** Drawer "manage devices"; waits until every LAN row shows the version its cmd 4 reply gave. */
    public BulbManagerActivity openManager() throws Exception {
        AppHarness.drawer(main, R.id.nav_managerdevice);
        Intent intent = AppHarness.started(main);
        assertEquals(BulbManagerActivity.class.getName(), intent.getComponent().getClassName());
        mainController.pause().stop();  // as Android does: home's state poll stops
        manager = Robolectric.buildActivity(BulbManagerActivity.class, intent).setup().get();
        AppHarness.await(() -> false, 300);
        return manager;
    }

    /** The manager's rows, each as its texts. */
    public List<String> rows() {
        return AppHarness.rows(manager.findViewById(R.id.manager_list));
    }

    /** Taps the manager row of this device name and returns the sheet it opens. */
    public Dialog sheet(String name) throws Exception {
        AppHarness.await(() -> false, 50);  // a sheet closed before is gone
        RecyclerView list = manager.findViewById(R.id.manager_list);
        rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                AppHarness.await(() -> false, 100);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** Taps an item of the sheet; returns the activity it started, built, or null. */
    public Activity item(Dialog sheet, int id) throws Exception {
        View item = sheet.findViewById(id);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        AppHarness.await(() -> false, 100);
        Intent intent = shadowOf(manager).getNextStartedActivity();
        if (intent == null) return null;
        return (Activity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), AppHarness.parcelled(intent)).setup().get();
    }
}
