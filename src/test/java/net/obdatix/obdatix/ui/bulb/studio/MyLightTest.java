package net.obdatix.obdatix.ui.bulb.studio;

import static net.obdatix.obdatix.AppHarness.started;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.await;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.idle;
import static net.obdatix.obdatix.ui.bulb.studio.StudioScreen.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.ui.bulb.more.MoreActivity;
import net.obdatix.obdatix.ui.custom.CustomLightActivity;
import net.obdatix.obdatix.ui.flow.FlowGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bulb.BulbStandIn;

/** My lights (More): custom lights and flow groups made, played, edited, deleted; bad saves refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyLightTest {

    /**
     * New per test; setUp opens the bulb screen, then the My light row under More.
     */
    private final StudioScreen s = new StudioScreen();
    private BulbStandIn led;
    private ActivityController<MoreActivity> more;

    @Before
    public void setUp() throws Exception {
        led = s.open().led;
        more = s.more(R.string.mylight);
    }

    @After
    public void tearDown() {
        s.close(more);
    }

    private RecyclerView rows() {
        // Lets the adapter bind rows before getChildAt is used.
        idle(100);
        return more.get().findViewById(R.id.rv_custom_lights);
    }

    private void sheetItem(int id) {
        // Waits for the sheet opened by the last tap, then clicks its item.
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** "Add" (or the row's long-press sheet), then the sheet's item: the editor it starts. */
    private <A extends Activity> A editor(Class<A> type, int item) {
        sheetItem(item);
        // Built from what started() returns for the list screen, so the editor gets the same
        // intent the tap asked for.
        A editor = Robolectric.buildActivity(type, started(more.get())).setup().get();
        // The list goes to the background as on a phone; save() resumes it only when the editor
        // finishes.
        more.pause();
        return editor;
    }

    private <A extends Activity> A add(Class<A> type, int item) {
        more.get().findViewById(R.id.tv_add_custom_light).performClick();
        return editor(type, item);
    }

    private <A extends Activity> A edit(Class<A> type, int row) {
        rows().getChildAt(row).performLongClick();
        return editor(type, R.id.bt_mylight_edit);
    }

    /** Save; true when the editor closed (back on the list). */
    private boolean save(Activity editor, int button) {
        editor.findViewById(button).performClick();
        idle(100);
        // isFinishing is true only if the editor called finish, which a refused save does not; the
        // list then stays paused.
        if (!editor.isFinishing()) return false;
        more.resume();
        return true;
    }

    private void play(int row) {
        // Cleared first, so the awaits after a tap see only that row's commands.
        led.clearCommands();
        rows().getChildAt(row).performClick();
    }

    private String name(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.tv_my_light_name)).getText().toString();
    }

    /** Lights stored in the app's database. */
    private int lights() {
        // Counts saved lights from the database directly, not from what the list shows.
        return DBManager.getInstance(AppHarness.app()).queryMyLightList().size();
    }

    @Test
    public void customLightMadePlayedEditedDeleted() throws Exception {
        CustomLightActivity custom = add(CustomLightActivity.class, R.id.bt_full_custom);
        // Slot 6 starts unset; its sheet holds red, green, blue and a fourth bar.
        custom.findViewById(R.id.c6).performClick();
        idle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<Integer> slot6 = new ArrayList<>();
        int[] bars = {R.id.bt_cl_seek_r, R.id.bt_cl_seek_g, R.id.bt_cl_seek_b, R.id.bt_cl_seek_s};
        double[] at = {1.0, 0.0, 0.5, 0.6};
        for (int i = 0; i < 4; i++) {
            SeekBar bar = sheet.findViewById(bars[i]);
            // Progress is read back rather than worked out, since the exact value depends on the
            // bar's width and maximum.
            slide(bar, at[i]);
            slot6.add(bar.getProgress());
        }
        sheet.findViewById(R.id.bs_cl_ok).performClick();
        // Long-press clears slot 1, so five slots are sent: four untouched ones, then slot 6.
        custom.findViewById(R.id.c1).performLongClick();
        // The second radio button is mode 2, the third mode 3.
        custom.findViewById(R.id.custom_light_rb2).performClick();
        SeekBar speed = custom.findViewById(R.id.custom_light_seek);
        slide(speed, 0.4);
        int freq = speed.getProgress();
        ((EditText) custom.findViewById(R.id.editText)).setText("Party");
        assertTrue(save(custom, R.id.custom_light_save));

        assertEquals("Party", name(0));
        play(0);
        assertTrue(await(() -> s.got(8)));
        // Order of the data follows the slots, with slot 6 last.
        assertEquals(Arrays.asList(Arrays.asList(173, 243, 113, 100), Arrays.asList(118, 231, 255, 100),
                Arrays.asList(255, 234, 91, 100), Arrays.asList(181, 163, 255, 100), slot6), led.customData);
        assertEquals(2, led.customMode);
        assertEquals(freq, led.customFreq);

        custom = edit(CustomLightActivity.class, 0);
        custom.findViewById(R.id.custom_light_rb3).performClick();
        // Editing replaces the row, so the count stays at 1 and the replay uses mode 3.
        assertTrue(save(custom, R.id.custom_light_save));
        assertEquals(1, rows().getAdapter().getItemCount());
        play(0);
        assertTrue(await(() -> s.got(8) && led.customMode == 3));

        rows().getChildAt(0).performLongClick();
        // Delete removes the row from the list and from the database.
        sheetItem(R.id.bt_mylight_delete);
        assertEquals(0, rows().getAdapter().getItemCount());
        assertEquals(0, lights());
    }

    @Test
    public void flowGroupMadePlayedEditedDeleted() throws Exception {
        FlowGroupActivity flow = add(FlowGroupActivity.class, R.id.bt_full_flow);
        ((Spinner) flow.findViewById(R.id.flowgroup_sp2)).setSelection(2);
        slide(flow.findViewById(R.id.flowgroup_sseek2), 0.5);
        slide(flow.findViewById(R.id.flowgroup_cseek2), 0.5);
        int speed = ((SeekBar) flow.findViewById(R.id.flowgroup_sseek2)).getProgress();
        int count = ((SeekBar) flow.findViewById(R.id.flowgroup_cseek2)).getProgress();
        // Ticking repeat once gives customRepeat 0; ticking it again while editing gives 1.
        flow.findViewById(R.id.flowgroup_repeat).performClick();
        ((EditText) flow.findViewById(R.id.flowgroup_name)).setText("Waves");
        assertTrue(save(flow, R.id.flowgroup_save));

        assertEquals("Waves", name(0));
        play(0);
        assertTrue(await(() -> s.got(26)));
        // 16 steps are sent; step 0 is [0, 80, 0] and step 1 is row 2: [spinner index 2, speed,
        // count].
        assertEquals(16, led.customData.size());
        assertEquals(Arrays.asList(0, 80, 0), led.customData.get(0));
        assertEquals(Arrays.asList(2, speed, count), led.customData.get(1));
        assertEquals(0, led.customRepeat);

        flow = edit(FlowGroupActivity.class, 0);
        flow.findViewById(R.id.flowgroup_repeat).performClick();
        assertTrue(save(flow, R.id.flowgroup_save));
        play(0);
        assertTrue(await(() -> s.got(26) && led.customRepeat == 1));
        assertEquals(Arrays.asList(2, speed, count), led.customData.get(1));

        rows().getChildAt(0).performLongClick();
        sheetItem(R.id.bt_mylight_delete);
        assertEquals(0, rows().getAdapter().getItemCount());
        assertEquals(0, lights());
    }

    @Test
    public void savingWithNoSlotOrAUsedNameIsRefused() throws Exception {
        CustomLightActivity custom = add(CustomLightActivity.class, R.id.bt_full_custom);
        ((EditText) custom.findViewById(R.id.editText)).setText("Party");
        // Default slots are enough to save the first "Party".
        assertTrue(save(custom, R.id.custom_light_save));

        custom = add(CustomLightActivity.class, R.id.bt_full_custom);
        EditText name = custom.findViewById(R.id.editText);
        name.setText("Party");
        // Same name again: the editor stays open and the name field shows an error.
        assertFalse("name used", save(custom, R.id.custom_light_save));
        assertNotNull(name.getError());
        name.setText("Other");
        // Long-press clears slots 1 to 5 and slot 6 was never set, so no slot is left and the
        // nocolor alert appears.
        for (int id : new int[]{R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5}) custom.findViewById(id).performLongClick();
        assertFalse("no slot set", save(custom, R.id.custom_light_save));
        assertEquals(custom.getString(R.string.nocolor), message());

        FlowGroupActivity flow = add(FlowGroupActivity.class, R.id.bt_full_flow);
        // No step has a count, so the nodata alert appears.
        assertFalse("no step counted", save(flow, R.id.flowgroup_save));
        assertEquals(flow.getString(R.string.nodata), message());
        slide(flow.findViewById(R.id.flowgroup_cseek1), 0.5);
        EditText flowName = flow.findViewById(R.id.flowgroup_name);
        // Names are shared between custom lights and flow groups, so "Party" is refused here too.
        flowName.setText("Party");
        assertFalse("name used", save(flow, R.id.flowgroup_save));
        assertNotNull(flowName.getError());
        // Only the first save reached the database.
        assertEquals(1, lights());
    }

    private String message() {
        // A support AlertDialog is expected; the cast fails if the latest dialog is another kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
