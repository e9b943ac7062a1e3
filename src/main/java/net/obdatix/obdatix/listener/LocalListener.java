/*
 * Callback that hands a newly reported local MyBulb to its receiver.
 */
package net.obdatix.obdatix.listener;

import net.obdatix.obdatix.model.MyBulb;

public interface LocalListener {
    void newLocalBulb(MyBulb bulb);
}
