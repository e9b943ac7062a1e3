/*
 * Offers two stateless instance methods: one checks whether the Wi-Fi radio is enabled, the other
 * shows a dialog that leads the user to the system Wi-Fi settings. The check reports only whether
 * Wi-Fi is switched on, not whether a network is connected.
 */
package net.obdatix.obdatix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import net.obdatix.obdatix.R;

public class CheckNetUtil {

    /**
     * 检查WiFi是否打开
     *
     * @param context
     * @return
     */
    public boolean isWifiOpened(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        return wifiEnabled;
    }

    /**
     * 弹出网络设置提示
     *
     * @param context
     */
    public void showWifiDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        // The title is fixed text, while the message and buttons come from resources.
        builder.setTitle("DoHome");
        builder.setMessage(context.getResources().getString(R.string.check_net_tip));
        builder.setPositiveButton(context.getResources().getString(R.string.check_net_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog, then opens the system Wi-Fi settings screen with the
                        // same context.
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        context.startActivity(intent);
                    }
                });
        // The null listener means Cancel only closes the dialog.
        builder.setNegativeButton(
                context.getResources().getString(R.string.check_net_cancel),
                null);
        builder.show();
    }
}
