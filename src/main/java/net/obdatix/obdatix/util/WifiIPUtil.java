package net.obdatix.obdatix.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The bulb's address while the phone is on the bulb's own access point.
 */
public class WifiIPUtil {

    /** The bulb's usual AP address, used only when the phone has no DHCP information. */
    private static final String DEFAULT_BULB_IP = "192.168.4.1";

    /**
     * The bulb hands out the phone's address, so it is the DHCP gateway (else the DHCP server).
     */
    public static String getBulbIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return DEFAULT_BULB_IP;
        }
        int address = dhcpInfo.gateway != 0 ? dhcpInfo.gateway : dhcpInfo.serverAddress;
        if (address == 0) {
            return DEFAULT_BULB_IP;
        }
        return intToIp(address);
    }

    /**
     * DhcpInfo ints are little-endian: 0x0104A8C0 is 192.168.4.1.
     */
    private static String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
                + ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
    }
}
