package net.obdatix.obdatix.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Thin wrapper over WifiManager for the add-device flow.
 */
public class WifiAdmin {

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID as WifiInfo gives it, in quotes ("\"Home\""); callers strip the first and last
     * character.
     */
    public String getSSID() {
        return mWifiManager.getConnectionInfo().getSSID();
    }

    public void startScan(Context context) {
        mWifiManager.startScan();
    }

    /**
     * The saved networks; their SSIDs are quoted too.
     */
    public List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    /**
     * Connects to entry index of getConfiguration().
     */
    public void connectConfiguration(int index) {
        WifiConfiguration configuration = getConfiguration().get(index);
        mWifiManager.enableNetwork(configuration.networkId, true);
    }

    /**
     * Frequency of the current connection in MHz (API 21).
     */
    public int getFrequency() {
        return mWifiManager.getConnectionInfo().getFrequency();
    }

    public boolean is5GHzWifi(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }
}
