package net.obdatix.obdatix.model;

/**
 * Answer of get_open_id.php (login): ret "1" means success.
 */
public class Token {
    private String ret;
    private String open_id;
    private String token;

    public String getRet() {
        return ret;
    }

    public String getOpen_id() {
        return open_id;
    }

    public String getToken() {
        return token;
    }
}
