/*
 * No constructor or setter sets these fields, so they keep their defaults unless filled
 * reflectively, as a JSON parser matching names like device_id does.
 */
package net.obdatix.obdatix.model;

/**
 * One device of device_list_led.php.
 */
public class OnlineBulb {
    private String device_id;
    private String device_name;
    private String device_key;
    /**
     * Stays 0 when not filled.
     */
    private int device_stat;
    private int remote_control;

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_key() {
        return device_key;
    }

    public int getDevice_stat() {
        return device_stat;
    }

    public int getRemote_control() {
        return remote_control;
    }
}
