package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's JPushInterface (library not served by any registry). Does nothing:
 * there is no push server.
 */
public class JPushInterface {

    public static void init(Context context) {
    }
}
