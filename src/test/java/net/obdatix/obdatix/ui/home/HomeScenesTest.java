/*
 * Covers MainActivity's scenes tab, where scenes are stored per user through DBManager and their
 * power icon switches the member bulbs. createSwitchRenameEditDelete runs one ordered scenario. It
 * stores each bulb's last colour through DBLightStateService and creates Evening with two bulbs.
 * It then switches Evening on and off, renames it, edits it in SceneEditActivity with the result
 * fed back, and deletes it. The second test starts without a running cloud, so login fails; a
 * stored scene can still be deleted but renaming is refused. Row text and the stored scene names
 * are checked after each step.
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

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.ui.launch.MainActivity;
import net.obdatix.obdatix.ui.scene.SceneEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bulb.BulbStandIn;
import cloud.CloudStandIn;

/** The scenes tab; scenes are kept in the app's database, their bulbs switched as one. */
@RunWith(RobolectricTestRunner.class)
public class HomeScenesTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void createSwitchRenameEditDelete() throws Exception {
        CloudStandIn cloud = harness.startCloud().cloud;
        AppHarness.storedLogin(cloud.addAccount(EMAIL, PASSWORD));
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        BulbStandIn lamp = new BulbStandIn("LED", "127.0.0.3").name("Lamp").start();
        for (BulbStandIn b : Arrays.asList(desk, lamp)) cloud.addDevice(EMAIL, b.id, b.key, b.name, b.address);
        // each bulb's last colour, as the control screens store it
        DBLightStateService lightStates = new DBLightStateService(AppHarness.app());
        // Desk's stored colour has only its first channel set and Lamp's only its third. The on
        // step tells them apart by each bulb's r and b.
        lightStates.insert(new DBLightState(desk.id, desk.name, CMD.cmd_rgb(255, 0, 0, 0, 0)));
        lightStates.insert(new DBLightState(lamp.id, lamp.name, CMD.cmd_rgb(0, 0, 255, 0, 0)));
        MainActivity activity = AppHarness.launchOnWifi().get();
        HiBulbApplication app = (HiBulbApplication) activity.getApplication();
        assertTrue(AppHarness.await(app::isLogin, 10000));
        int asked = deviceLists(cloud);
        ((ViewPager) activity.findViewById(R.id.main_vp_show)).setCurrentItem(2);
        // The scenes tab must ask the cloud for the account's devices once more. A further second
        // then passes before the scene is created.
        assertTrue(AppHarness.await(() -> deviceLists(cloud) > asked, 5000));
        AppHarness.await(() -> false, 1000);

        // created from the "+" popup with two bulbs
        plus(activity, R.id.tv_popup_add_scene);
        // enter gives the scene its name, then tick picks its bulbs from the following dialog.
        enter("Evening");
        tick("Desk", "Lamp");
        assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_scenes).equals(list("Evening | 2")), 5000));
        // The scene must also be stored under EMAIL in the database, not only shown.
        assertEquals(list("Evening"), sceneNames());

        // on (each member its own last colour), then off
        row(activity, R.id.ev_scenes, "Evening").findViewById(R.id.iv_scene_bulb_power).performClick();
        // Switching on sends each member its own stored colour: Desk gets r but no b, and Lamp
        // gets b but no r.
        assertTrue(AppHarness.await(() -> desk.r > 0 && desk.b == 0 && lamp.b > 0 && lamp.r == 0, 10000));
        row(activity, R.id.ev_scenes, "Evening").findViewById(R.id.iv_scene_bulb_power).performClick();
        assertTrue(AppHarness.await(() -> desk.power == 0 && lamp.power == 0, 10000));

        // renamed from its sheet
        sheet(activity, R.id.ev_scenes, "Evening", R.id.rl_scene_rename);
        enter("Night");
        assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_scenes).equals(list("Night | 2")), 5000));
        assertEquals(list("Night"), sceneNames());

        // edited from its row: Lamp taken out; the result reloads the tab
        row(activity, R.id.ev_scenes, "Night").performClick();
        // The row starts SceneEditActivity for a result, and the editor is built from that same
        // intent.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(SceneEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_scene_name)).setText("Late");
        ((ListView) editor.findViewById(R.id.lv_scene_bulbs)).setItemChecked(1, false);
        editor.findViewById(R.id.btn_scene_save).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not pass the result back by itself. Handing the editor's result code
        // and intent to MainActivity is what makes the tab reload.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_scenes).equals(list("Late | 1")), 5000));
        assertEquals(list("Late"), sceneNames());

        // deleted from its sheet
        sheet(activity, R.id.ev_scenes, "Late", R.id.tv_scenedelete);
        assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_scenes).isEmpty(), 5000));
        assertEquals(list(), sceneNames());
    }

    @Test
    public void withTheLoginFailedAStoredSceneCanBeDeletedButNotRenamed() throws Exception {
        // stored account and scene; no cloud, so the start's login fails
        AppHarness.storedLogin(new CloudStandIn().addAccount(EMAIL, PASSWORD));
        // The scene is written straight to the database with an empty device list, so its row
        // shows no count.
        DBScene stored = new DBScene();
        stored.setScene_id("scene_1");
        stored.setScene_name("Evening");
        stored.setUser(EMAIL);
        stored.setDevicelist(new ArrayList<>());
        DBManager.getInstance(AppHarness.app()).insertScene(stored);
        MainActivity activity = AppHarness.launchOnWifi().get();
        ((ViewPager) activity.findViewById(R.id.main_vp_show)).setCurrentItem(2);
        assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_scenes).equals(list("Evening")), 5000));

        sheet(activity, R.id.ev_scenes, "Evening", R.id.rl_scene_rename);
        // Rename is refused without a login and shows the no-login toast.
        assertEquals(activity.getString(R.string.nologin), ShadowToast.getTextOfLatestToast());
        sheet(activity, R.id.ev_scenes, "Evening", R.id.tv_scenedelete);
        // Delete works without a login and removes both the row and the stored scene.
        assertTrue(AppHarness.await(() -> rows(activity, R.id.ev_scenes).isEmpty(), 5000));
        assertEquals(list(), sceneNames());
    }

    /** How often the cloud was asked for the account's devices. */
    private static int deviceLists(CloudStandIn cloud) {
        // Counts every recorded request naming device_list_led.php, including those made at
        // start-up.
        int n = 0;
        for (String request : cloud.requests()) if (request.contains("device_list_led.php")) n++;
        return n;
    }

    private static List<String> sceneNames() {
        List<String> names = new ArrayList<>();
        // Lists the names of the scenes stored for EMAIL, in the order the query returns them.
        for (DBScene scene : DBManager.getInstance(AppHarness.app()).querySceneListByUser(EMAIL)) names.add(scene.getScene_name());
        return names;
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
