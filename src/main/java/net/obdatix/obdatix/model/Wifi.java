/*
 * Declares private ssid and password String fields and defines no methods of its own.
 */
package net.obdatix.obdatix.model;

public class Wifi {
    private String ssid;
    private String password;
}
