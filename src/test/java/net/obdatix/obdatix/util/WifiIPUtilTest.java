/*
 * Sets the WifiManager's DhcpInfo through its shadow and checks WifiIPUtil.getBulbIpAddress. A
 * non-zero gateway wins. A zero gateway falls back to the server address. When both are zero, or
 * no DhcpInfo has been set, the result is 192.168.4.1.
 */
package net.obdatix.obdatix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The address ConnectBulbFragment opens TCP 5555 to while the phone is on the bulb's AP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiIPUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void setDhcp(int gateway, int serverAddress) {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = gateway;
        dhcpInfo.serverAddress = serverAddress;
        // The shadow's setDhcpInfo replaces what getDhcpInfo returns to the code under test.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    @Test
    public void theBulbIsTheDhcpGateway() {
        setDhcp(0x0100007f, 0x0104a8c0);  // little-endian: 127.0.0.1, 192.168.4.1
        assertEquals("127.0.0.1", WifiIPUtil.getBulbIpAddress(context));

        setDhcp(0x0a02a8c0, 0);
        // The low byte comes first: 0x0a02a8c0 gives c0, a8, 02, 0a, which is 192.168.2.10. Server
        // 0 is ignored because the gateway is set.
        assertEquals("192.168.2.10", WifiIPUtil.getBulbIpAddress(context));
    }

    @Test
    public void withoutAGatewayTheDhcpServerIsTheBulb() {
        setDhcp(0, 0x0100007f);
        assertEquals("127.0.0.1", WifiIPUtil.getBulbIpAddress(context));
    }

    @Test
    public void withoutDhcpInformationItFallsBackTo192_168_4_1() {
        // No setDhcp call comes before this assertion, so the default DhcpInfo is read.
        assertEquals("192.168.4.1", WifiIPUtil.getBulbIpAddress(context));

        setDhcp(0, 0);
        assertEquals("192.168.4.1", WifiIPUtil.getBulbIpAddress(context));
    }
}
