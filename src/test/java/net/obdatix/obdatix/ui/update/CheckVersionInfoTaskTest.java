package net.obdatix.obdatix.ui.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;
import net.obdatix.obdatix.util.BuglyFileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import cloud.CloudStandIn;

/**
 * App update against the cloud stand-in, whose HTTPS on 127.0.0.1:443 answers for the app's fixed
 * https://updates.example/... (the build's hosts file and trust store).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionInfoTaskTest {

    private final AppHarness harness = new AppHarness();

    @Before
    public void setUp() throws Exception {
        harness.startCloud();
        harness.cloud.startHttps(443, CloudStandIn.DEFAULT_KEYSTORE);
        AppHarness.androidStart();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    private List<String> versionRequests() {
        return harness.cloud.requests().stream().filter(r -> r.startsWith("/upgrade/app.php")).collect(Collectors.toList());
    }

    /** Waits for the update sheet. */
    private Dialog awaitSheet() throws Exception {
        assertTrue(AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startFindsANewerVersionAndHandsItsApkToTheInstaller() throws Exception {
        harness.cloud.appVersion = "1.6.6";
        // On a phone the app's external files dir lies in external storage; Robolectric keeps them apart.
        File files = AppHarness.app().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(files.toPath().getParent().getParent().getParent());
        MainActivity main = AppHarness.launch().get();
        awaitSheet().findViewById(R.id.bt_update).performClick();
        assertEquals(main.getString(R.string.update_tip), ShadowToast.getTextOfLatestToast());

        // (The Facebook SDK starts a Play services intent of its own too.)
        Intent download;
        do download = shadowOf(AppHarness.app()).getNextStartedService();
        while (download != null && download.getComponent() == null);
        assertEquals(DownloadApkService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadApkService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        assertTrue(AppHarness.await(() -> (install[0] = shadowOf(AppHarness.app()).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer reads the apk through the app's file provider.
        Robolectric.buildContentProvider(BuglyFileProvider.class).create(AppHarness.app().getPackageManager()
                .resolveContentProvider(install[0].getData().getAuthority(), 0));
        // (Left open: closing a ParcelFileDescriptor needs --add-opens java.base/java.io on Java 17.)
        InputStream in = AppHarness.app().getContentResolver().openInputStream(install[0].getData());
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) apk.write(buf, 0, n);
        assertArrayEquals(harness.cloud.apk, apk.toByteArray());
    }

    @Test
    public void drawerCheckWithTheSameVersionSaysUpToDate() throws Exception {
        MainActivity main = AppHarness.launch().get();
        String upToDate = main.getString(R.string.update_already_new);
        // The check at start says it first.
        assertTrue(AppHarness.await(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowToast.reset();
        AppHarness.drawer(main, R.id.nav_update);
        assertTrue(AppHarness.await(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(2, versionRequests().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    /** Cancel on the sheet stops the check at start ("ISCHECK"); the drawer still checks. */
    @Test
    public void cancelledUpdateIsNotAskedAgainAtStart() throws Exception {
        harness.cloud.appVersion = "1.6.6";
        ActivityController<MainActivity> first = AppHarness.launch();
        awaitSheet().findViewById(R.id.bt_cancel).performClick();
        assertFalse(AppHarness.app().getSharedPreferences("checkVersion", Context.MODE_PRIVATE).getBoolean("ISCHECK", true));
        first.pause().stop().destroy();

        MainActivity main = AppHarness.launch().get();
        AppHarness.drawer(main, R.id.nav_update);
        Dialog sheet = awaitSheet();
        assertNotNull(sheet.findViewById(R.id.bt_update));
        // Tasks run one after another: the start's check, had it asked, came before the drawer's.
        assertEquals(2, versionRequests().size());
    }
}
