/*
 * Passes cmd 25 reply strings to BulbStateUtil.updateBulbState with a fresh MyBulb and checks the
 * status text and the power flag. Type 1 carries the r, g, b, w and m channels. Type 2 carries a
 * flow index, where 100 reads as off and 101 as on. Type 3 reads as a custom flow with no further
 * keys. A plain Application is configured, so the app's own start-up never runs.
 */
package net.obdatix.obdatix.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.MyBulb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cmd 25 state reply turned into the text and power flag of a home list row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BulbStateUtilTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private MyBulb parse(String reply) {
        // A new bulb for each reply keeps values from one parse out of the next assertion.
        MyBulb bulb = new MyBulb();
        BulbStateUtil.updateBulbState(bulb, reply, context);
        return bulb;
    }

    @Test
    public void colourAndWhiteStates() {
        // With every channel at zero the row reads off and power is 0.
        MyBulb off = parse("{\"res\":0,\"cmd\":25,\"type\":1,\"r\":0,\"g\":0,\"b\":0,\"w\":0,\"m\":0}");
        assertEquals(context.getString(R.string.off), off.getStat());
        assertEquals(0, off.getPower());

        MyBulb colour = parse("{\"res\":0,\"cmd\":25,\"type\":1,\"r\":5000,\"g\":2500,\"b\":0,\"w\":0,\"m\":0}");
        // The expected text shows 5000 as 255 and 2500 as 127. The displayed value is scaled to
        // the 0-255 range, and the half at 2500 is rounded down.
        assertEquals(context.getString(R.string.color) + "  R:255  G:127  B:0", colour.getStat());
        assertEquals(1, colour.getPower());

        MyBulb white = parse("{\"res\":0,\"cmd\":25,\"type\":1,\"r\":0,\"g\":0,\"b\":0,\"w\":2000,\"m\":2000}");
        // Equal w and m of 2000 are expected to read as 4205K, with white text only and no RGB
        // part.
        assertEquals(context.getString(R.string.white) + ":4205K", white.getStat());
        assertEquals(1, white.getPower());
    }

    @Test
    public void presetAndCustomFlowStates() {
        // An index in the preset range maps to its own flow string; index 3 gives flow_3.
        assertEquals(context.getString(R.string.flow_3), parse("{\"res\":0,\"cmd\":25,\"type\":2,\"index\":3}").getStat());

        MyBulb off = parse("{\"res\":0,\"cmd\":25,\"type\":2,\"index\":100}");
        assertEquals(context.getString(R.string.off), off.getStat());
        assertEquals(0, off.getPower());

        MyBulb on = parse("{\"res\":0,\"cmd\":25,\"type\":2,\"index\":101}");
        assertEquals(context.getString(R.string.on), on.getStat());
        assertEquals(1, on.getPower());

        assertEquals(context.getString(R.string.custom_flow), parse("{\"res\":0,\"cmd\":25,\"type\":3}").getStat());
    }
}
