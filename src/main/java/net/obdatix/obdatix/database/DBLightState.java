package net.obdatix.obdatix.database;

public class DBLightState {
    public String BULB_ID;
    private String BULB_NAME;
    private String CMD;

    public DBLightState(){
    }

    /**
     * Arguments are stored in order as BULB_ID, BULB_NAME and CMD, whatever their parameter names.
     * DBLightStateService.query relies on that order.
     */
    public DBLightState(String Name, String Id, String Cmd) {
        this.BULB_ID = Name;
        this.BULB_NAME = Id;
        this.CMD = Cmd;
    }


    public String getBULB_ID() {
        return BULB_ID;
    }

    public void setBULB_ID(String name) {
        this.BULB_ID = name;
    }

    public String getBULB_NAME() {
        return BULB_NAME;
    }

    public void setBULB_NAME(String id) {
        this.BULB_NAME = id;
    }

    public String getCMD() {
        return CMD;
    }

    public void setCMD(String cmd) {
        this.CMD = cmd;
    }

}
