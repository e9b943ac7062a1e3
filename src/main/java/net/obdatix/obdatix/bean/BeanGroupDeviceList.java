package net.obdatix.obdatix.bean;

/**
 * One device of device_group_list.php.
 */
public class BeanGroupDeviceList {
    private String device_id;

    public String getDevice_id() {
        return device_id;
    }
}
