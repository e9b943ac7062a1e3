/*
 * Mutable entity that AccountDao maps field by field to ACCOUNT rows. The full constructor takes
 * values in column order, which AccountDao.readEntity relies on. The no-argument constructor
 * leaves id null, so inserting it gets a new row id.
 */
package net.obdatix.obdatix.database;

/**
 * Row of the ACCOUNT table: a cloud account and its login token. isLogin marks the account that
 * is logged in.
 */
public class Account {
    /**
     * Boxed so it can be null before insert. AccountDao.updateKeyAfterInsert then writes the
     * generated rowid back through setId.
     */
    private Long id;
    private String email;
    private String password;
    private String open_id;
    private String token;
    /**
     * Stored as text, not as a number, so its format is whatever the code that sets it chose.
     */
    private String logintime;
    /**
     * Written to the NOT NULL IS_LOGIN column as 1 or 0; defaults to false.
     */
    private boolean isLogin;

    public Account(Long id, String email, String password, String open_id, String token,
                   String logintime, boolean isLogin) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.open_id = open_id;
        this.token = token;
        this.logintime = logintime;
        this.isLogin = isLogin;
    }

    public Account() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpen_id() {
        return this.open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLogintime() {
        return this.logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    /**
     * Named getIsLogin rather than isIsLogin, and AccountDao calls it by this name.
     */
    public boolean getIsLogin() {
        return this.isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
