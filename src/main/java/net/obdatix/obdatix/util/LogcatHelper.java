package net.obdatix.obdatix.util;

import android.content.Context;

/**
 * Meant to own a logcat dump to a file. Nothing in the app starts one, so there is only stop().
 */
public class LogcatHelper {

    private static LogcatHelper instance;

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        return instance;
    }

    /**
     * Ends a running dump; with none started (always, today) it does nothing.
     */
    public void stop() {
    }
}
