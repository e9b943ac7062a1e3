package net.obdatix.obdatix.bean;

/**
 * Base of the TCP replies {"res":0,"cmd":N,...}; res 0 means the device accepted the command.
 */
public class BaseTcpBean {
    private int res;

    public int getRes() {
        return res;
    }
}
