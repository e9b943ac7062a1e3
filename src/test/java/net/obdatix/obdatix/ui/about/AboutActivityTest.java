/*
 * Opens About from the main screen's drawer and checks that the started screen shows the installed
 * version and the About title. Robolectric records the start instead of running it, so the test
 * rebuilds AboutActivity from the recorded intent.
 */
package net.obdatix.obdatix.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void drawerAboutShowsTheAppVersion() throws Exception {
        harness.startCloud();
        AppHarness.androidStart();
        MainActivity main = AppHarness.launch().get();
        AppHarness.drawer(main, R.id.nav_about);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The expected version is read from the package manager rather than written into the test.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        String shown = ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString();
        // The shown text is the failure message, so a mismatch reports what was on screen.
        assertTrue(shown, shown.endsWith(" v" + version));
        assertEquals(main.getString(R.string.about), ((TextView) about.findViewById(R.id.tv_sub_title)).getText().toString());
    }
}
