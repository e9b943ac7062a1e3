package net.obdatix.obdatix.bean;

/**
 * Reply to cmd 4 (getinfo, also the heartbeat). save_off_stat 1 means the power-on state is
 * remembered.
 */
public class BeanCMD4 extends BaseTcpBean {
    private String dev_id;
    private int save_off_stat;

    public String getDev_id() {
        return dev_id;
    }

    public int getSave_off_stat() {
        return save_off_stat;
    }

    public void setSave_off_stat(int save_off_stat) {
        this.save_off_stat = save_off_stat;
    }
}
