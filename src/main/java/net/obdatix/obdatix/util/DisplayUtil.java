package net.obdatix.obdatix.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * Width of the display in px (1080 on a 1080×1920 phone).
     */
    public int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
