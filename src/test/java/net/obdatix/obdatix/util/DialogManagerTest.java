/*
 * Shows DialogManager.showMultiChoiceItemDialog over a bare Activity with three items and a
 * listener that counts positive clicks. The test then taps rows through the dialog's ListView and
 * presses a button. After every step the main looper is idled, so that posted dialog work runs
 * before anything is checked. One test expects positive to write the ticks into the caller's array
 * and call the handler once. The other expects negative to leave the handler uncalled.
 */
package net.obdatix.obdatix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import net.obdatix.obdatix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The multi-choice dialog's ticks must reach the caller's own array: the group, device and music
 * pickers read that array in their positive handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogManagerTest {

    private Activity activity;
    /**
     * positiveCalls starts at 0 in each test, because JUnit creates a fresh instance for every
     * test method.
     */
    private int positiveCalls;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog showPicker(boolean[] checked) {
        DialogManager.showMultiChoiceItemDialog(activity, R.string.choosemusic, "", new String[]{"a", "b", "c"},
                checked, new DialogManager.IDialogMultiChoiceListener() {
                    @Override
                    public void onPositiveClickListener() {
                        positiveCalls++;
                    }
                });
        // Idling first makes sure the dialog is shown before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tap(AlertDialog dialog, int position) {
        ListView listView = dialog.getListView();
        // The click passes the row's view, position and id as a real tap would, which toggles that
        // row's tick.
        listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ticksAreWrittenIntoTheCallersArrayBeforeThePositiveHandler() {
        // The array starts as {false, true, false}. Tapping row 0 ticks it and tapping row 1
        // clears it, which must leave {true, false, false} in this same array object.
        boolean[] checked = {false, true, false};
        AlertDialog dialog = showPicker(checked);
        assertTrue("starts from the caller's ticks", dialog.getListView().isItemChecked(1));

        tap(dialog, 0);
        tap(dialog, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new boolean[]{true, false, false}, checked);
        assertEquals(1, positiveCalls);
        // Pressing positive also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelDoesNotCallThePositiveHandler() {
        // A new boolean[3] starts with no ticks, so the tap on row 2 is the only change, and
        // cancel must discard it.
        AlertDialog dialog = showPicker(new boolean[3]);
        tap(dialog, 2);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, positiveCalls);
    }
}
