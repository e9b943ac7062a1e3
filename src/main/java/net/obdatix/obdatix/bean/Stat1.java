/*
 * Read-only holder of the five channel levels of a type 1 state. Nothing in the class writes them.
 */
package net.obdatix.obdatix.bean;

/**
 * State "type":1: colour and white channels, 0-5000 each.
 */
public class Stat1 {
    private int r;
    private int g;
    private int b;
    private int w;
    private int m;

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    public int getW() {
        return w;
    }

    public int getM() {
        return m;
    }
}
