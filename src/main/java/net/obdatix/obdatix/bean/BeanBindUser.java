package net.obdatix.obdatix.bean;

/**
 * One user bound to a device (get_device_user.php).
 */
public class BeanBindUser {
    private String email;

    public String getEmail() {
        return email;
    }
}
