/*
 * Checks VersionCompare.compare on three pairs: parts compare as numbers, a missing part is lower,
 * and a leading "v" is ignored.
 */
package net.obdatix.obdatix.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rule that decides whether a firmware update is offered (BulbManagerDialogPresenter). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionCompareTest {

    @Test
    public void comparesEachDottedPartAsANumber() {
        // 10 beats 9 as a number, although "1" sorts before "9" as text.
        assertEquals(1, VersionCompare.compare("1.10.0", "1.9.9"));
        assertEquals(-1, VersionCompare.compare("1.2", "1.2.1"));
        assertEquals(0, VersionCompare.compare("v1.6.5", "1.6.5"));
    }
}
