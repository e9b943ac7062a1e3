package net.obdatix.obdatix.model;

/**
 * One slot of a DBMyLight, stored as JSON {"a":..,"b":..,"c":..,"d":..}. Custom light: a,b,c =
 * R,G,B and d = brightness %, a == -1 an empty slot. Flow group: a = mode, b = speed, c = count.
 */
public class CustomLight {
    private int a;
    private int b;
    private int c;
    private int d;

    public CustomLight() {
    }

    public CustomLight(int a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public CustomLight(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public int getD() {
        return d;
    }

    public void setD(int d) {
        this.d = d;
    }
}
