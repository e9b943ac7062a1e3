/*
 * Callback that receives a Wi-Fi name string each time it changes.
 */
package net.obdatix.obdatix.listener;

public interface WifiChangeListener {
    void onWifiChange(String name);
}
