/*
 * Plain holder for one LIGHTSTATE row, with its bulb id, name and command text, passed to and
 * returned by DBLightStateService.
 */
package net.obdatix.obdatix.database;

public class DBLightState {
    /**
     * Public, unlike the other two fields, so callers can set it directly as well as through
     * setBULB_ID.
     */
    public String BULB_ID;
    private String BULB_NAME;
    private String CMD;

    public DBLightState(){
    }

    /**
     * Arguments are stored in order as BULB_ID, BULB_NAME and CMD. DBLightStateService.query relies
     * on that order.
     */
    public DBLightState(String bulbId, String bulbName, String cmd) {
        this.BULB_ID = bulbId;
        this.BULB_NAME = bulbName;
        this.CMD = cmd;
    }


    public String getBULB_ID() {
        return BULB_ID;
    }

    public void setBULB_ID(String id) {
        this.BULB_ID = id;
    }

    public String getBULB_NAME() {
        return BULB_NAME;
    }

    public void setBULB_NAME(String name) {
        this.BULB_NAME = name;
    }

    public String getCMD() {
        return CMD;
    }

    public void setCMD(String cmd) {
        this.CMD = cmd;
    }

}
