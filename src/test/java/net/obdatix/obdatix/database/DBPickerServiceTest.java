package net.obdatix.obdatix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The preset colour slots, as the colour and sun pages seed, save and recall them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBPickerServiceTest {

    @Test
    public void aSlotIsSeededSavedAndRecalledById() {
        Context context = RuntimeEnvironment.getApplication();
        DBPickerService service = new DBPickerService(context);
        MyColorSQLiteOpenHelper helper = new MyColorSQLiteOpenHelper(context);

        // The pages seed their slots only when the check says the row is missing.
        assertFalse(service.checkColumnExists(helper.getWritableDatabase(), "COLORPICKER", 1));
        assertNull(service.query(1));
        service.insert(new DBPicker(1, "one", 0, 115, 250, 100));
        service.insert(new DBPicker(2, "two", 255, 160, 0, 100));
        assertTrue(service.checkColumnExists(helper.getWritableDatabase(), "COLORPICKER", 1));

        // A long press saves the picker's colour into the slot.
        service.update(new DBPicker(1, "one", 10, 20, 30, 45));
        DBPicker slot = service.query(1);
        assertEquals(Integer.valueOf(1), slot.getId());
        assertEquals(10, (int) slot.getRed());
        assertEquals(20, (int) slot.getGreen());
        assertEquals(30, (int) slot.getBlue());
        assertEquals("45", slot.getWhite().toString());
        assertEquals(160, (int) service.query(2).getGreen());
    }
}
