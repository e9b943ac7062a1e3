/*
 * Holds one static, mutable string map shared process-wide by every class that uses it.
 */
package net.obdatix.obdatix.ui.deviceInfo;

import java.util.HashMap;

/**
 * description:  设备信息
 */
public class DeviceInfo {
    public static HashMap<String, String> deviceInfo = new HashMap<>();
}
