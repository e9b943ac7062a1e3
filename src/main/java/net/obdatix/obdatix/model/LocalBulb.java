package net.obdatix.obdatix.model;

/**
 * Declares its own host_ip and sta_ip. The overridden getters use these; the setters also keep the
 * private copies in MyBulb in step.
 */
public class LocalBulb extends MyBulb {
    private String host_ip;
    private String sta_ip;

    @Override
    public String getHost_ip() {
        return host_ip;
    }

    @Override
    public void setHost_ip(String host_ip) {
        super.setHost_ip(host_ip);
        this.host_ip = host_ip;
    }

    @Override
    public String getSta_ip() {
        return sta_ip;
    }

    @Override
    public void setSta_ip(String sta_ip) {
        super.setSta_ip(sta_ip);
        this.sta_ip = sta_ip;
    }
}
