package net.obdatix.obdatix.ui.device.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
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
        DBManager.getInstance(AppHarness.app()).insertUser(
                new Account(null, EMAIL, PASSWORD, null, null, "0", true));
        AppHarness.wifi(AppHarness.HOME_SSID);
        AppHarness.androidStart();
        mainController = AppHarness.launch();
        main = mainController.get();
        HiBulbApplication app = (HiBulbApplication) main.getApplication();
        assertTrue(AppHarness.await(() -> app.isLogin() && AppHarness.homeRows(main).size() == rows, 15000));
        return this;
    }

    /** Drawer "manage devices"; waits until every LAN row shows the version its cmd 4 reply gave. */
    public BulbManagerActivity openManager() throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_managerdevice));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(BulbManagerActivity.class.getName(), intent.getComponent().getClassName());
        mainController.pause().stop();  // as Android does: home's state poll stops
        manager = Robolectric.buildActivity(BulbManagerActivity.class, parcelled(intent)).setup().get();
        AppHarness.await(() -> false, 300);
        return manager;
    }

    /** The manager's rows, each as its texts. */
    public List<String> rows() {
        RecyclerView list = manager.findViewById(R.id.manager_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(AppHarness.texts(list.getChildAt(i)));
        return rows;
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
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), parcelled(intent)).setup().get();
    }

    /** The intent as the started activity gets it on a phone: its extras are copies. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
