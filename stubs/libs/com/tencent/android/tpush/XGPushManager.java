package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Tencent XG push SDK's XGPushManager (library not served by any registry).
 * No push server is contacted: registration succeeds at once with a token made on this device.
 */
public class XGPushManager {

    private static final String PREFS = "xg_push_stub";
    private static final String KEY_TOKEN = "token";

    /** Reports the device token (a random UUID kept in SharedPreferences) to the callback. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }
}
