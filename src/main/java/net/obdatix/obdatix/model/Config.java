/*
 * Plain mutable holder for five per-device settings, filled either through the full constructor or
 * through the no-arg constructor followed by setters. No method checks or converts values, so
 * delay_time and the two strings hold whatever the caller stores.
 */
package net.obdatix.obdatix.model;

public class Config {
    private String device_id;
    private int delay_time;
    private boolean delay_on;
    private String delay_start;
    private String rename;

    public Config(String device_id, int delay_time, boolean delay_on, String delay_start, String rename) {
        this.device_id = device_id;
        this.delay_time = delay_time;
        this.delay_on = delay_on;
        this.delay_start = delay_start;
        this.rename = rename;
    }

    /**
     * Leaves the strings null, delay_time 0 and delay_on false until setters run.
     */
    public Config() {
    }


    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(int delay_time) {
        this.delay_time = delay_time;
    }

    /**
     * Boolean getter named with get rather than is, kept as the existing accessor name.
     */
    public boolean getDelay_on() {
        return delay_on;
    }

    public void setDelay_on(boolean delay_on) {
        this.delay_on = delay_on;
    }

    public String getDelay_start() {
        return delay_start;
    }

    public void setDelay_start(String delay_start) {
        this.delay_start = delay_start;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }
}
