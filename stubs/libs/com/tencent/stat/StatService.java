package com.tencent.stat;

import android.content.Context;

/**
 * Stand-in for the Tencent MTA analytics SDK's StatService (library not served by any registry).
 * Records and sends nothing.
 */
public class StatService {

    public static void startStatService(Context context, String appKey, String sdkVersion)
            throws MtaSDkException {
    }
}
