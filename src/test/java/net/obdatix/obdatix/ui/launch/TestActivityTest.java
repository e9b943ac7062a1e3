package net.obdatix.obdatix.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.obdatix.obdatix.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import bulb.BulbStandIn;

/** The debug screen nothing in the app opens: its buttons run the UDP scan, found devices go to its log. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    /** The screen's log lines (tag TestActivity) that contain the text. */
    private static String logged(String text) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivity")) {
            if (item.msg.contains(text)) sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void buttonsStartAndStopTheScanAndFoundDevicesReachTheLog() throws Exception {
        BulbStandIn desk = new BulbStandIn("LED", "127.0.0.2").name("Desk").start();
        AppHarness.wifi(AppHarness.HOME_SSID);
        TestActivity test = Robolectric.buildActivity(TestActivity.class,
                new Intent(AppHarness.app(), TestActivity.class)).setup().get();
        View screen = test.getWindow().getDecorView();
        // The scan it starts by itself lists the device when its 3 s are over.
        assertTrue(AppHarness.await(() -> logged("onUDPReceiverAllBulb").contains(desk.id), 8000));

        ShadowLog.clear();
        button(screen, "Send UDP").performClick();
        assertTrue(AppHarness.await(() -> logged("onUDPReceiverTimeBulb").contains(desk.id), 3000));
        button(screen, "Stop sending").performClick();
        // Stopped before its 3 s are over, the scan hears no more replies (the device answers each ping).
        AppHarness.await(() -> false, 300);
        String heard = logged("onUDPReceiverTimeBulb");
        AppHarness.await(() -> false, 1000);
        assertEquals(heard, logged("onUDPReceiverTimeBulb"));
    }
}
