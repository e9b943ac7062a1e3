package net.obdatix.obdatix.bean;

import java.util.List;

/**
 * Reply to cmd 21 (getclock) and cmd 22 (getdelay). For cmd 22 timers[0] holds the time the
 * countdown ends.
 */
public class BeanCMD21 extends BaseTcpBean {
    private List<TimersBean> timers;

    public List<TimersBean> getTimers() {
        return timers;
    }

    public void setTimers(List<TimersBean> timers) {
        this.timers = timers;
    }
}
