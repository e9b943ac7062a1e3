/*
 * Checks what DBManager writes to the "hibulb" database by storing each kind of record and reading
 * it back through the same manager: bulbs per user, scenes with their placed bulbs, custom lights
 * with their colour slots, tab positions, per-device configs and accounts. Most tests then update
 * and delete the record and read again, so each save, update and delete path is run against what a
 * later query returns. Two tests need no database at all: one sends a scene through a Parcel
 * inside a BulbItem, the other sorts scene bulbs by index.
 */
package net.obdatix.obdatix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.Config;
import net.obdatix.obdatix.model.CustomLight;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.SceneBulb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app stores in the "hibulb" database, written and read back through DBManager. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DBManagerTest {

    private static final String USER = "a@b.example";

    private DBManager manager;

    @Before
    public void setUp() {
        // Built with the constructor rather than DBManager.getInstance, so no static instance is
        // carried from one test to the next.
        manager = new DBManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Every field gets a distinct value that is not its default (motor 1, shake 2, spray 3, heat
     * 4, temp 25, both flags true), so a column read back into the wrong field shows up; the id is
     * null so the store assigns it, and the key is built from the device id so each bulb's key
     * differs.
     */
    private static MyBulb bulb(String deviceId, String name) {
        return new MyBulb(null, USER, deviceId, name, "192.168.1.20", "192.168.1.21", "Off", 0,
                1, 2, 3, 4, 25, true, true, "key-" + deviceId, 1, 1, "1.2.3");
    }

    @Test
    public void bulbsAreStoredPerUserAndReadBackWithEveryField() {
        // Saved first, under its own user, so the later saves for USER must leave it in place.
        MyBulb other = bulb("AA01_LED_X", "other user's");
        other.setUser("c@d.example");
        manager.updateMyBulbList(Arrays.asList(other), "c@d.example");
        manager.updateMyBulbList(Arrays.asList(bulb("AA02_LED_X", "Desk"), bulb("AA03_WIND_X", "Fan")), USER);

        // The two bulbs come back in the order they were saved, Desk first.
        List<MyBulb> read = manager.readMyBulb(USER);
        assertEquals(2, read.size());
        MyBulb desk = read.get(0);
        // Filled in by the store on insert, since bulb() passes null.
        assertNotNull(desk.getId());
        assertEquals("AA02_LED_X", desk.getDevice_id());
        assertEquals("Desk", desk.getDevice_name());
        assertEquals("192.168.1.20", desk.getHost_ip());
        assertEquals("192.168.1.21", desk.getSta_ip());
        assertEquals("Off", desk.getStat());
        assertEquals(1, desk.getMotor());
        assertEquals(2, desk.getShake());
        assertEquals(3, desk.getSpray());
        assertEquals(4, desk.getHeat());
        assertEquals(25, desk.getTemp());
        assertTrue(desk.getLan());
        assertTrue(desk.getWan());
        assertEquals("key-AA02_LED_X", desk.getDevice_key());
        assertEquals(1, desk.getDevice_stat());
        assertEquals(1, desk.getRemote_control());
        assertEquals("1.2.3", desk.getVersion());

        // Saving the list again replaces this user's bulbs and leaves the other user's alone.
        manager.updateMyBulbList(Arrays.asList(bulb("AA04_LED_X", "Hall")), USER);
        assertEquals(1, manager.queryMyBulbList(USER).size());
        assertEquals("AA04_LED_X", manager.queryMyBulbList(USER).get(0).getDevice_id());
        assertEquals(1, manager.queryMyBulbList("c@d.example").size());

        // This copy carries the id the store assigned, which updateMyBulb and deleteMyBulb are
        // given to find the row.
        MyBulb hall = manager.queryMyBulbList(USER).get(0);
        hall.setDevice_name("Hallway");
        hall.setLan(false);
        manager.updateMyBulb(hall);
        assertEquals("Hallway", manager.queryMyBulbList(USER).get(0).getDevice_name());
        assertFalse(manager.queryMyBulbList(USER).get(0).getLan());

        manager.deleteMyBulb(hall);
        assertTrue(manager.queryMyBulbList(USER).isEmpty());
    }

    @Test
    public void sceneKeepsItsBulbsAndTheirPlaces() {
        DBScene scene = new DBScene();
        scene.setScene_id("scene_1");
        scene.setScene_name("Evening");
        scene.setUser(USER);
        // Built at (-100, -100) with index 0, then moved; the second bulb keeps its built position
        // and gets index 1.
        SceneBulb placed = new SceneBulb("AA02_LED_X", "Desk", -100, -100, 0, 0);
        placed.setX(12.5f);
        placed.setY(40f);
        scene.setDevicelist(new ArrayList<>(Arrays.asList(placed,
                new SceneBulb("AA03_LED_X", "Lamp", -100, -100, 0, 1))));
        manager.insertScene(scene);

        List<DBScene> scenes = manager.querySceneListByUser(USER);
        assertEquals(1, scenes.size());
        DBScene read = scenes.get(0);
        assertEquals("scene_1", read.getScene_id());
        assertEquals("Evening", read.getScene_name());
        assertEquals(2, read.getDevicelist().size());
        assertEquals("AA02_LED_X", read.getDevicelist().get(0).getDevice_id());
        assertEquals("Desk", read.getDevicelist().get(0).getDevice_name());
        assertEquals(12.5f, read.getDevicelist().get(0).getX(), 0f);
        assertEquals(40f, read.getDevicelist().get(0).getY(), 0f);
        // The unmoved bulb reads back with the x it was built with.
        assertEquals(-100f, read.getDevicelist().get(1).getX(), 0f);
        assertTrue(manager.querySceneListByUser("c@d.example").isEmpty());

        read.setScene_name("Night");
        manager.updateScene(read);
        assertEquals("Night", manager.querySceneListByUser(USER).get(0).getScene_name());

        manager.deleteScene(read);
        // querySceneList takes no user, so an empty result shows no scene is left for anyone.
        assertTrue(manager.querySceneList().isEmpty());
    }

    @Test
    public void sceneSurvivesParcellingInABulbItem() {
        // The BulbItem's first two fields are null; only the scene goes through writeToParcel and
        // CREATOR, as it would inside an intent extra.
        DBScene scene = new DBScene(7L, USER, "scene_2", "Morning",
                Arrays.asList(new SceneBulb("AA02_LED_X", "Desk", 5f, 6f, 0, 0)));
        Parcel parcel = Parcel.obtain();
        new BulbItem(null, null, scene).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        DBScene back = BulbItem.CREATOR.createFromParcel(parcel).getDbScene();
        parcel.recycle();

        assertEquals(Long.valueOf(7), back.getId());
        assertEquals("scene_2", back.getScene_id());
        assertEquals("Morning", back.getScene_name());
        assertEquals("AA02_LED_X", back.getDevicelist().get(0).getDevice_id());
        assertEquals(5f, back.getDevicelist().get(0).getX(), 0f);
    }

    @Test
    public void sceneBulbsSortByIndexSoTheLastTouchedComesLast() {
        SceneBulb a = new SceneBulb("A", "A", 0, 0, 0, 0);
        SceneBulb b = new SceneBulb("B", "B", 0, 0, 0, 1);
        List<SceneBulb> list = new ArrayList<>(Arrays.asList(a, b));
        // Worked through: the list starts [A(0), B(1)]; A becomes 2, so an ascending sort by index
        // gives [B(1), A(2)].
        a.setIndex(2);
        Collections.sort(list);
        assertEquals("B", list.get(0).getDevice_id());
        assertEquals("A", list.get(1).getDevice_id());
    }

    @Test
    public void customLightKeepsItsSlotsAndNewestComesFirst() {
        List<CustomLight> slots = new ArrayList<>();
        // One four-value slot and one three-value slot of -1s, so both constructors are read back.
        slots.add(new CustomLight(255, 116, 116, 100));
        slots.add(new CustomLight(-1, -1, -1));
        DBMyLight first = new DBMyLight(null, "light_1", "Party", 1, "/logo1.png", 0, 2, 50, slots);
        manager.insertMyLight(first);
        manager.insertMyLight(new DBMyLight(null, "light_2", "Flow", 2, null, 1, 0, 80,
                Arrays.asList(new CustomLight(3, 80, 5))));

        List<DBMyLight> lights = manager.queryMyLightList();
        assertEquals(2, lights.size());
        // light_2 was inserted second yet reads first: the list is newest first, so Party is at
        // index 1.
        assertEquals("light_2", lights.get(0).getLight_id());
        DBMyLight party = lights.get(1);
        assertEquals("Party", party.getLight_name());
        assertEquals(1, party.getLight_type());
        assertEquals(2, party.getMode());
        assertEquals(50, party.getSpeed());
        assertEquals(2, party.getData().size());
        CustomLight red = party.getData().get(0);
        assertEquals(255, red.getA());
        assertEquals(116, red.getB());
        assertEquals(116, red.getC());
        assertEquals(100, red.getD());
        assertEquals(-1, party.getData().get(1).getA());

        // The change is made inside the data list; updateMyLight must save the whole list for the
        // new value to come back.
        party.getData().get(0).setD(40);
        manager.updateMyLight(party);
        assertEquals(40, manager.queryMyLightList().get(1).getData().get(0).getD());

        manager.deleteMyLight(party);
        assertEquals(1, manager.queryMyLightList().size());
    }

    @Test
    public void tabPositionsKeepTheirIdsAndReadNewestIdFirst() {
        String[] keys = {"switch", "color", "sun", "mic", "mylight", "music", "camera", "flow", "shake"};
        for (int i = 0; i < keys.length; i++) {
            // Ids 0 to 8 in key order, so the newest row has id 8.
            manager.insertPosition(new Position((long) i, keys[i], "label " + keys[i]));
        }
        List<Position> positions = manager.queryPosition();
        assertEquals(9, positions.size());
        // The studio screens read row i as get(8 - i).
        for (int i = 0; i < keys.length; i++) {
            // Id 0 is read last, at index 8; id i is at index 8 - i.
            assertEquals(Long.valueOf(i), positions.get(8 - i).getId());
            assertEquals(keys[i], positions.get(8 - i).getDrawable());
        }

        // Index 6 holds id 2, the "sun" row.
        Position sun = positions.get(6);
        sun.setText("Sunlight");
        manager.updatePosition(sun);
        assertEquals("Sunlight", manager.queryPosition().get(6).getText());

        // A new Position with id 8 removes the row with id 8, so id 7 becomes the first read.
        manager.deletePosition(new Position(8L, "shake", "label shake"));
        assertEquals(Long.valueOf(7), manager.queryPosition().get(0).getId());
    }

    @Test
    public void configIsSavedAndLoadedByDeviceId() {
        // Nothing is saved for this device yet.
        assertNull(manager.queryConfig("AA02_LED_X"));
        manager.saveConfig(new Config("AA02_LED_X", 15, true, "2026-01-01 10:00:00", "Desk"));
        Config read = manager.queryConfig("AA02_LED_X");
        assertNotNull(read);
        assertEquals(15, read.getDelay_time());
        assertTrue(read.getDelay_on());
        assertEquals("Desk", read.getRename());

        // Saved again under the same device id; the query then returns the new values.
        manager.saveConfig(new Config("AA02_LED_X", 30, false, null, "Desk"));
        assertEquals(30, manager.queryConfig("AA02_LED_X").getDelay_time());
        assertFalse(manager.queryConfig("AA02_LED_X").getDelay_on());
    }

    @Test
    public void theLoggedInAccountIsTheOneFlaggedSo() {
        assertNull(manager.getAccount());
        // No login flag is set, so this account must not be the one returned.
        Account out = new Account();
        out.setEmail("old@b.example");
        manager.insertUser(out);
        Account in = new Account();
        in.setEmail(USER);
        in.setPassword("pw");
        in.setOpen_id("open-1");
        in.setToken("tok-1");
        in.setIsLogin(true);
        manager.insertUser(in);

        // The account flagged as logged in is returned, not the first one inserted.
        Account account = manager.getAccount();
        assertEquals(USER, account.getEmail());
        assertEquals("open-1", account.getOpen_id());
        assertEquals("tok-1", account.getToken());
        // Only one account is stored for USER.
        assertEquals(1, manager.queryUserList(USER).size());

        // Clearing the flag leaves no logged-in account, so getAccount gives null again.
        account.setIsLogin(false);
        manager.updateUser(account);
        assertNull(manager.getAccount());
    }
}
