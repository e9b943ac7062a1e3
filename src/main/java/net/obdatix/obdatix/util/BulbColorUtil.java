/*
 * Drives a light colour from successive volume readings and exposes the result in the public
 * static r, g and b. At random intervals of 1 to 10 seconds it picks one of nine bright preset
 * colours. A rising volume shows that bright preset, a falling or zero volume shows a dim version
 * of the same hue, and an unchanged volume keeps the last colour. All state is static and shared
 * by every caller.
 */
package net.obdatix.obdatix.util;

import java.util.Random;

public class BulbColorUtil {

    private static Random random = new Random();
    private static long recordTime;
    private static long keepLiveTime ;
    public static int r, g, b;
    private static int recordR, recordG, recordB;
    private static int oldV, kind;

    //根据音量变化渐变颜色
    public static void colorfulGradualChangeByVisualizer(int volume) {
        // recordTime and keepLiveTime both start at 0, so the first call always picks a colour.
        if (System.currentTimeMillis() - recordTime > keepLiveTime) {
            kind = random.nextInt(9);
            randomRGB(kind);
            randomTime();
            recordTime = System.currentTimeMillis();
        }
        if (volume == 0) {
            weakenRGB(kind);
        } else {
            // Example: with oldV = 30, volume 20 dims, volume 40 restores the bright preset, and
            // volume 30 leaves r, g and b untouched.
            if (volume < oldV)
                weakenRGB(kind);
            else if (volume > oldV) {
                r = recordR;
                g = recordG;
                b = recordB;
            }
        }
        oldV = volume;

    }

    private static void randomRGB(int kind) {
        switch (kind) {
            case 0:
                r = 255;
                g = 0;
                b = 0;
                break;
            case 1:
                r = 255;
                g = 130;
                b = 0;
                break;
            case 2:
                r = 255;
                g = 255;
                b = 0;
                break;
            case 3:
                r = 255;
                g = 0;
                b = 130;
                break;
            case 4:
                r = 255;
                g = 0;
                b = 255;
                break;
            case 5:
                r = 0;
                g = 255;
                b = 255;
                break;
            case 6:
                r = 0;
                g = 0;
                b = 255;
                break;
            case 7:
                r = 0;
                g = 255;
                b = 130;
                break;
            case 8:
                r = 0;
                g = 255;
                b = 0;
                break;
        }
        // Saves the bright values because weakenRGB overwrites r, g and b, and a later rise must
        // restore them.
        recordR = r;
        recordG = g;
        recordB = b;
    }

    /**
     * Writes only r, g and b. The recorded bright values stay intact so they can be restored.
     */
    private static void weakenRGB(int kind) {
        switch (kind) {
            case 0:
                r = 20;
                g = 0;
                b = 0;
                break;
            case 1:
                r = 20;
                g = 10;
                b = 0;
                break;
            case 2:
                r = 20;
                g = 10;
                b = 0;
                break;
            case 3:
                r = 20;
                g = 0;
                b = 10;
                break;
            case 4:
                r = 20;
                g = 0;
                b = 10;
                break;
            case 5:
                r = 0;
                g = 20;
                b = 10;
                break;
            case 6:
                r = 0;
                g = 0;
                b = 20;
                break;
            case 7:
                r = 0;
                g = 20;
                b = 10;
                break;
            case 8:
                r = 0;
                g = 20;
                b = 0;
                break;
        }
    }

    private static void randomTime() {
        // nextInt(10) yields 0 to 9, so the hold time is 1000 to 10000 ms.
        keepLiveTime = 1000 * (random.nextInt(10) + 1);
    }



}
