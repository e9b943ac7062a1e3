package net.obdatix.obdatix.bean;

/**
 * State "type":2: index 1-24 a flow preset, 100 off, 101 on.
 */
public class Stat2 {
    private int index;

    public int getIndex() {
        return index;
    }
}
