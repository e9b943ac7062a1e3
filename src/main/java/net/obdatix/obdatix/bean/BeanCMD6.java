package net.obdatix.obdatix.bean;

/**
 * A cmd 6 colour command (CMD.cmd_rgb), channels on the 0-5000 scale.
 */
public class BeanCMD6 {
    private int r;
    private int g;
    private int b;
    private int w;
    private int m;
}
