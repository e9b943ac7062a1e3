package net.obdatix.obdatix.model;

import net.obdatix.obdatix.util.LogUtil;

/**
 * Answer of most cloud requests: ret "1" means success, desc the message.
 */
public class Result {
    private String ret;
    private String desc;

    public String getRet() {
        return ret;
    }

    public String getDesc() {
        return desc;
    }

    public void show() {
        LogUtil.d("Result", "ret=" + ret + " desc=" + desc);
    }
}
