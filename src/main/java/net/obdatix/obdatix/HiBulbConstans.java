/*
 * Holds one mutable static flag shared process-wide, initially false.
 */
package net.obdatix.obdatix;

public class HiBulbConstans {
    public static boolean isVisiable = false;
}
