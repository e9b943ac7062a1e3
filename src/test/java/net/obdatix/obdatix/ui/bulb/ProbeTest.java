package net.obdatix.obdatix.ui.bulb;

import net.obdatix.obdatix.AppHarness;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProbeTest {
    StudioScreen s = new StudioScreen();
    @After public void tearDown() { s.harness.stop(); }
    @Test public void probe() throws Exception {
        s.open();
        System.out.println("TEXTS " + AppHarness.texts(s.studio.getWindow().getDecorView()));
    }
}
