/*
 * Carries one timer slot as ten ints. It has a full constructor for building entries and a
 * no-argument one that leaves every field 0. index is stored but has no getter.
 */
package net.obdatix.obdatix.bean;

/**
 * One entry of "timers". type: 1 on timer, 0 off timer, 4 countdown. repeat 1 = every day.
 */
public class TimersBean {
    private int index;
    private int ts;
    private int type;
    private int repeat;
    private int year;
    private int mon;
    private int day;
    private int hour;
    private int min;
    private int sec;

    /**
     * Every field is left at 0, so type 0 and repeat 0 describe an off timer that does not repeat,
     * at index 0.
     */
    public TimersBean() {
    }

    /**
     * Arguments follow field order. For example, new TimersBean(0, ts, 4, 0, y, m, d, h, mi, s)
     * describes a countdown that does not repeat every day.
     */
    public TimersBean(int index, int ts, int type, int repeat, int year, int mon, int day, int hour, int min, int sec) {
        this.index = index;
        this.ts = ts;
        this.type = type;
        this.repeat = repeat;
        this.year = year;
        this.mon = mon;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    public int getTs() {
        return ts;
    }

    public int getType() {
        return type;
    }

    public int getRepeat() {
        return repeat;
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
}
