/*
 * Static helpers that build and show AlertDialogs for text entry, confirmations, multi-choice
 * picks and plain lists. Each dialog reports back through its own one-method listener interface.
 * The multi-choice dialogs keep the ticks in a boolean array that their choice callback updates as
 * the user taps, so the positive button sees the final state. Their titles go through title, which
 * joins a string resource with an optional subtitle.
 */
package net.obdatix.obdatix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.BulbItem;

import java.util.List;

/**
 * The app's plain alert dialogs. Each listener is called only from the positive button (or an
 * item tap); cancel just closes.
 */
public class DialogManager {

    public interface IDialogEditClickListener {
        /**
         * Receives the input itself as well as its text, so the handler can set an error that
         * keeps the dialog open.
         */
        void onPositiveClickListener(EditText editText, String text);
    }

    public interface IDialogAlertClickListener {
        void onPositiveClickListener();
    }

    /**
     * Carries no data; the caller reads the ticks from the array it passed to
     * showMultiChoiceItemDialog.
     */
    public interface IDialogMultiChoiceListener {
        void onPositiveClickListener();
    }

    public interface IDialogMultiDeviceListener {
        /**
         * checkedItems has one entry per listed device, in list order.
         */
        void onPositiveClickListener(boolean[] checkedItems);
    }

    public interface IDialogListItemListener {
        void onItemClickListener(int position);
    }

    /**
     * An input prefilled with text, all selected so typing replaces it. The dialog stays open
     * while the listener leaves an error on the input (editText.setError).
     */
    public static void showEditDialog(Context context, String text, final IDialogEditClickListener listener) {
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(text);
        editText.selectAll();
        // The positive button gets a null listener here and is replaced after show(), because
        // AlertDialog's own button handling always dismisses the dialog. getButton returns null
        // until the dialog has been shown.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(editText)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error first, so only an error set during this call keeps the
                // dialog open.
                editText.setError(null);
                listener.onPositiveClickListener(editText, editText.getText().toString());
                // Example: the listener calls setError for an empty name, so getError is non-null
                // and the dialog stays open for another try.
                if (editText.getError() == null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * listener may be null: the dialog is then only a notice.
     */
    public static void showAlertDialog(Context context, int titleRes, String message, final IDialogAlertClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveClickListener();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks the user to connect to a Wi-Fi network; the caller opens the settings on OK.
     */
    public static void showAlertSetWifiDialog(Context context, final IDialogAlertClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.check_net_tip)
                .setPositiveButton(R.string.check_net_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike showAlertDialog, this has no null check, so listener must be
                        // non-null.
                        listener.onPositiveClickListener();
                    }
                })
                .setNegativeButton(R.string.check_net_cancel, null)
                .show();
    }

    /**
     * Starts from the ticks in checked and writes every change back into that same array, which
     * the caller reads in its positive handler.
     */
    public static void showMultiChoiceItemDialog(Context context, int titleRes, String subtitle, String[] items,
                                                 final boolean[] checked, final IDialogMultiChoiceListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title(context, titleRes, subtitle))
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which indexes both items and checked, so checked needs at least as many
                        // entries as items.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClickListener();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The devices by name, none ticked; the listener gets the ticks indexed like items.
     */
    public static void showHomeMultiChoiceDeviceDialog(Context context, int titleRes, String sceneName, List<BulbItem> items,
                                                       final IDialogMultiDeviceListener listener) {
        // The names follow items index for index, so checkedItems[i] refers to items.get(i).
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getMyBulb().getDevice_name();
        }
        // Created on each call and captured by both callbacks, so ticks from one dialog never
        // carry over into another.
        final boolean[] checkedItems = new boolean[items.size()];
        new AlertDialog.Builder(context)
                .setTitle(title(context, titleRes, sceneName))
                .setMultiChoiceItems(names, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedItems[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClickListener(checkedItems);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Tapping an item reports its index in items and closes the dialog; this dialog has no
     * buttons.
     */
    public static void showListDialog(Context context, String title, String[] items, final IDialogListItemListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemClickListener(which);
                    }
                })
                .show();
    }

    /** "Title: subtitle", or the title alone when subtitle is empty. */
    private static String title(Context context, int titleRes, String subtitle) {
        String title = context.getString(titleRes);
        // Example: titleRes resolving to "Scene" with subtitle "Evening" gives "Scene: Evening".
        return StringUtil.isEmpty(subtitle) ? title : title + ": " + subtitle;
    }
}
