/*
 * Mutable entity for a light group tied to a user. It holds the group's id, name and type, the ids
 * of its member devices and a power value. devicelist is a plain Java list in memory, and nothing
 * in this class turns it into or out of text.
 */
package net.obdatix.obdatix.database;

import java.util.List;

/**
 * Row of the DBGROUP table. devicelist holds device ids and is stored as one JSON text column.
 */
public class DBGroup {
    private Long id;
    /**
     * Kept as given; the class does not check it against any account.
     */
    private String user;
    private String group_id;
    private String group_name;
    /**
     * May be null. setDevicelist keeps the caller's list rather than a copy, so later edits to
     * that list show here.
     */
    private List<String> devicelist;
    /**
     * A plain int that defaults to 0; this class gives it no meaning.
     */
    private int power;
    /**
     * A String, as in BeanGroupList, so a value copied from that bean needs no conversion.
     */
    private String group_type;

    public DBGroup(Long id, String user, String group_id, String group_name,
                   List<String> devicelist, int power, String group_type) {
        this.id = id;
        this.user = user;
        this.group_id = group_id;
        this.group_name = group_name;
        this.devicelist = devicelist;
        this.power = power;
        this.group_type = group_type;
    }

    public DBGroup() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getGroup_id() {
        return this.group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return this.group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<String> getDevicelist() {
        return this.devicelist;
    }

    public void setDevicelist(List<String> devicelist) {
        this.devicelist = devicelist;
    }

    public int getPower() {
        return this.power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getGroup_type() {
        return this.group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }
}
