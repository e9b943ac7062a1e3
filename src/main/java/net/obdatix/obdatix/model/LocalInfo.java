/*
 * Plain holder for nine values, seven ints and two Strings, with only getters and setters and no
 * logic. With no constructor declared, Java's implicit no-arg constructor leaves every int at 0
 * and both strings null, so a 0 here can mean either an unset field or a stored 0.
 */
package net.obdatix.obdatix.model;

public class LocalInfo {
    private int res;
    private int cmd;
    private String ver;
    private String dev_id;
    private int conn;
    private int remote;
    private int save_off_stat;
    private int repeater;
    private int portal;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public int getConn() {
        return conn;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public int getRemote() {
        return remote;
    }

    public void setRemote(int remote) {
        this.remote = remote;
    }

    public int getSave_off_stat() {
        return save_off_stat;
    }

    public void setSave_off_stat(int save_off_stat) {
        this.save_off_stat = save_off_stat;
    }

    public int getRepeater() {
        return repeater;
    }

    public void setRepeater(int repeater) {
        this.repeater = repeater;
    }

    public int getPortal() {
        return portal;
    }

    public void setPortal(int portal) {
        this.portal = portal;
    }
}
