/*
 * Checks both share routes the drawer offers. setUp starts the cloud and the Android side before
 * each test, and each test launches MainActivity itself. sendSheet opens the nav_send dialog and
 * taps one of its targets. Started intents are read from Robolectric's shadows instead of being
 * run, so the tests assert on each intent's action, type, package and extras.
 */
package net.obdatix.obdatix.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.util.WechatShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Sharing the app: the system share sheet (drawer nav_share) and the "send" sheet (nav_send). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The shared text of the first two tests must contain this link; the Facebook test checks the
     * id parameter of its own link instead.
     */
    private static final String APP_LINK = "http://lights.example/upgrade/dlhome.php";
    private final AppHarness harness = new AppHarness();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        harness.startCloud();
        AppHarness.androidStart();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Opens the send sheet from the drawer and taps the chosen target in the newest dialog. main
     * must already be launched.
     */
    private void sendSheet(int item) {
        AppHarness.drawer(main, R.id.nav_send);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    @Test
    public void drawerShareOffersTheAppLinkToTheSystemSheet() throws Exception {
        main = AppHarness.launch().get();
        AppHarness.drawer(main, R.id.nav_share);
        // The share item wraps an ACTION_SEND text intent in a chooser, so the inner intent is
        // read from EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(APP_LINK));
    }

    @Test
    public void sendSheetSharesTheLinkToWechat() throws Exception {
        // The phone has the messenger WechatShareManager aims at, taking shared text.
        Field pkg = WechatShareManager.class.getDeclaredField("WECHAT_PACKAGE");
        // The package name is read from the private constant by reflection, so the test follows
        // whatever package WechatShareManager targets.
        pkg.setAccessible(true);
        ComponentName messenger = new ComponentName((String) pkg.get(null), "test.ShareActivity");
        shadowOf(AppHarness.app().getPackageManager()).addActivityIfNotPresent(messenger);
        // The filter lets an ACTION_SEND text/plain intent resolve to the added activity in
        // Robolectric's package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(AppHarness.app().getPackageManager()).addIntentFilterForActivity(messenger, filter);

        main = AppHarness.launch().get();
        sendSheet(R.id.wchat_social);
        // This intent is read from the application's shadow, not from main's.
        Intent shared = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(messenger.getPackageName(), shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(APP_LINK));
    }

    @Test
    public void sendSheetSharesThroughTheFacebookDialog() throws Exception {
        main = AppHarness.launch().get();
        sendSheet(R.id.facebook_social);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        // The feed arguments come as nested bundles: METHOD_ARGS, then params, then the link
        // string, whose id query parameter must be com.example.lights.
        Bundle feed = started.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        Uri link = Uri.parse(feed.getBundle("params").getString("link"));
        assertEquals("com.example.lights", link.getQueryParameter("id"));
    }
}
