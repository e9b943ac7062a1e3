/*
 * Mutable entity for one bound device, holding its row id, the device's own id, name, key and two
 * integer status fields, each with a getter and setter. The full constructor takes them in that
 * order. The empty constructor leaves id and the strings null and the ints 0.
 */
package net.obdatix.obdatix.database;

/**
 * Row of the DBDEVICE table: a device bound to the cloud account.
 */
public class DBDevice {
    /**
     * Boxed Long so a new row can carry null until the database assigns an id.
     */
    private Long id;
    private String device_id;
    private String device_name;
    /**
     * Only carried as a string; nothing in this class reads or checks it.
     */
    private String device_key;
    /**
     * This class does not interpret device_stat or remote_control; both default to 0.
     */
    private int device_stat;
    private int remote_control;

    public DBDevice(Long id, String device_id, String device_name, String device_key,
                    int device_stat, int remote_control) {
        this.id = id;
        this.device_id = device_id;
        this.device_name = device_name;
        this.device_key = device_key;
        this.device_stat = device_stat;
        this.remote_control = remote_control;
    }

    public DBDevice() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevice_id() {
        return this.device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return this.device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_key() {
        return this.device_key;
    }

    public void setDevice_key(String device_key) {
        this.device_key = device_key;
    }

    public int getDevice_stat() {
        return this.device_stat;
    }

    public void setDevice_stat(int device_stat) {
        this.device_stat = device_stat;
    }

    public int getRemote_control() {
        return this.remote_control;
    }

    public void setRemote_control(int remote_control) {
        this.remote_control = remote_control;
    }
}
