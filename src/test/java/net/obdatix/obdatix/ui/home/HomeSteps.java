package net.obdatix.obdatix.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;

import net.obdatix.obdatix.AppHarness;
import net.obdatix.obdatix.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the user does on the home screen's tabs, for the group, scene and account tests. */
public class HomeSteps {

    /** Taps the "+" button, then an item of its popup. */
    public static void plus(Activity activity, int itemId) throws Exception {
        activity.findViewById(R.id.iv_home_menu).performClick();
        shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        AppHarness.await(() -> true, 0);
    }

    /** Types text into the open input dialog and presses OK. */
    public static void enter(String text) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppHarness.editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.await(() -> true, 0);
    }

    /** Taps the items with these labels in the open list dialog, then OK. */
    public static void tick(String... labels) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        for (String label : labels) {
            if (!items.contains(label)) throw new AssertionError(label + " not in " + items);
            shadowOf(dialog).clickOnItem(items.indexOf(label));
        }
        ok();
    }

    /** Presses OK in the open dialog. */
    public static void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.await(() -> true, 0);
    }

    /** The rows a tab's list (R.id.ev_groups, R.id.ev_scenes) shows, each as its texts. */
    public static List<String> rows(Activity activity, int listId) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(activity, listId)) rows.add(AppHarness.texts(row));
        return rows;
    }

    /** The row whose first text is name. */
    public static View row(Activity activity, int listId, String name) {
        for (View row : rowViews(activity, listId)) {
            if (AppHarness.texts(row).split(" \\| ")[0].equals(name)) return row;
        }
        throw new AssertionError(name + " not in " + rows(activity, listId));
    }

    /** Long-presses the row, then taps an item of the sheet it opens. */
    public static void sheet(Activity activity, int listId, String name, int itemId) throws Exception {
        row(activity, listId, name).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(itemId).performClick();
        AppHarness.await(() -> true, 0);
    }

    /** The child rows the list shows now (its laid-out views, not the adapter's data). */
    private static List<View> rowViews(Activity activity, int listId) {
        ExpandableListView list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            long position = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }
}
