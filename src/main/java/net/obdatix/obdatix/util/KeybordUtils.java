/*
 * Two static helpers for the soft keyboard. One estimates from the window's visible frame whether
 * the keyboard is showing; the other asks the input method manager to hide it.
 */
package net.obdatix.obdatix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeybordUtils {

    /**
     * The keyboard counts as shown when it covers more than a quarter of the window.
     */
    public static boolean isSoftInputShow(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Example: a root height of 1920 and a visible bottom of 1100 leave 820 covered, which is
        // above 480, so the keyboard counts as shown.
        int height = decorView.getRootView().getHeight();
        return height - rect.bottom > height / 4;
    }

    /**
     * Hides the soft keyboard.
     */
    public static void hintKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When nothing has focus, the decor view's window token is used, which still identifies
        // the activity's window.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
