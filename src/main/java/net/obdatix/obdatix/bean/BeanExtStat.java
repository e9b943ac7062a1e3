/*
 * Has getters only, so nothing in this class writes its fields. Its fields mirror BeanCMD4's
 * save_off_stat, BeanCMD9's clock fields and BeanCMD21's timers.
 */
package net.obdatix.obdatix.bean;

import java.util.List;

/**
 * Server answer to wx.php?cmd=get_ext_stat: what cmd 4, cmd 9 and cmd 21/22 return, in one object.
 */
public class BeanExtStat {
    /**
     * 1 means the power-on state is remembered, as in BeanCMD4.
     */
    private int save_off_stat;
    private int year;
    private int mon;
    private int day;
    private int hour;
    private int min;
    private int sec;
    /**
     * Nothing here sets it, so it stays null unless the parsed answer supplies timers.
     */
    private List<TimersBean> timers;

    public int getSave_off_stat() {
        return save_off_stat;
    }

    public int getYear() {
        return year;
    }

    public int getMon() {
        return mon;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSec() {
        return sec;
    }

    public List<TimersBean> getTimers() {
        return timers;
    }
}
