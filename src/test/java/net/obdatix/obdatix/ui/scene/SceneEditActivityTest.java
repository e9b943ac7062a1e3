/*
 * Opens SceneEditActivity the way the scenes tab does and checks what saving does. setUp resets
 * DBManager's singleton and stores two scenes for one user. It also puts those same scene objects
 * and three bulbs into the application for the editor to read. open starts the editor from a plain
 * caller activity, takes the intent-for-result from the caller's shadow and builds the editor from
 * it. One test checks that the edited DBScene changes both in memory and in the database; the
 * other checks that an empty or duplicate name changes neither.
 */
package net.obdatix.obdatix.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.database.DBScene;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.SceneBulb;
import net.obdatix.obdatix.ui.about.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Editing a scene as the scenes tab opens it: the scenes and bulbs come through HiBulbApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SceneEditActivityTest.App.class)
public class SceneEditActivityTest {

    /** The app without its SDK start-up (crash reporting, push), which would reach for the network. */
    public static class App extends HiBulbApplication {
        /**
         * super.onCreate is not called, so none of HiBulbApplication's own onCreate runs. The
         * tests set the scenes and bulbs themselves.
         */
        @Override
        public void onCreate() {
        }
    }

    private static final String USER = "a@b.example";
    /**
     * open checks that the editor is started for a result with exactly this request code.
     */
    private static final int SCENE_REQUEST_CODE = 24;

    private HiBulbApplication app;
    private DBManager dbManager;
    private DBScene scene;

    /**
     * Sets only an id and a name, which is enough for the editor to label its rows, since the test
     * compares adapter items with these names.
     */
    private static MyBulb bulb(String id, String name) {
        MyBulb bulb = new MyBulb();
        bulb.setDevice_id(id);
        bulb.setDevice_name(name);
        return bulb;
    }

    @Before
    public void setUp() throws Exception {
        // DBManager keeps the first context it is given; each test has a new application.
        Field instance = DBManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance call build a manager on this
        // test's application.
        instance.set(null, null);
        app = (HiBulbApplication) RuntimeEnvironment.getApplication();
        dbManager = DBManager.getInstance(app);

        scene = new DBScene();
        scene.setScene_id("scene_1");
        scene.setScene_name("Morning");
        scene.setUser(USER);
        List<SceneBulb> members = new ArrayList<>();
        // Desk is the only member and its x is 120; the first test checks that this value survives
        // the edit.
        members.add(new SceneBulb("STUB_LED_000001", "Desk", 120, 80, 0xff0000, 0));
        scene.setDevicelist(members);
        dbManager.insertScene(scene);
        DBScene other = new DBScene();
        other.setScene_id("scene_2");
        other.setScene_name("Night");
        other.setUser(USER);
        // Night has no members; it exists so that its name counts as taken in the refusal test.
        other.setDevicelist(new ArrayList<SceneBulb>());
        dbManager.insertScene(other);

        // What BulbSceneFragment puts there before it starts the editor.
        List<DBScene> scenes = new ArrayList<>();
        scenes.add(scene);
        scenes.add(other);
        // The editor gets only the scene id, so it finds the scene among these objects; the first
        // test later checks with assertSame that the same instance is edited.
        app.setScenes(scenes);
        List<MyBulb> bulbs = new ArrayList<>();
        bulbs.add(bulb("STUB_LED_000001", "Desk"));
        bulbs.add(bulb("STUB_LED_000002", "Lamp"));
        // The switch is included so the test can see that the editor leaves it out of its list.
        bulbs.add(bulb("STUB_SWITCH_000003", "Plug"));
        app.setMyBulbs(bulbs);
    }

    /** Starts the editor from an activity, as the scenes tab does with its MainActivity. */
    private SceneEditActivity open(Activity caller) {
        // start only records the launch on the caller; nothing of the editor runs until it is
        // built from the recorded intent.
        SceneEditActivity.start(caller, "scene_1", SCENE_REQUEST_CODE);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SCENE_REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(SceneEditActivity.class, started.intent).setup().get();
    }

    @Test
    public void renamesTheSceneWithTwoBulbsInPlaceAndInTheDatabase() {
        // An AboutActivity serves as the caller, since open needs only an Activity to start from.
        Activity caller = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SceneEditActivity activity = open(caller);
        EditText name = activity.findViewById(R.id.et_scene_name);
        ListView bulbs = activity.findViewById(R.id.lv_scene_bulbs);

        // The colour bulbs are offered (not the switch, as in addScene); the scene's member is checked.
        assertEquals("Morning", name.getText().toString());
        // Three bulbs give two rows, Desk and Lamp; Plug is left out.
        assertEquals(2, bulbs.getAdapter().getCount());
        assertEquals("Desk", bulbs.getAdapter().getItem(0));
        assertEquals("Lamp", bulbs.getAdapter().getItem(1));
        assertTrue(bulbs.isItemChecked(0));
        assertFalse(bulbs.isItemChecked(1));

        name.setText("Evening");
        // Checking row 1 adds Lamp, so the saved member list should read Desk, then Lamp.
        bulbs.setItemChecked(1, true);
        activity.findViewById(R.id.btn_scene_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The tab redraws from the same DBScene object.
        assertSame(scene, app.getScenes().get(0));
        assertEquals("Evening", scene.getScene_name());
        assertEquals(2, scene.getDevicelist().size());
        // The bulb that stayed keeps its place and colour; the new one starts unplaced.
        assertEquals(120f, scene.getDevicelist().get(0).getX(), 0f);
        assertEquals("STUB_LED_000002", scene.getDevicelist().get(1).getDevice_id());
        assertEquals(-100f, scene.getDevicelist().get(1).getX(), 0f);

        DBScene saved = null;
        // querySceneListByUser returns both scenes, so the stored copy is picked by its id.
        for (DBScene s : dbManager.querySceneListByUser(USER)) {
            if (s.getScene_id().equals("scene_1")) {
                saved = s;
            }
        }
        assertEquals("Evening", saved.getScene_name());
        assertEquals(2, saved.getDevicelist().size());
        assertEquals("STUB_LED_000001", saved.getDevicelist().get(0).getDevice_id());
        assertEquals("Lamp", saved.getDevicelist().get(1).getDevice_name());
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() {
        Activity caller = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SceneEditActivity activity = open(caller);
        EditText name = activity.findViewById(R.id.et_scene_name);

        // Empty text sets empty_name as the field's error; Night, the other scene's name, sets
        // repeat_name.
        name.setText("");
        activity.findViewById(R.id.btn_scene_save).performClick();
        assertEquals(activity.getString(R.string.empty_name), name.getError().toString());
        name.setText("Night");
        activity.findViewById(R.id.btn_scene_save).performClick();
        assertEquals(activity.getString(R.string.repeat_name), name.getError().toString());

        // Neither refused save finishes the screen or changes the name, whether in memory or in
        // the database.
        assertFalse(activity.isFinishing());
        assertEquals("Morning", scene.getScene_name());
        assertEquals("Morning", dbManager.querySceneListByUser(USER).get(0).getScene_name());
    }
}
