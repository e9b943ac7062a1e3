/*
 * Callback that reports a device click by passing the clicked MyBulb.
 */
package net.obdatix.obdatix.listener;

import net.obdatix.obdatix.model.MyBulb;

public interface ManagerListener {
    void onManagerDeviceClick(MyBulb myBulb);
}
