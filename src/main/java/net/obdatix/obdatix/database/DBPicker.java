/*
 * Holds one preset colour slot: the constructor sets all six fields and only getters are exposed,
 * so the values stay fixed once built.
 */
package net.obdatix.obdatix.database;

/**
 * Row of the COLORPICKER table: a preset colour slot. white is a percentage.
 */
public class DBPicker {
    /**
     * The fields are boxed Integers and may be null; unboxing a getter result into an int then
     * throws.
     */
    private Integer id;
    private String name;
    private Integer red;
    private Integer green;
    private Integer blue;
    private Integer white;

    public DBPicker(Integer id, String name, Integer red, Integer green, Integer blue, Integer white) {
        this.id = id;
        this.name = name;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.white = white;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getRed() {
        return red;
    }

    public Integer getGreen() {
        return green;
    }

    public Integer getBlue() {
        return blue;
    }

    public Integer getWhite() {
        return white;
    }
}
