package net.obdatix.obdatix.model;

/**
 * A bulb placed in a scene (DBScene.devicelist, stored as JSON). x == -100 means not placed yet.
 * Sorts by index, ascending, so the bulb touched last comes last.
 */
public class SceneBulb implements Comparable<SceneBulb> {
    private String device_id;
    private String device_name;
    private float x;
    private float y;
    private int color;
    private int index;

    public SceneBulb() {
    }

    public SceneBulb(String device_id, String device_name, float x, float y, int color, int index) {
        this.device_id = device_id;
        this.device_name = device_name;
        this.x = x;
        this.y = y;
        this.color = color;
        this.index = index;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int compareTo(SceneBulb o) {
        return Integer.compare(index, o.index);
    }
}
