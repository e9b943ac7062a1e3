package net.obdatix.obdatix.bean;

/**
 * Answer of upgrade/u.php: the firmware version and its two image URLs. After download the URLs
 * are replaced by the local file paths.
 */
public class BeanFirmware {
    private String ver;
    private String url1;
    private String url2;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}
