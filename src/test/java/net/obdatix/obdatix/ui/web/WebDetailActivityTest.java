/*
 * Launches MainActivity with the cloud running, opens each help entry and checks the page it
 * starts. assertPage takes the last intent that main started and checks that it targets
 * WebDetailActivity in a different process from main. It then builds the page and compares its
 * title and the address its WebView loaded. drawerList answers the guide-or-video question with
 * position 0 for the guide or 1 for the video. guideSheet taps one button on the home guide sheet.
 * The zh-rCN test expects other video addresses for a phone set to Chinese (China).
 */
package net.obdatix.obdatix.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.ui.launch.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Help pages: every drawer entry and the home guide sheet open WebDetailActivity with a title and
 * an address. The pages run in a process of their own, where WebDetailActivity.onDestroy's System.exit(0)
 * ends that process alone; they are never destroyed here, as that would end the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest {

    /**
     * DOC is the path the guide pages share. Some of them load over https and others over http, so
     * each assertion adds its own scheme.
     */
    private static final String DOC = "lights.example/echo/doc/";
    private final AppHarness harness = new AppHarness();
    private MainActivity main;

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Every test calls this first; main stays null until it has run.
     */
    private void launch() throws Exception {
        harness.startCloud();
        AppHarness.androidStart();
        main = AppHarness.launch().get();
    }

    /** The page the app started last, opened as Android would: its process, its title and the address its WebView loaded. */
    private void assertPage(int title, String url) throws Exception {
        // getNextStartedActivity removes the intent it returns. Each assertPage call therefore
        // checks only the page started since the previous call.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), started.getComponent().getClassName());
        PackageManager packages = main.getPackageManager();
        // The process names come from the manifest through PackageManager, which is why the
        // activities themselves never need to run in separate processes here.
        assertNotEquals(packages.getActivityInfo(main.getComponentName(), 0).processName, packages.getActivityInfo(started.getComponent(), 0).processName);
        WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, started).setup().get();
        assertEquals(main.getString(title), ((TextView) page.findViewById(R.id.tv_sub_title)).getText().toString());
        WebView web = page.findViewById(R.id.wv_detail);
        // The address is trimmed before comparing, so whitespace around the loaded address does
        // not matter.
        assertEquals(url, shadowOf(web).getLastLoadedUrl().trim());
    }

    /** A drawer entry that asks "guide or video" first. */
    private void drawerList(int item, int choice) {
        AppHarness.drawer(main, item);
        // In the dialog, position 0 is the guide and position 1 is the video, as the tests below
        // use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    private void guideSheet(int item) {
        // home_guide opens the guide sheet, which is then the latest dialog whose buttons can be
        // tapped.
        main.findViewById(R.id.home_guide).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    @Test
    public void drawerHelpEntriesOpenTheirPages() throws Exception {
        launch();
        AppHarness.drawer(main, R.id.nav_help);
        assertPage(R.string.help, "https://lights.example/faq/");
        AppHarness.drawer(main, R.id.nav_assistant);
        assertPage(R.string.assistant, "https://" + DOC + "link_google.html");
        drawerList(R.id.nav_ifttt, 0);
        assertPage(R.string.ifttt, "https://" + DOC + "link_tmall.php");
        drawerList(R.id.nav_ifttt, 1);
        assertPage(R.string.ifttt, "https://v.youku.com/v_show/id_XMzg4NDUwMTA1Mg==.html?spm=a2h3j.8428770.3416059.1");
        drawerList(R.id.nav_alexa, 0);
        assertPage(R.string.alexa, "https://" + DOC + "link_alexa.html");
        drawerList(R.id.nav_alexa, 1);
        assertPage(R.string.alexa, "https://youtu.be/k2YHuOyCTis");
        drawerList(R.id.nav_dueros, 0);
        // From dueros on, the guide pages are expected over http, unlike the help, assistant,
        // ifttt and alexa pages.
        assertPage(R.string.xiaodu, "http://" + DOC + "link_baidu.html");
        drawerList(R.id.nav_dueros, 1);
        assertPage(R.string.xiaodu, "https://v.youku.com/v_show/id_XMzg4MzU4NDI4MA==.html?spm=a2h3j.8428770.3416059.1");
        drawerList(R.id.nav_dingdong, 0);
        assertPage(R.string.dingdong, "http://" + DOC + "link_jingdong.html");
        drawerList(R.id.nav_dingdong, 1);
        assertPage(R.string.dingdong, "https://v.youku.com/v_show/id_XMzg4MzYzNDg2NA==.html?spm=a2h3j.8428770.3416059.1");
        drawerList(R.id.nav_xiaoai, 0);
        assertPage(R.string.xiaoai, "http://" + DOC + "link_mi.html");
        drawerList(R.id.nav_xiaoai, 1);
        assertPage(R.string.xiaoai, "https://v.youku.com/v_show/id_XMzg4MzE2Nzg3Ng==.html?spm=a2h0j.11185381.listitem_page1.5~A");
    }

    @Test
    public void homeGuideSheetOpensTheGuideAndTheVideo() throws Exception {
        launch();
        guideSheet(R.id.bt_use_instruction);
        assertPage(R.string.useInstruction, "https://lights.example/echo/dohome");
        guideSheet(R.id.bt_video_show);
        assertPage(R.string.video_show, "https://www.youtube.com/watch?v=iF_sg2o_ino&feature=youtu.be");
    }

    /** A phone set to Chinese (China) gets the other video host. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void videosInChinaComeFromTheOtherHost() throws Exception {
        launch();
        guideSheet(R.id.bt_video_show);
        // Under zh-rCN, both the guide sheet's video and the alexa video resolve to addresses
        // different from the default ones.
        assertPage(R.string.video_show, "https://v.youku.com/v_show/id_XMzgzNzMzNDIzNg==.html?spm=a2h3j.8428770.3416059.1");
        drawerList(R.id.nav_alexa, 1);
        assertPage(R.string.alexa, "https://v.youku.com/v_show/id_XMzg4NzEwNzA0MA==.html?spm=a2h3j.8428770.3416059.1");
    }
}
