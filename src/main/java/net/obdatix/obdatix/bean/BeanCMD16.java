package net.obdatix.obdatix.bean;

/**
 * Reply to cmd 16 (route): the Wi-Fi credentials the bulb stored.
 */
public class BeanCMD16 extends BaseTcpBean {
    private String ssid;
    private String pass;

    public String getSsid() {
        return ssid;
    }

    public String getPass() {
        return pass;
    }
}
