package net.obdatix.obdatix.event;

/**
 * Payload of CODE_BULB_DELETE: the device that was removed.
 */
public class BulbDeleteEvent {
    private String deviceId;

    public BulbDeleteEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
