/*
 * Opens the socket screen for a SWITCH device that reports power 1, taps its button twice and
 * checks that the state text switches between the already-off and already-on strings. It then
 * checks that the device still reads power 1 and that no command it received starts with cmd 6 or
 * 51.
 */
package net.obdatix.obdatix.ui.bulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bulb.BulbStandIn;

/** The socket screen, which _RECPTC and _SWITCH devices open. */
@RunWith(RobolectricTestRunner.class)
public class RecptcStudioActivityTest {

    private final AppHarness harness = new AppHarness();

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void powerButtonOnlyTogglesTheScreen() throws Exception {
        BulbStandIn socket = new BulbStandIn("SWITCH", "127.0.0.2");
        // The device starts on, so the first tap shows the already-off text.
        socket.power = 1;
        RecptcStudioActivity activity = Screens.open(harness, socket, RecptcStudioActivity.class);
        TextView state = activity.findViewById(R.id.recptc_state_text);

        activity.findViewById(R.id.recptc_button).performClick();
        assertEquals(activity.getString(R.string.device_already_off), state.getText().toString());
        activity.findViewById(R.id.recptc_button).performClick();
        assertEquals(activity.getString(R.string.device_already_on), state.getText().toString());
        // The condition is never true, so this waits the full 1000 ms and gives any command time
        // to arrive before the checks.
        AppHarness.await(() -> false, 1000);
        // as written, the button sends the device nothing: only the home screen's polls reach it
        assertEquals(1, socket.power);
        for (String command : socket.commands()) {
            // The \b after 6 or 51 stops cmd 60 or 510 from matching; the command itself is the
            // failure message.
            assertFalse(command, command.matches("\\{\"cmd\":(6|51)\\b.*"));
        }
    }
}
