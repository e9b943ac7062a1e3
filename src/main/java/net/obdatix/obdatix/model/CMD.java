/*
 * Each public method returns one command string built by concatenation: cmd(n) opens the object
 * with the command number, the helpers append comma-led fields, and END closes it. Numbers are
 * written without quotes. Only strings passed through quote are escaped, so an ssid or pass
 * containing quotes or backslashes still gives valid JSON.
 */
package net.obdatix.obdatix.model;

import java.util.List;

/**
 * Builds the device commands: one compact JSON line ending in \r\n each, sent over TCP 5555 or
 * through the cloud's publish.php. Colour and white channels go out on the device's 0-5000 scale
 * (the one the cmd 25 state reply and the timers use); callers pass 0-255.
 *
 * cmd numbers: 2 AP ssid/pass, 3 reboot, 4 info, 6 colour, 7 scene, 8 custom, 9 get time,
 * 10 set time, 11 time zone, 16 route, 17 delay off, 18 remove timer, 19 on timer, 20 off timer,
 * 21 timers, 22 delay, 23 power-on remember, 24 power-on colour, 25 state, 26 flow group,
 * 30 repeater, 31 remote, 35 stripe type, 45 fan state, 51 fan power, 52 wind, 53 fog, 54 shake,
 * 55 heat.
 */
public final class CMD {

    /**
     * Closes the object and ends the line, so each command is exactly one line.
     */
    private static final String END = "}\r\n";

    private CMD() {
    }

    private static String cmd(int cmd) {
        return "{\"cmd\":" + cmd;
    }

    /**
     * Multiplies before dividing so integer division keeps precision. For example, 255 gives 5000,
     * 128 gives 640000/255 = 2509, and 1 gives 19.
     */
    private static int scale(int value) {
        return value * 5000 / 255;
    }

    /**
     * m goes through scale like the four channels.
     */
    private static String rgbwm(int r, int g, int b, int w, int m) {
        return ",\"r\":" + scale(r) + ",\"g\":" + scale(g) + ",\"b\":" + scale(b)
                + ",\"w\":" + scale(w) + ",\"m\":" + scale(m);
    }

    /**
     * Backslashes are escaped before quotes; the other order would double the backslash added for
     * a quote. For example, ab"c becomes "ab\"c".
     */
    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static String cmd_setssidandpass(String ssid, String pass) {
        return cmd(2) + ",\"ssid\":" + quote(ssid) + ",\"pass\":" + quote(pass) + END;
    }

    public static String cmd_reboot() {
        return cmd(3) + END;
    }

    public static String cmd_getinfo() {
        return cmd(4) + END;
    }

    public static String cmd_rgb(int r, int g, int b, int w, int m) {
        return cmd(6) + rgbwm(r, g, b, w, m) + END;
    }

    public static String cmd_scene(int index, int freq) {
        return cmd(7) + ",\"index\":" + index + ",\"freq\":" + freq + END;
    }

    /**
     * The d value of each kept slot is sent. Slots with a == -1 are dropped by lights.
     */
    public static String cmd_custom(List<CustomLight> data, int mode, int freq) {
        return cmd(8) + ",\"mode\":" + mode + ",\"freq\":" + freq + ",\"data\":" + lights(data, true) + END;
    }

    public static String cmd_gettime() {
        return cmd(9) + END;
    }

    public static String cmd_settime(int year, int mon, int day, int hour, int min, int sec) {
        return cmd(10) + time(year, mon, day, hour, min, sec) + END;
    }

    public static String cmd_timezone(int zone) {
        return cmd(11) + ",\"zone\":" + zone + END;
    }

    public static String cmd_route(String ssid, String pass) {
        return cmd(16) + ",\"ssid\":" + quote(ssid) + ",\"pass\":" + quote(pass) + END;
    }

    public static String cmd_delayoff(int min, int op) {
        return cmd(17) + ",\"min\":" + min + ",\"op\":" + op + END;
    }

    public static String cmd_removedelay(int ts) {
        return cmd(18) + ",\"ts\":" + ts + END;
    }

    /**
     * Unlike cmd_rgb, these colour values are appended as given, without scale.
     */
    public static String cmd_addonclockRGB(int ts, int year, int mon, int day, int hour, int min, int sec,
                                           int r, int g, int b, int w, int m, int repeat) {
        return cmd(19) + ",\"ts\":" + ts + time(year, mon, day, hour, min, sec)
                + ",\"r\":" + r + ",\"g\":" + g + ",\"b\":" + b + ",\"w\":" + w + ",\"m\":" + m
                + ",\"repeat\":" + repeat + END;
    }

    public static String cmd_addoffclock(int ts, int year, int mon, int day, int hour, int min, int sec, int repeat) {
        return cmd(20) + ",\"ts\":" + ts + time(year, mon, day, hour, min, sec) + ",\"repeat\":" + repeat + END;
    }

    public static String cmd_getclock() {
        return cmd(21) + END;
    }

    public static String cmd_getdelay() {
        return cmd(22) + END;
    }

    public static String cmd_openstatremember(int op) {
        return cmd(23) + ",\"op\":" + op + END;
    }

    public static String cmd_openstatRGB(int r, int g, int b, int w, int m) {
        return cmd(24) + rgbwm(r, g, b, w, m) + END;
    }

    public static String cmd_getstat() {
        return cmd(25) + END;
    }

    public static String cmd_modegroup(List<CustomLight> data, int repeat) {
        // Flow-group entries go out as [a,b,c] only, without d.
        return cmd(26) + ",\"repeat\":" + repeat + ",\"data\":" + lights(data, false) + END;
    }

    public static String cmd_repeater(int op) {
        return cmd(30) + ",\"op\":" + op + END;
    }

    public static String cmd_remote(int op) {
        return cmd(31) + ",\"op\":" + op + END;
    }

    public static String cmd_getstate_wind() {
        return cmd(45) + END;
    }

    /**
     * On and off share cmd 51 and differ only in op.
     */
    public static String cmd_on() {
        return cmd(51) + ",\"op\":1" + END;
    }

    public static String cmd_off() {
        return cmd(51) + ",\"op\":0" + END;
    }

    public static String cmd_wind(int op) {
        return cmd(52) + ",\"op\":" + op + END;
    }

    public static String cmd_fog(int op) {
        return cmd(53) + ",\"op\":" + op + END;
    }

    public static String cmd_shake(int op) {
        return cmd(54) + ",\"op\":" + op + END;
    }

    public static String cmd_warmed(int op) {
        return cmd(55) + ",\"op\":" + op + END;
    }

    /**
     * Starts with a comma because it is always appended after another field.
     */
    private static String time(int year, int mon, int day, int hour, int min, int sec) {
        return ",\"year\":" + year + ",\"mon\":" + mon + ",\"day\":" + day
                + ",\"hour\":" + hour + ",\"min\":" + min + ",\"sec\":" + sec;
    }

    /** Each slot as [a,b,c] or [a,b,c,d]; a custom light's empty slots (a == -1) are left out. */
    private static String lights(List<CustomLight> data, boolean withD) {
        // When length is above 1, an entry already follows the bracket, so a comma goes first. An
        // empty list, or one with only empty slots, gives [].
        StringBuilder sb = new StringBuilder("[");
        for (CustomLight light : data) {
            // For example, slots (255,0,0,80), (-1,0,0,0) and (0,0,255,50) with withD give
            // [[255,0,0,80],[0,0,255,50]]. The a == -1 test also applies when withD is false.
            if (light.getA() == -1) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append('[').append(light.getA()).append(',').append(light.getB()).append(',').append(light.getC());
            if (withD) sb.append(',').append(light.getD());
            sb.append(']');
        }
        return sb.append(']').toString();
    }
}
