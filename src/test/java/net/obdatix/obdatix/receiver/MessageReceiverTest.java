package net.obdatix.obdatix.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.service.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push messages, as the push stand-in delivers them to the manifest's MessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    private static void push(int type, long msgId, String title) {
        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, msgId)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, title)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "Firmware 1.0.2 is out");
        AppHarness.app().sendBroadcast(push);
        // Without idling, the broadcast would still be queued when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What MsgReceiver (registered by MainActivity) logged: the unread counts it read. */
    private static List<String> counts() {
        List<String> counts = new ArrayList<>();
        // Strips every non-digit from each message, so a line such as "count 2" becomes "2".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("msgReceiver")) counts.add(item.msg.replaceAll("\\D", ""));
        return counts;
    }

    @Test
    public void shownNotificationsAreStoredAndCountedTextMessagesAreNot() throws Exception {
        harness.startCloud();
        AppHarness.androidStart();
        AppHarness.launch();

        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, 101, "New firmware");
        assertEquals(1, NotificationService.getInstance(AppHarness.app()).getCount());
        // A text message is not stored, so after the third push the count is 2, not 3.
        push(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, 102, "Pass-through");
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, 103, "Another one");
        assertEquals(2, NotificationService.getInstance(AppHarness.app()).getCount());
        // One log line per shown notification, each with the count after storing it; the text
        // message adds none.
        assertEquals(Arrays.asList("1", "2"), counts());
    }
}
