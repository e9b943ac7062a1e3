/*
 * Plain data holder for one custom light row; DBMyLightDao maps it to the DBMY_LIGHT table with
 * one field per column. The DAO builds entities from a cursor through the full constructor, and
 * callers can fill the no-arg version through setters.
 */
package net.obdatix.obdatix.database;

import java.util.List;

import net.obdatix.obdatix.model.CustomLight;

public class DBMyLight {
    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String light_id;
    private String light_name;
    /**
     * Its column is NOT NULL, as are those of repeat, mode and speed, so a value never set is
     * saved as 0.
     */
    private int light_type ;
    private String logo ;
    private int repeat;
    private int mode;
    private int speed;
    /**
     * Saved as one TEXT column through the DAO's converter; a null list leaves the column NULL.
     */
    private List<CustomLight> data;


    public DBMyLight(Long id, String light_id, String light_name, int light_type, String logo,
                     int repeat, int mode, int speed, List<CustomLight> data) {
        this.id = id;
        this.light_id = light_id;
        this.light_name = light_name;
        this.light_type = light_type;
        this.logo = logo;
        this.repeat = repeat;
        this.mode = mode;
        this.speed = speed;
        this.data = data;
    }

    public DBMyLight() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLight_id() {
        return this.light_id;
    }

    public void setLight_id(String light_id) {
        this.light_id = light_id;
    }

    public String getLight_name() {
        return this.light_name;
    }

    public void setLight_name(String light_name) {
        this.light_name = light_name;
    }

    public int getLight_type() {
        return this.light_type;
    }

    public void setLight_type(int light_type) {
        this.light_type = light_type;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getRepeat() {
        return this.repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setData(List<CustomLight> data) {
        this.data = data;
    }

    public List<CustomLight> getData() {
        return data;
    }
}
