/*
 * One group entry whose id, name and type are kept as strings, with getters only.
 */
package net.obdatix.obdatix.bean;

/**
 * One group of group_list_type.php.
 */
public class BeanGroupList {
    private String group_id;
    private String group_name;
    /**
     * A String, so compare it as text rather than as a number.
     */
    private String group_type;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroup_type() {
        return group_type;
    }
}
