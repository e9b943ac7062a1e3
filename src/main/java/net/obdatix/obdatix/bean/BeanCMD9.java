/*
 * Holds the bulb clock from a cmd 9 reply as six separate ints, each with a getter and setter; res
 * comes from BaseTcpBean.
 */
package net.obdatix.obdatix.bean;

/**
 * Reply to cmd 9 (gettime): the bulb's clock, mon 1-12.
 */
public class BeanCMD9 extends BaseTcpBean {
    private int year;
    /**
     * java.util.Calendar counts months from 0, so this value goes into Calendar as mon - 1; for
     * example, mon 3 becomes Calendar.MARCH, which is 2.
     */
    private int mon;
    private int day;
    /**
     * No range checks are done here; hour, min and sec keep whatever the reply carries.
     */
    private int hour;
    private int min;
    private int sec;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = mon;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }
}
