/*
 * Answers whether the active network is connected at all, over Wi-Fi, or over mobile data. Each
 * check reads the ConnectivityManager's active NetworkInfo afresh on every call, and no state is
 * kept between calls.
 */
package net.obdatix.obdatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks on the active network. They decide whether a command goes over the LAN
 * (TCP) or through the server.
 */
public class NetWorkUtils {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // With no active network the info is null, which reads as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The type is compared only after isConnected, so a Wi-Fi network that is still connecting
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
